// Stand-in for the JW Player SDK's player settings (not served here).
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the playlist, playback rates and mute; the SDK's builder also takes settings such as
 * autostart and controls, which this stub lacks.
 */
public class PlayerConfig {

    private final List<PlaylistItem> mPlaylist;
    private final PlaybackRateConfig mPlaybackRates;
    private final boolean mMute;

    private PlayerConfig(Builder builder) {
        mPlaylist = builder.mPlaylist;
        mPlaybackRates = builder.mPlaybackRates;
        mMute = builder.mMute;
    }

    public List<PlaylistItem> getPlaylist() {
        return mPlaylist;
    }

    public PlaybackRateConfig getPlaybackRates() {
        return mPlaybackRates;
    }

    public boolean getMute() {
        return mMute;
    }

    public static class Builder {
        private List<PlaylistItem> mPlaylist = new ArrayList<>();
        private PlaybackRateConfig mPlaybackRates;
        private boolean mMute;

        public Builder playlist(List<PlaylistItem> playlist) {
            mPlaylist = playlist;
            return this;
        }

        public Builder playbackRates(PlaybackRateConfig playbackRates) {
            mPlaybackRates = playbackRates;
            return this;
        }

        public Builder mute(boolean mute) {
            mMute = mute;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
