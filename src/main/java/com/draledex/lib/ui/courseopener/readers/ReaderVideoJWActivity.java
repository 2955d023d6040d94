/*
 * Plays a course video in a JW Player fragment, building its single playlist item from a
 * JwPlayerDataConfig passed in the intent or else from the downloadable document. A floating
 * button for the forum drawer is shown at start and hidden by a background countdown thread after
 * 10 seconds; each tap on the player display cancels that countdown and starts a 4-second one. The
 * volatile mThread field marks the current countdown, and a thread that is no longer current never
 * hides the button. Forum availability decides whether the drawer gets the forum fragment or is
 * locked closed with a dimmed button. Lifecycle calls are forwarded to the player fragment, and
 * onPause reports course time.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.longtailvideo.jwplayer.JWPlayerSupportFragment;
import com.longtailvideo.jwplayer.configuration.PlaybackRateConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.captions.CaptionType;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument;
import com.draledex.lib.patches.PatchedJWPlayerSupportFragment;
import com.draledex.lib.ui.courseopener.MyAbstractTimerTrackerActivity;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.lib.ui.forum.ForumPostsListFragment;
import com.draledex.lib.utils.MyTimer;
import com.draledex.module_communication.jwPlayerDataProvider.presentation.entities.JwPlayerDataConfig;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

public class ReaderVideoJWActivity
        extends MyAbstractTimerTrackerActivity
        implements ReaderWebContentInterface
{
    //ressource Id
    public static final String ARG_RESSOURCE_DB_ID = "arg_ressource_id";
    public static final String ARG_DOCUMENT_ID     = "arg_document_id";
    /**
     * Holds a parcelable ArrayList of JwPlayerDataConfig; only its first element is used.
     */
    public static final String ARG_JWPLAYER_DATA_CONFIG = "arg_jwplayer_data_config";

    private JWPlayerSupportFragment mPlayerFragment;
    private DownloadableDocument mDownloadbleDocument;
    private Resource             mResource;
    private FloatingActionButton mFab;
    private DrawerLayout mDrawerLayout;
    private TextView mNbQuestionsForum;
    /**
     * Identifies the countdown thread that may hide the button; older threads compare themselves
     * with it and stop when replaced.
     */
    private volatile Thread mThread;
    /**
     * Cleared by interruptThread and set again by each new countdown thread when it starts.
     */
    private boolean     isRunning;

    /**
     * True only when the forum is enabled and the resource is not an annale; it decides how
     * showFab styles the button.
     */
    private boolean mIsDrawerAndFabEnabled = true;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_content_reader_activity);
        mDownloadbleDocument = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder()).getDocumentWithDbId(getContentResolver(), getIntent().getStringExtra(ARG_DOCUMENT_ID));
        // The resource is found through the document's own resource id, not through
        // ARG_RESSOURCE_DB_ID.
        mResource = Resource.getResourceWithDbId(getContentResolver(), mDownloadbleDocument.mRessourceDbId, true);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mResource.mTitle);

        // Keeps the screen awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // No lock device for video

        mNbQuestionsForum = findViewById(R.id.nb_questions_forum);
        mFab = findViewById(R.id.fab_drawer);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        final JwPlayerDataConfig jwPlayerDataConfig;
        if (getIntent().hasExtra(ARG_JWPLAYER_DATA_CONFIG))
        {
            // If the extra is present, the list must hold at least one element for get(0).
            List<JwPlayerDataConfig> list = getIntent().getParcelableArrayListExtra(ARG_JWPLAYER_DATA_CONFIG);
            jwPlayerDataConfig = list.get(0);
        }
        else
        {
            jwPlayerDataConfig = null;
        }

        // Must run before the display-click listener is added, because initPlayer creates
        // mPlayerFragment and attaches it synchronously.
        initPlayer(jwPlayerDataConfig);

        // A tap on the player display shows the button again for another 4 seconds.
        mPlayerFragment.getPlayer().addOnDisplayClickListener(new VideoPlayerEvents.OnDisplayClickListener()
        {
            @Override
            public void onDisplayClick(DisplayClickEvent displayClickEvent)
            {
                resetFabButton();
            }
        });

        // The resource is read again by its id to check the forum and annale rules.
        final Resource resource = Resource.getResourceWithId(getApplicationContext().getContentResolver(), mResource.mId, true);

        mIsDrawerAndFabEnabled = resource.isForumEnabled(getApplicationContext()) && !resource.isAnnale(getApplicationContext());
        if (mIsDrawerAndFabEnabled)
        {
            // The listener's callbacks are all empty.
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
            {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset)
                {

                }

                @Override
                public void onDrawerOpened(View drawerView)
                {

                }

                @Override
                public void onDrawerClosed(View drawerView)
                {

                }

                @Override
                public void onDrawerStateChanged(int newState)
                {

                }
            });
            mNbQuestionsForum.setVisibility(View.VISIBLE);
            mFab.setAlpha(1.0f);
            mFab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    openDrawer();
                }
            });

            // Adds the forum fragment and may open the drawer for a question id passed in the
            // intent.
            setDrawer();
        }
        else
        {
            // With the forum off, the drawer cannot be opened and the dimmed button only shows a
            // toast.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mNbQuestionsForum.setVisibility(View.GONE);
            mFab.setAlpha(0.5f);
            mFab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    Toast.makeText(getApplicationContext(), R.string.forum_locked_for_annale, Toast.LENGTH_LONG).show();
                }
            });
        }

        // The first countdown shows the button for 10 seconds.
        startFabVisibilityTimer(10);
    }

    /**
     * Stops the running countdown, then shows the button and starts a 4-second countdown.
     */
    public void resetFabButton()
    {
        interruptThread();
        startFabVisibilityTimer(4);
    }

    private void interruptThread()
    {
        // Clearing the flag ends the old loop at its next check, and interrupt wakes it from
        // sleep.
        isRunning = false;
        if ( mThread != null)
        {
            mThread.interrupt();
        }
    }

    /**
     * Hides both the button and the question count.
     */
    private void hideFab()
    {
        //Hide the fab button Animation
        mNbQuestionsForum.setVisibility(View.GONE);
        mFab.hide();
    }

    /**
     * When the forum is off, the 0.5 alpha is set in onShown, once the show has completed.
     */
    private void showFab()
    {
        //Show the fab button Animation
        if (mIsDrawerAndFabEnabled)
        {
            mNbQuestionsForum.setVisibility(View.VISIBLE);
            mFab.setAlpha(1.0f);
            mFab.show();
        }
        else
        {
            mNbQuestionsForum.setVisibility(View.GONE);
            mFab.show(new FloatingActionButton.OnVisibilityChangedListener()
            {
                @Override
                public void onShown(FloatingActionButton fab)
                {
                    super.onShown(fab);
                    fab.setAlpha(0.5f);
                }

                @Override
                public void onHidden(FloatingActionButton fab)
                {
                    super.onHidden(fab);
                }
            });
        }
    }

    /**
     * Shows the button at once, then counts timer seconds on a new thread; with timer 4 it sleeps
     * 1000 ms four times and then asks the UI thread to hide the button.
     */
    private void startFabVisibilityTimer(final int timer)
    {
        showFab();
        mThread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // Kept so the thread can later check that it is still the current countdown.
                final Thread current = Thread.currentThread();
                isRunning = true;
                int elapsed = 0;
                // Leaves early once isRunning is cleared or another thread has replaced mThread.
                while (isRunning && mThread == current && elapsed < timer)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupted countdown ends without hiding the button.
                        return;
                    }
                    // Each countdown thread keeps its own count.
                    elapsed += 1;
                }
                // Only a countdown that was neither stopped nor replaced posts the hide.
                if (isRunning == true && mThread == current) // Check if the timer have not been reset
                {
                    runOnUiThread(new Runnable()
                                  {
                                      @Override
                                      public void run()
                                      {
                                          // Checked again on the UI thread, because a new
                                          // countdown may start between the post and its run.
                                          if (mThread == current)
                                          {
                                              hideFab();
                                          }
                                      }
                                  }
                    );
                }
            }
        });
        mThread.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The player fragment is resumed and paused together with the activity.
        mPlayerFragment.onResume();
    }

    @Override
    protected void onDestroy()
    {
        mPlayerFragment.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mPlayerFragment != null)
        {
            mPlayerFragment.onPause();
        }

        // Time is reported after the superclass and player fragment have paused.
        MyTimer.reportTimerCourses(getApplicationContext(), false, mResource.mId, mDownloadbleDocument.mId, mResource.mVersionId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (android.R.id.home == item.getItemId())
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void initPlayer( final JwPlayerDataConfig jwPlayerDataConfig)
    {
        List<PlaylistItem> playlistItems = new ArrayList<>();
        if (jwPlayerDataConfig != null)
        {
            List<Caption>      captions      = new ArrayList<>();
            // The thumbnails URL is added as a track of kind THUMBNAILS on the single playlist
            // item.
            captions.add(new Caption.Builder().file(jwPlayerDataConfig.getThumbnailsUrl()).kind(CaptionType.THUMBNAILS).build());
            PlaylistItem video = new PlaylistItem.Builder().file(jwPlayerDataConfig.getResourceUrl()).tracks(captions).description("").image(jwPlayerDataConfig.getPosterUrl()).build();
            playlistItems.add(video);
        }
        else
        {
            String url = (!mDownloadbleDocument.mDownloaded) ? mDownloadbleDocument.mDownloadUrl : "file:///" + mDownloadbleDocument.mFilePath;
            // Only a JwPlayerDownloadableDocument supplies a poster; any other document gets an
            // empty image.
            String jwPlayerPosterUrl = (mDownloadbleDocument instanceof JwPlayerDownloadableDocument) ? ((JwPlayerDownloadableDocument) mDownloadbleDocument).mJwPlayerPosterUrl : "";

            PlaylistItem video =  new PlaylistItem.Builder()
                    .file(url)
                    .description("")
                    .image(jwPlayerPosterUrl)
                    .build();
            playlistItems.add(video);
        }

        PlayerConfig config = new PlayerConfig.Builder()
                .playlist(playlistItems)
                .playbackRates(PlaybackRateConfig.Factory.createPlaybackRateConfig(new float[]{1,1.25f,1.5f,2}))
                .mute(false)
                .build();
        mPlayerFragment = PatchedJWPlayerSupportFragment.newInstance(config);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container_mctivity_module, mPlayerFragment);
        // commitNow attaches the fragment before onCreate calls getPlayer on it.
        fragmentTransaction.commitNow();
        // Disable fullscreen on device rotation
        mPlayerFragment.setFullscreenOnDeviceRotate(false);
    }

    @Override
    protected String getPageNameForAnalytics()
    {
        return getString(R.string.GA_SCREEN_VIDEO_PLAYER);
    }

    @Override
    public void openDrawer()
    {
        // The forum drawer opens from the end edge.
        mDrawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void setDrawer()
    {
        // An optional forum question id from the intent is passed to the forum fragment and
        // decides whether the drawer opens by itself.
        final String forumQuestionId = getIntent().getStringExtra("forum_question_id");
        final ForumPostsListFragment newFragment = ForumPostsListFragment.newInstance(
                true,
                mResource.mVersionId,
                false,
                forumQuestionId
        );

        getSupportFragmentManager().beginTransaction()
                .add(R.id.container_activity, newFragment)
                .commit();

        // With a non-empty question id the drawer opens at once on tablets and after 1500 ms on
        // other devices.
        if (forumQuestionId != null && !forumQuestionId.isEmpty())
        {
            if (getResources().getBoolean(R.bool.isTablet))
            {
                openDrawer();
            }
            else
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        openDrawer();
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void setNumberQuestions(final int nbQuestions)
    {

    }

    @Override
    public String getCurrentPageUrl()
    {
        return "";
    }
}
