/*
 * Hosts a single document reader fragment in a full-screen activity, alongside an end-side forum
 * drawer and a floating button that opens it. onCreate looks up the resource to decide whether the
 * forum is allowed, sets up the drawer and button to match, hides the system bars, and picks the
 * reader fragment from the document type extra. The reader fragment calls back through setDrawer
 * and setNumberQuestions once its view exists, and reports every touch through resetFabButton. A
 * background thread started by startFabVisibilityTimer hides the button after a number of seconds.
 * interruptThread, the isRunning flag and an identity check on mThread keep a cancelled or
 * replaced timer from hiding it.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.ui.courseopener.MyAbstractTimerTrackerActivity;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.lib.ui.forum.ForumPostsListFragment;
import com.studilib.R;

public class ReaderWebContentActivity extends MyAbstractTimerTrackerActivity implements ReaderWebContentInterface {

    /**
     * Intent extra keys read in onCreate and setDrawer; callers must put values under these exact
     * names.
     */
    public static final String ARG_RESSOURCE_ID = "ressource_id";
    public static final String ARG_RESSOURCE_VERSION_ID = "ressource_version_id";
    public static final String ARG_DOCUMENT_TYPE = "document_type";
    public static final String ARG_IS_DRAWER = "isDrawer";

    /**
     * Chosen in onCreate; it stays null for the evaluation type, so in that case getCurrentPageUrl
     * returns null and setDrawer does not set the fragment's flag.
     */
    private ReaderWebContentFragment mReaderFragment;

    private DrawerLayout mDrawerLayout;
    private TextView mNbQuestionsForum;
    private FloatingActionButton mFab;

    /**
     * Set by startFabVisibilityTimer and cleared by interruptThread; a pending hide runs only
     * while it is true.
     */
    private boolean isRunning;
    /**
     * Latest timer thread; a timer compares itself with this field so that only the newest one can
     * hide the button.
     */
    private Thread mThread;

    /**
     * False when the resource has no forum or isAnnale is true; it decides the button's look, its
     * click action and whether the drawer is locked.
     */
    private boolean mIsDrawerAndFabEnabled = true;

    private Toolbar toolbar;

    /*
     * Pour ouvrir manuellement le drawer
     */
    @Override
    public void openDrawer() {
        // Gravity.END must match the side on which the drawer sits in the layout, otherwise no
        // drawer is found to open.
        mDrawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public String getCurrentPageUrl() {
        // Null when no reader fragment exists; otherwise it is the page URL the fragment holds at
        // that moment.
        String currentUrl = null;
        if (mReaderFragment != null) {
            currentUrl = mReaderFragment.mCurrentPage;
        }
        return currentUrl;
    }

    /**
     * Instanciation du Fragment sidebar du forum
     */
    @Override
    public void setDrawer() {
        // Passed to the forum fragment together with the resource version id; when it is non-empty
        // it also makes the drawer open by itself below.
        String forumQuestionID = getIntent().getStringExtra("forum_question_id");
        ForumPostsListFragment discussionsFragment = ForumPostsListFragment.newInstance(true, getIntent().getStringExtra(ARG_RESSOURCE_VERSION_ID), false, forumQuestionID);
        // The forum list goes into container_activity, a different container from
        // container_mctivity_module, which holds the reader.
        getSupportFragmentManager().beginTransaction().add(R.id.container_activity, discussionsFragment).commit();
        // Ouvrir le drawer automatiquement pour afficher uniquement une question/réponse
        if (forumQuestionID != null && !forumQuestionID.isEmpty()) {
            // Tablets open the drawer at once, while phones open it after a 1500 ms delay posted
            // on the main looper.
            if (getResources().getBoolean(R.bool.isTablet))
                openDrawer();
            else
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDrawer();
                    }
                }, 1500L);
        }
        // Tells the reader fragment that the forum drawer has been set up.
        if (mReaderFragment != null)
            mReaderFragment.mIsSetDrawer = true;
    }

    /*
     * Charger le nombre de questionReponses
     */
    @Override
    public void setNumberQuestions(int nb_question) {
        // Shown in the counter beside the button, which is hidden whenever the forum is disabled.
        mNbQuestionsForum.setText(String.valueOf(nb_question));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on both through this window flag and through the root view below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View view = getLayoutInflater().inflate(R.layout.web_content_reader_activity, null);
        view.setKeepScreenOn(true);
        setContentView(view);

        mNbQuestionsForum = findViewById(R.id.nb_questions_forum);
        mFab = findViewById(R.id.fab_drawer);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Est-ce qu'on verouille le Drawer et le FAB pour les annales ?
        Resource ressourceToDetail = Resource.getResourceWithId(getApplicationContext().getContentResolver(), getIntent().getStringExtra(ARG_RESSOURCE_ID), true);
        // The fragment repeats this same test in onViewCreated before calling setDrawer, so the
        // forum fragment is added only when this flag is true.
        mIsDrawerAndFabEnabled = ressourceToDetail.isForumEnabled(getApplicationContext()) && !ressourceToDetail.isAnnale(getApplicationContext());
        // Forum
        if (mIsDrawerAndFabEnabled) {
            // Opening the drawer stops the hide timer so the button stays visible; closing it
            // starts a fresh 5-second countdown.
            mDrawerLayout.addDrawerListener(
                    new DrawerLayout.DrawerListener() {
                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {

                        }

                        @Override
                        public void onDrawerOpened(View drawerView) {
                            interruptThread();
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {
                            startFabVisibilityTimer(5);
                        }

                        @Override
                        public void onDrawerStateChanged(int newState) {
                        }
                    }
            );
            mNbQuestionsForum.setVisibility(View.VISIBLE);
            mFab.setAlpha(1f);
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDrawer();
                }
            });
        }
        // Annale => pas de forum, pas de drawer, pas de FAB
        else {
            // Disabled state: the counter is hidden, the button is half transparent, the drawer
            // cannot be swiped open, and a tap only shows a toast.
            mNbQuestionsForum.setVisibility(View.GONE);
            mFab.setAlpha(.5f);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getApplicationContext(), R.string.forum_locked_for_annale, Toast.LENGTH_LONG).show();
                }
            });
        }
        // The first countdown runs 10 seconds from launch, longer than the 5 seconds used after
        // touches and after the drawer closes.
        startFabVisibilityTimer(10);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was called just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must come after toolbar is assigned, because setWindowToFullScreen hides it.
        setWindowToFullScreen();

        // When the system bars come back, for example after a swipe from the screen edge, the
        // toolbar slides in and full screen returns 5000 ms later.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            Animation slideUpAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_up);
            Animation slideDownAnimation = AnimationUtils.loadAnimation(this,R.anim.slide_down);

            // Note that system bars will only be "visible" if none of the
            // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // Barres système visibles : réafficher la toolbar puis revenir en plein écran
                toolbar.setVisibility(View.VISIBLE);
                toolbar.startAnimation(slideDownAnimation);
                switchToImmersiveMode(5000);
            }
        });

        // pdf, corrige and enonce share the PDF reader, quiz and scorm share the quiz reader, and
        // any other value falls through to DefaultReader.
        String type = getIntent().getStringExtra(ARG_DOCUMENT_TYPE);
        switch (type) {
            case "pdf":
            case "corrige":
            case "enonce":
                mReaderFragment
                        = ReaderPDFFragment.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_ID));
                break;
            case "opale":
                mReaderFragment =
                        ReaderOpaleFragment.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_ID));
                break;
            case "epub":
                mReaderFragment =
                        ReaderEPubOnlineFragment.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_ID));
                break;
            case "scholarvox":
                mReaderFragment =
                        ReaderScholarVoxFragment.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_ID));
                break;
            case "quiz":
            case "scorm":
                // Quiz and SCORM readers also receive the resource version id.
                mReaderFragment =
                        ReaderQuizFragment.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_ID), getIntent().getStringExtra(ARG_RESSOURCE_VERSION_ID));
                break;
            case "vimeo":
                mReaderFragment =
                        ReaderVimeoFragment.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_ID));
                break;
            case "Evaluations":
                // Evaluations open by URL rather than by document id. They are added here and
                // return early, so the shared add at the end is skipped and mReaderFragment stays
                // null.
                ReaderEvaluationFragment fragment =
                        ReaderEvaluationFragment.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_URL));
                mReaderFragment = null;
                if (mReaderFragment != null) {
                    getSupportFragmentManager().beginTransaction().add(R.id.container_mctivity_module, mReaderFragment).commit();
                } else {
                    getSupportFragmentManager().beginTransaction().add(R.id.container_mctivity_module, fragment).commit();
                }
                return;
            default:
                mReaderFragment =
                        DefaultReader.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_ID));
                break;
        }
        // Every other type uses this single add into the module container.
        getSupportFragmentManager().beginTransaction().add(R.id.container_mctivity_module, mReaderFragment).commit();
    }

    /**
     * Utilisé pour marquer les differents pages dans Analytics
     */
    @Override
    public String getPageNameForAnalytics() {
        // The fragment reports the same screen name.
        return getResources().getString(R.string.GA_SCREEN_READER);
    }

    /**
     * Réactualiser le timer lors de l'interaction avec le Fab
     */
    public void resetFabButton() {
        // Called on each WebView touch: it cancels the running countdown and starts a new 5-second
        // one, which also shows the button again.
        interruptThread();
        startFabVisibilityTimer(5);
    }

    /**
     * Cacher le fab
     */
    private void hideFab() {
        // The counter is hidden together with the button so it never floats alone.
        mNbQuestionsForum.setVisibility(View.GONE);
        mFab.hide();
    }

    /**
     * Montrer le fab
     */
    private void showFab() {
        // When disabled, the button is still shown so it can answer taps with a toast; its 0.5
        // alpha is set again in onShown, after the show has completed.
        if (mIsDrawerAndFabEnabled) {
            mNbQuestionsForum.setVisibility(View.VISIBLE);
            mFab.setAlpha(1f);
            mFab.show();
        } else {
            mNbQuestionsForum.setVisibility(View.GONE);
            mFab.show(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onShown(FloatingActionButton fab) {
                    super.onShown(fab);
                    fab.setAlpha(.5f);
                }

                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                }
            });
        }
    }


    // Timer pour afficher/cacher le FAB
    private void startFabVisibilityTimer(final int timer) {
        // Showing the button first means every restart both reveals it and schedules a new hide.
        showFab();
        isRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Thread self = Thread.currentThread();
                int elapsed = 0;
                // Counts whole seconds: timer 5 sleeps five times, about 5 s, and stops early if
                // the thread is interrupted.
                while (!self.isInterrupted() && elapsed < timer) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the thread without hiding the button.
                        return;
                    }
                    elapsed++;
                }
                if (!self.isInterrupted()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread: if interruptThread has run, or a newer
                            // timer has replaced mThread since this one finished counting, the
                            // hide is skipped.
                            if (isRunning && mThread == self)
                                hideFab();
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    private void interruptThread() {
        // Clearing the flag first stops a hide that is already posted, even when the thread has
        // finished sleeping and can no longer see the interrupt.
        isRunning = false;
        if (mThread != null)
            mThread.interrupt();
    }

    /**
     * Fermer le drawer avant de quitter l'activity
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open forum drawer; only a second press leaves the activity.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public void switchToImmersiveMode(int millis) {
        Handler handler = new Handler();
        // Restores full screen after the delay. Each call makes its own Handler, so
        // removeCallbacksAndMessages clears only that handler's posts.
        handler.postDelayed(() -> {
            setWindowToFullScreen();
            handler.removeCallbacksAndMessages(null);
        }, millis);
    }

    private void setWindowToFullScreen() {
        // Hides the toolbar together with the system bars.
        toolbar.setVisibility(View.GONE);
        // Hides the status and navigation bars while the layout extends under them;
        // SYSTEM_UI_FLAG_FULLSCREEN is the bit the visibility listener in onCreate checks.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
