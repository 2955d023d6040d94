/*
 * Base fragment for the web-based readers. It resolves the document from the id argument, builds
 * the WebView, asks the subclass to load the document's download URL, and asks the host activity
 * to set up the forum drawer when the resource allows it. Subclasses supply loadContent and
 * configureShouldOverrideURL; the WebView client sends link handling to the latter and sends
 * main-frame 404 and host-lookup errors to a bundled error page. Lifecycle callbacks pause, resume
 * and destroy the WebView and report reading time on pause, and a chrome client shows full-screen
 * custom views in a target frame.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.lib.utils.MyTimer;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

/**
 * Fragment abstrait pour les documents Opale, ScolarVox, EPub,
 * et s'occupe de contenir la Webview qui va charger toutes les readers.
 */
public abstract class ReaderWebContentFragment extends MyAbstractFragment {

    /**
     * ARG_DOCUMENT_ID is read in onCreate; ARG_DOCUMENT_URL is read by the activity for
     * evaluations.
     */
    public static final String ARG_DOCUMENT_ID = "id";
    public static final String ARG_DOCUMENT_URL = "url_eval";
    public static final String ID = "id_doc";

    /**
     * Set in onAttach by casting the host, so a host that does not implement
     * ReaderWebContentInterface fails there with ClassCastException; it is used to call setDrawer.
     */
    private ReaderWebContentInterface mListener;

    protected WebView mWebView;
    /**
     * Read by the host through getCurrentPageUrl; it starts with this fixed URL.
     */
    protected String mCurrentPage = "https://resources.example/none.html";
    /**
     * Set to true by the activity's setDrawer.
     */
    protected boolean mIsSetDrawer = false;
    protected DownloadableDocument mDownloadbleDocument;

    private FrameLayout mTargetView;
    private View mCustomView;
    /**
     * Full-screen state shared by MyChromeClient's show and hide callbacks.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Loaded in onViewCreated; onPause reports time only once it is set, so a pause before the
     * view is created reports nothing.
     */
    private Resource mResource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lire l'intent
        if (getArguments() == null) throw new RuntimeException("ReaderWebContentFragment - onCreate : getArguments() returned NULL!");

        // Récupérer le DBId du document encours
        String documentId = getArguments().getString(ARG_DOCUMENT_ID);

        // Each missing input throws at once, so later steps never work with a null document.
        if (documentId == null) throw new RuntimeException("ReaderWebContentFragment - onCreate : getArguments().getString(ARG_DOCUMENT_ID) returned NULL!");
        if (getActivity().getContentResolver() == null) throw new RuntimeException("ReaderWebContentFragment - onCreate : contentResolver is NULL!");

