/*
 * Shows a live session page in a WebView, loading either a URL passed in the intent or, when none
 * is given, a replay URL fetched by an ObservableTaskPlanningEvent and delivered through update().
 * MyChromeClient moves the page's full-screen video view into a separate frame, and the window
 * re-enters immersive mode five seconds after the system bars reappear, with the toolbar shown and
 * hidden alongside the bars. Links outside the platform's host are handed to FileOpener instead of
 * loading in place. Lifecycle callbacks pause and resume the WebView and tell the live hub to stop
 * or start its session timer, and the user agent is built from the detected WebView version, never
 * below a fixed floor.
 */
package com.draledex.lib.ui.mediastore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent;
import com.draledex.lib.data.live.LiveDetailed;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class LiveActivity extends MyAbstractActivity implements Observer {
    /**
     * Extra containing the id of the live.
     */
    public static final String INTENT_EXTRA_ID = "live_id";

    /**
     * Extra containing the URL to load.
     */
    private static final String INTENT_EXTRA_URL_TO_LOAD = "url_to_load";


    private WebView mWebView;
    private Toolbar mToolbar;
    /**
     * Full-screen view handed over by the page; null whenever no custom view is showing, which
     * onHideCustomView uses as its guard.
     */
    private View mCustomView;
    /**
     * Callback paired with mCustomView, told when the custom view is dismissed.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mTargetView;
    /**
     * Single handler for the delayed immersive switch, shared so that the posted runnable and
     * onDestroy can clear every pending post.
     */
    private final Handler mImmersiveHandler = new Handler();

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);

        String url = this.getIntent().getStringExtra(INTENT_EXTRA_URL_TO_LOAD);
        // Defaults to 0 when the extra is absent; it is only used when no URL is supplied.
        int idLive = this.getIntent().getIntExtra(INTENT_EXTRA_ID, 0);

        mWebView = findViewById(R.id.webViewSection);
        mTargetView = findViewById(R.id.target_view);

        // Add toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Live");

        // When the bars come back (fullscreen flag cleared, e.g. after the user swipes from an
        // edge), the toolbar slides back in and a new switch to full screen is scheduled 5000 ms
        // later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);

            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                mToolbar.setVisibility(View.VISIBLE);
                mToolbar.startAnimation(slideDown);

                switchToImmersiveMode(5000);
            }
        });

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Initial scale 1 together with overview mode and wide viewport makes the page open zoomed
        // out to fit the screen width.
        mWebView.setInitialScale(1);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Local files may load, but pages from file URLs are kept from reading other files or
        // other origins.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        mWebView.getSettings().setUserAgentString(getUserAgentString());

        // With no URL extra, or an empty one, the page stays blank until update() receives the
        // fetched replay URL.
        if (url != null && !url.isEmpty()) {
            mWebView.loadUrl(url);
        } else {
            Context context = this.getApplicationContext();

            @SuppressLint("StaticFieldLeak") ObservableTaskPlanningEvent taskIsIn =
                    new ObservableTaskPlanningEvent(context, 303, idLive, null);

            // The task calls update() on this activity when it publishes its result.
            taskIsIn.addObserver(this);
        }

        mWebView.setWebViewClient(new WebViewClient() {

        });

        mWebView.setWebChromeClient(new MyChromeClient());

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Turns the speakerphone on so session audio plays through the loudspeaker.
        audioManager.setSpeakerphoneOn(true);

        // Set last, so this client decides navigation: URLs containing the platform host return
        // false and load inside the WebView, other valid URLs open through FileOpener and are
        // consumed, and invalid URLs or a failed open fall back to loading in place.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("learning-platform.example/")) {
                    // This is an internal URL.
                    return false;
                }
                // Check before, then use your method for open URL.
                if (URLUtil.isValidUrl(url)) {
                    try {
                        FileOpener.openURL(LiveActivity.this, url);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

        });
    }

    private class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The callback is stored even when there is no target frame, so the page can still be
            // told later that the view was hidden.
            mCustomViewCallback = callback;
            if (mTargetView != null) {
                mTargetView.addView(view);
                mTargetView.setVisibility(View.VISIBLE);
                mTargetView.bringToFront();
            }
            mCustomView = view;
        }

        // Called when leaving full screen
        @Override
        public void onHideCustomView() {
            // Makes a second hide, or a hide without a prior show, do nothing.
            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            if (mTargetView != null) {
                mTargetView.removeView(mCustomView);
                mTargetView.setVisibility(View.GONE);
            }
            mCustomView = null;

            if (mCustomViewCallback != null) {
                // Tells the WebView the full-screen view is gone so the page can leave its
                // full-screen state.
                mCustomViewCallback.onCustomViewHidden();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the error log behind a row of asterisks so it stands
            // out.
            MyLogs.e("******************************************" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }

    // _________________________________________________________________________________________________________________
    // Full Screen
    // _________________________________________________________________________________________________________________

    private void setWindowToFullScreen() {
        // Remove Action Bar
        mToolbar.setVisibility(View.GONE);
        // Hides the toolbar, status bar and navigation bar; IMMERSIVE keeps them hidden until the
        // user swipes from an edge, which fires the visibility listener set in onCreate.
        getWindow().getDecorView().setSystemUiVisibility(
                // Remove status bar
                View.SYSTEM_UI_FLAG_FULLSCREEN

                        // Remove navigation bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void switchToImmersiveMode(int timeOut) {
        Handler handler = mImmersiveHandler;
        // Once the runnable has run, it clears every pending post on the shared handler, so queued
        // requests collapse into one switch; e.g. two reveals 1 s apart schedule runs at 5 s and 6
        // s, and the run at 5 s cancels the other.
        handler.postDelayed(() -> {
            setWindowToFullScreen();
            handler.removeCallbacksAndMessages(null);
        }, timeOut);
    }

    // _________________________________________________________________________________________________________________
    // Reprise video
    // _________________________________________________________________________________________________________________

    @Override
    public void userDataUpdated() {
        // Nothing to do on data updated
    }

    @Override
    public void update(Observable observable, Object arg) {
        // The cast relies on this observer being registered only on an
        // ObservableTaskPlanningEvent, as done in onCreate.
        final String result = ((ObservableTaskPlanningEvent) observable).getmResult();

        // A result that begins with an ERROR key object is ignored and the page stays blank;
        // anything else is parsed as LiveDetailed and its replay URL is loaded.
        if (!result.startsWith("{\"ERROR\":\"")) {
            // load the URL
            LiveDetailed details = new Gson().fromJson(result, LiveDetailed.class);
            String webUrl = details.mReplayUrl;
            mWebView.loadUrl(webUrl);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Shows the custom-view frame again each time the activity starts.
        mTargetView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        // Stops the live hub's session timer while paused, only if the inherited service binder is
        // still alive; onResume starts it again under the same check.
        if (mSignalRService != null && mSignalRService.isBinderAlive()) {
            mSignalRService.getService().getmHubLive().invoke("StopTimerLiveSession");
        }
        mWebView.onPause();
        super.onPause();
    }

    // _________________________________________________________________________________________________________________
    // ACCESSEUR
    // _________________________________________________________________________________________________________________

    @Override
    public String getPageNameForAnalytics() {
        return this.getString(R.string.GA_SCREEN_LIVE_BBB);
    }

    @Override
    public void isConnected() {
        // Nothing to do
    }

    @Override
    public void notConnected() {
        // Nothing to do
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSignalRService != null && mSignalRService.isBinderAlive()) {
            mSignalRService.getService().getmHubLive().invoke("StartTimerLiveSession");
        }
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending immersive switch so it cannot run against a destroyed window.
        mImmersiveHandler.removeCallbacksAndMessages(null);
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Dotted numeric version compared part by part as integers rather than as text.
     */
    private static class Version implements Comparable<Version>
    {
        private String version;

        public final String get()
        {
            return this.version;
        }

        public Version(String version)
        {
            if (version == null)
                throw new IllegalArgumentException("Version can not be null");

            // Accepts only digits separated by single dots, such as 81.0.4044.117; anything else
            // throws IllegalArgumentException.
            if (!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format");

            this.version = version;
        }

        @Override public int compareTo(Version that)
        {
            // A null argument sorts below any version.
            if (that == null)
                return 1;

            String[] thisParts = this.get().split("\\.");
            String[] thatParts = that.get().split("\\.");
            // Missing trailing parts count as 0, so 81.0 equals 81.0.0, and 81.0.4044.117 is
            // greater than 81.0 once its third part 4044 is compared with 0.
            int length = Math.max(thisParts.length, thatParts.length);
            for(int i = 0; i < length; i++)
            {
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;
                if(thisPart < thatPart)
                    return -1;
                if(thisPart > thatPart)
                    return 1;
            }
            return 0;
        }

        @Override public boolean equals(Object that)
        {
            if (this == that)
                return true;
            if (that == null)
                return false;
            if (this.getClass() != that.getClass())
                return false;
            // Equality follows compareTo, so 1.0 equals 1.0.0 even though the strings differ.
            return this.compareTo((Version) that) == 0;
        }
    }

    private String getUserAgentString()
    {
        // The fallback replaces any version that cannot be read and also serves as the lowest
        // version ever reported.
        String fallback = "81.0.4044.117";
        String chromeVersion = "";

        try {
            // API 26 and up reads the installed WebView package through the public call; 23 to 25
            // reach the same package info through a static method by reflection, hence
            // invoke(null); older releases and any failure use the fallback.
            if (Build.VERSION.SDK_INT >= 26) {
                PackageInfo webViewPackage = WebView.getCurrentWebViewPackage();
                chromeVersion = (webViewPackage != null) ? webViewPackage.versionName : fallback;
            } else if (Build.VERSION.SDK_INT >= 23) {
                try {
                    PackageInfo webViewPackage = (PackageInfo) Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo").invoke(null);
                    //noinspection ConstantConditions
                    chromeVersion = (webViewPackage != null) ? webViewPackage.versionName : fallback;
                } catch (Exception e) {
                    e.printStackTrace();
                    chromeVersion = fallback;
                }
            } else {
                chromeVersion = fallback;
            }
        } catch (Exception e) {
            e.printStackTrace();
            chromeVersion = fallback;
        }

        // Keeps the detected version only when it is at least the fallback; e.g. 80.0.3987.99
        // loses at the first part (80 < 81), so the fallback is used. The result then goes into a
        // user agent that combines Windows and Android tokens with the device model, build
        // fingerprint and os.version property.
        chromeVersion = (new Version(chromeVersion).compareTo(new Version(fallback)) >= 0) ? chromeVersion : fallback;

        // On prend pour modèle : Mozilla/5.0 (Windows NT 10.0; Win64; x64 ) AppleWebKit/537.36
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64 ) " + "(Linux; U; Android" + Build.VERSION.RELEASE + "; en-us; " + Build.MODEL + " Build/" + Build.FINGERPRINT + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/" + System.getProperty("os.version") + " Mobile Chrome/" + chromeVersion + " Safari/537.36";
    }
}
