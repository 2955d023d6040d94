/*
 * Displays a web page whose URL arrives through the fragment arguments. Valid links tapped inside
 * the page are handed to FileOpener instead of loading in place. A failed page load swaps in a
 * bundled 404 asset. WebView state is saved and restored across recreation, and allowToGoHome lets
 * the host spend back presses on page history first.
 */
package com.draledex.lib.ui.suggestion;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.IOException;

public class SuggestionFragment extends MyAbstractFragment {

    public static final String ARG_URL = "url_blog";
    private static final String FRAGMENT_TITLE = "Suggestions";


    private WebView mWebView;

    private String mUrl;

    /**
     * The URL is stored under ARG_URL; onCreate copies it into mUrl, which onViewCreated loads.
     */
    public static SuggestionFragment newInstance(String url) {

        SuggestionFragment fragment = new SuggestionFragment();

        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mUrl stays null.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public void getAllViews(View rootView) {

    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_SUGGESTION);
    }

    @Override
    protected String getTitle() {
        return FRAGMENT_TITLE;
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);

        view.findViewById(R.id.tv_webview_fragment_loading).setVisibility(View.GONE);

        mWebView = view.findViewById(R.id.webViewSection);
        // 0 is a fully transparent colour, so the fragment's background shows through.
        mWebView.setBackgroundColor(0);
        // A minimal initial scale, combined with overview mode and a wide viewport, lets the page
        // start zoomed out to the screen width.
        mWebView.setInitialScale(1);

        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL itself. If FileOpener
                // throws, false lets the WebView load it in place, and invalid URLs are likewise
                // left to the WebView.
                if (URLUtil.isValidUrl(url)) {
                    try {
                        FileOpener.openURL(requireContext(), url);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }

                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Limited to the main frame, so a failing image or script inside the page does not
                // replace it with the 404 page.
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && request.isForMainFrame()) {
                    view.loadUrl("file:///android_asset/404.html");
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // This older callback has no main-frame check, so it swaps in the 404 page on
                // every error it reports.
                view.loadUrl("file:///android_asset/404.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Makes the root view able to take focus in touch mode.
        getView().setFocusableInTouchMode(true);

        // Loading only when there is no saved state avoids fetching the page again after
        // recreation and keeps the history.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(mUrl);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        mWebView.saveState(outState);
        super.onSaveInstanceState(outState);

    }



    /**
     * Returns false after stepping back one page so the caller stays; true only when there is no
     * history left.
     */
    public boolean allowToGoHome(){

        if(mWebView.canGoBack()){
            mWebView.goBack();
            return false;
        }else{
            return true;
        }


    }
}
