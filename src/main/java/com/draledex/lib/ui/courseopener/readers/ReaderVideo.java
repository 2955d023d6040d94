/*
 * Plays one course video in a VideoView, loading the downloadable document and its resource record
 * by the database ids passed in the intent. initPlayer plays the local file when the document is
 * downloaded and the remote download URL otherwise. A full-screen icon toggles the video container
 * between the root view's size and fixed dimension resources; a shared Handler hides the icon
 * after 3.5 seconds, and each touch on the video shows it again and restarts that delay. onResume
 * arms the MyTimer disconnect callback and onPause reports course time, both using ids from the
 * records loaded in onCreate.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.ui.courseopener.MyAbstractTimerTrackerActivity;
import com.draledex.lib.utils.MyTimer;
import com.studilib.R;

public class ReaderVideo
        extends MyAbstractTimerTrackerActivity
{
    //ressource Id
    public static final String ARG_RESSOURCE_DB_ID           = "arg_ressource_id";
    /**
     * Database id of the downloadable document; onCreate resolves it to the record that tells
     * initPlayer whether to play a local file or a remote URL.
     */
    public static final String ARG_DOCUMENT_ID               = "arg_document_id";

    private VideoView mVideoView;
    private RelativeLayout mRLVideoView;
    private TextView mTvDescription;
    private ImageView mIVFullScreen;
    private RelativeLayout mRlRootView;
    private View mToolBar;

    /**
     * Tells switchVideoViewFullScreen which branch to run; it is flipped only after the chosen
     * branch has finished.
     */
    private boolean mIsFullScreen = false;

    /**
     * A new controller is built and attached on every video size change reported by the player.
     */
    public MediaController mMediaController;
    /**
     * Static, so one Handler is shared by every instance; the hide runnable is posted, removed and
     * reposted through it.
     */
    public static final Handler mHandler = new Handler();

    private DownloadableDocument mDownloadbleDocument;
    private Resource             mResource;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_video);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vidéo");

        // onResume, onPause and initPlayer read fields of both records without null checks, so
        // both ids must resolve to records.
        mDownloadbleDocument = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder()).getDocumentWithDbId(getContentResolver(), getIntent().getStringExtra(ARG_DOCUMENT_ID));
        mResource = Resource.getResourceWithDbId(getContentResolver(), getIntent().getStringExtra(ARG_RESSOURCE_DB_ID), true);

        // Runs after both records are loaded because it reads the description and the file
        // location.
        initPlayer();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Uses the same resource, document and version ids that onPause reports with.
        MyTimer.initDisconnectCallback(this, true, mResource.mId, mDownloadbleDocument.mId, mResource.mVersionId);
        MyTimer.resetDisconnectTimer();
    }

    @Override
    public void onPause()
    {
        // Time is reported before the superclass pause runs.
        MyTimer.reportTimerCourses(getApplicationContext(), false, mResource.mId, mDownloadbleDocument.mId, mResource.mVersionId);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The Up arrow closes the activity; the item is still passed to the superclass.
        if (android.R.id.home == item.getItemId())
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void initPlayer()
    {
        mVideoView = findViewById(R.id.video_view);
        mRLVideoView = findViewById(R.id.rl_video_view);
        mTvDescription = findViewById(R.id.tv_video_view);
        mIVFullScreen = findViewById(R.id.iv_full_screen);
        mRlRootView = findViewById(R.id.rl_video_activity);
        mToolBar = findViewById(R.id.bar_layout);

        //init of the video view
        mIVFullScreen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                switchVideoViewFullScreen();
            }
        });

        //init description title
        mTvDescription.setText(mResource.mDescription == null ? "" : mResource.mDescription);

        // The full-screen icon starts visible and is hidden after 3500 ms unless a touch
        // reschedules it.
        mHandler.postDelayed(mHideIvFullScreenRunnable, 3500);

        //init mediacontroller
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(final MediaPlayer mp)
            {
                // The controller is attached only once the player reports a video size, so it is
                // anchored to a view that already shows the video.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
                {
                    @Override
                    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height)
                    {
                        mMediaController = new MediaController(ReaderVideo.this);
                        mVideoView.setMediaController(mMediaController);
                        mMediaController.setAnchorView(mVideoView);
                        mMediaController.show();
                    }
                });
            }
        });

        // Each touch shows the icon and restarts the 3500 ms hide delay; returning false leaves
        // the event unconsumed, so VideoView still handles it.
        mVideoView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(final View v, final MotionEvent event)
            {
                mIVFullScreen.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mHideIvFullScreenRunnable);
                mHandler.postDelayed(mHideIvFullScreenRunnable, 3500);
                return false;
            }
        });

        Uri fileUri;
        if (mDownloadbleDocument.mDownloaded)
        {
            final String videoFilePath = mDownloadbleDocument.mFilePath;
            fileUri = Uri.parse("file:///" + mDownloadbleDocument.mFilePath);
        }
        else
        {
            fileUri = Uri.parse(mDownloadbleDocument.mDownloadUrl);
        }

        //play the video
        mVideoView.setVideoURI(fileUri);
        // Called right after setting the URI; VideoView begins playback once the media is
        // prepared.
        mVideoView.start();
    }

    private void switchVideoViewFullScreen()
    {
        if (!mIsFullScreen)
        {
            //hide booth titles to only show the video view
            mToolBar.setVisibility(View.GONE);
            mTvDescription.setVisibility(View.GONE);

            //resize video view to be as a full screen
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRLVideoView.getLayoutParams();
            layoutParams.width = mRlRootView.getMeasuredWidth();
            layoutParams.height = mRlRootView.getMeasuredHeight();
            mRLVideoView.setLayoutParams(layoutParams);
        }
        else
        {
            //resize video view to the first size
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRLVideoView.getLayoutParams();
            // getDimension returns pixels as a float; the cast drops the fraction.
            layoutParams.width = (int) getResources().getDimension(R.dimen.video_view_width);
            layoutParams.height = (int) getResources().getDimension(R.dimen.video_view_height);
            mRLVideoView.setLayoutParams(layoutParams);

            //show booth titles
            mToolBar.setVisibility(View.VISIBLE);
            mTvDescription.setVisibility(View.VISIBLE);
        }

        mIsFullScreen = !mIsFullScreen;
    }

    /**
     * Hides the full-screen icon; posted from initPlayer and from the touch listener.
     */
    private final Runnable mHideIvFullScreenRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (ReaderVideo.this != null)
            {
                mIVFullScreen.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Screen name sent to analytics by the parent activity.
     */
    @Override
    protected String getPageNameForAnalytics()
    {
        return getString(R.string.GA_SCREEN_VIDEO_PLAYER);
    }
}