        // Récupérer le dataModel du Document
        DownloadableDocumentResolverImpl downloadbleDocumentResolver = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder());
        // Looks up the document by its database id through the activity's content resolver.
        mDownloadbleDocument = downloadbleDocumentResolver.getDocumentWithDbId(getActivity().getContentResolver(), documentId );

        // A null result here means no document matches that id; the id is included in the message.
        if (mDownloadbleDocument == null) throw new RuntimeException("ReaderWebContentFragment - onCreate : mDownloadbleDocument is NULL! -> documentId = " + documentId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_reader_fragment, container, false);

        mWebView = view.findViewById(R.id.wv_web_reader_fragment);
        mTargetView = view.findViewById(R.id.target_view);

        // Any touch restarts the activity's button timer. The cast is guarded so a different host
        // only logs, and returning false lets the WebView handle the touch as usual.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    ((ReaderWebContentActivity) getActivity()).resetFabButton();
                } catch (Exception e) {
                    Log.e("ReaderWebContentFrag...", "ERROR! OnTouchListener(): " + e.toString());
                }
                return false;
            }
        });

        return view;
    }

    /**
     * Initialisation générale de la webView et chargement du contenu
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Settings and clients are installed before loadContent, so the first page already uses
        // them.
        configWebView();

        /**
         * Méthode à implémenter dans les sous-classes
         * Chargement des liens pour les différentes version de Reader (Opale; EPub ; ...)
         */
        loadContent(mDownloadbleDocument.mDownloadUrl);

        // Est-ce qu'on active le forum ou pas ?
        mResource = Resource.getResourceWithDbId(mContext.getContentResolver(), mDownloadbleDocument.mRessourceDbId, true);
        // Same test as the activity's onCreate, so setDrawer is requested only when both agree.
        boolean isForumAvailable = mResource.isForumEnabled(mContext) && !mResource.isAnnale(mContext);
        if (isForumAvailable) mListener.setDrawer(); // declencher le forum Drawer

        // Keeps the screen on from the fragment side as well.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Configuration de la webview
     */
    private void configWebView() {
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // JavaScript and DOM storage are enabled for the web readers.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        // Local files may load, but file URLs cannot read other files or reach other origins.
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Transparent until the first navigation, when shouldOverrideUrlLoading switches it to
        // white.
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // A fixed 100% text zoom keeps the system font size from rescaling the content.
        mWebView.getSettings().setTextZoom(100);

        mWebView.setWebChromeClient(new MyChromeClient());

        mWebView.setWebViewClient(new WebViewClient() {

            // Est-ce qu'on intercepte le chargement d'une nouvelle page
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Fond blanc pour les pages chargées ensuite
                mWebView.setBackgroundColor(Color.WHITE);
                // Returning true means the subclass handled the URL and the WebView does not load
                // it.
                return configureShouldOverrideURL(view, url);

            }

            // On API 23 and above, only main-frame failures replace the page, so a failed image or
            // script leaves it in place.
            @TargetApi(23)
            @Override
            public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                // 404
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && request.isForMainFrame()) {
                    configureOnReceivedError(view, error.getErrorCode());
                }
                super.onReceivedError(view, request, error);
            }

            @TargetApi(23)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Status codes go through configureOnReceivedError: 404 shows the error page,
                // while for example 500 leaves the response as it is.
                if (request.isForMainFrame()) {
                    configureOnReceivedError(view, errorResponse.getStatusCode());
                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Handled here only below API 23, where the request-based callback above is not
                // available.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    configureOnReceivedError(view, errorCode);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Only HTTP 404 or ERROR_HOST_LOOKUP loads the bundled page; a timeout or any other code
     * leaves the WebView unchanged. Subclasses may override this method.
     */
    protected void configureOnReceivedError(WebView view, int errorCode) {
        // 404 ou hôte introuvable
        if (404 == errorCode
                || WebViewClient.ERROR_HOST_LOOKUP == errorCode) {
            view.loadUrl("file:///android_asset/404.html");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the frame that holds full-screen custom views visible whenever the fragment
        // starts.
        mTargetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView, mirroring the pause in onPause.
        mWebView.onResume();
    }

    @Override
    public void notConnected() {

    }

    @Override
    public void isConnected() {

    }

    @Override
    public void getAllViews(View view) {

    }

    @Override
    protected String getTitle() {
        return "";
    }

    /*
     * Récupérer le listener de l'activity
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mListener = (ReaderWebContentInterface) context;
    }

    @Override
    public void onPause() {
        mWebView.onPause();

        // Reporter le timer de lecture
        if (mResource != null) {
            // Reports reading time for the resource id, document id and version id each time the
            // fragment pauses.
            MyTimer.reportTimerCourses(getActivity(), false, mResource.mId, ((DownloadableDocument) mDownloadbleDocument).mId, mResource.mVersionId);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and it must not be used afterwards.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_READER);
    }

    /**
     * Method à implémenter dans les sous-classes
     * Charge le contenu du document
     */
    public abstract void loadContent(String pUrl);

    /**
     * Method à implémenter dans les sous-classes
     * Décide si le chargement d'une URL est intercepté
     */
    public abstract boolean configureShouldOverrideURL(WebView view, String url);


    /**
     * Hosts full-screen content, such as a playing video, in mTargetView above the WebView.
     */
    private class MyChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The callback is kept so the WebView can be told when the custom view is dismissed.
            mCustomViewCallback = callback;
            if (mTargetView != null) {
                mTargetView.addView(view);
                mTargetView.setVisibility(View.VISIBLE);
                mTargetView.bringToFront();
            }

            mCustomView = view;
        }

        @Override
        public void onHideCustomView() {
            // A hide with nothing shown is ignored.
            if (mCustomView == null)
                return;

            mCustomView.setVisibility(View.GONE);

            if (mTargetView != null) {
                mTargetView.removeView(mCustomView);
                mTargetView.setVisibility(View.GONE);
            }

            mCustomView = null;

            if (mCustomViewCallback != null) {
                // Tells the WebView that the custom view is gone so it can leave full screen.
                mCustomViewCallback.onCustomViewHidden();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console messages are logged at error level before default handling.
            MyLogs.e("******************************************" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

    }
}
