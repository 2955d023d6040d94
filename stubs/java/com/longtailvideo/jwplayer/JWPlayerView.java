// Stand-in for the JW Player SDK's player view (not served here): shows the playlist's first item
// (its address and description) and fires a display click on a tap and a fullscreen event on a
// long press.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends FrameLayout {

    interface FullscreenListener {
        void onFullscreen(FullscreenEvent event);
    }

    private final List<VideoPlayerEvents.OnDisplayClickListener> mDisplayClickListeners = new ArrayList<>();
    private final PlayerConfig mConfig;
    private FullscreenListener mFullscreenListener;
    private boolean mFullscreen;

    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        mConfig = config;
        setBackgroundColor(Color.BLACK);
        TextView item = new TextView(context);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        PlaylistItem first = config == null || config.getPlaylist().isEmpty() ? null : config.getPlaylist().get(0);
        // Nothing is played in this stub. The view only shows the first playlist item's file
        // address as text, unlike the library's view, which plays the playlist.
        item.setText(first == null ? "" : first.getFile());
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            for (VideoPlayerEvents.OnDisplayClickListener listener : new ArrayList<>(mDisplayClickListeners))
                listener.onDisplayClick(new DisplayClickEvent());
        });
        setOnLongClickListener(v -> {
            if (mFullscreenListener != null)
                mFullscreenListener.onFullscreen(new FullscreenEvent(!mFullscreen));
            return true;
        });
    }

    void setFullscreenListener(FullscreenListener listener) {
        mFullscreenListener = listener;
    }

    void setFullscreenState(boolean fullscreen) {
        mFullscreen = fullscreen;
    }

    public PlayerConfig getConfig() {
        return mConfig;
    }

    public boolean getFullscreen() {
        return mFullscreen;
    }

    public void addOnDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        mDisplayClickListeners.add(listener);
    }
}
