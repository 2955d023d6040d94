// Stand-in for the JW Player SDK's playlist item (not served here).
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.captions.Caption;

import java.util.ArrayList;
import java.util.List;

public class PlaylistItem {

    private final String mFile;
    private final String mImage;
    private final String mDescription;
    private final List<Caption> mTracks;

    private PlaylistItem(Builder builder) {
        mFile = builder.mFile;
        mImage = builder.mImage;
        mDescription = builder.mDescription;
        mTracks = builder.mTracks;
    }

    public String getFile() {
        return mFile;
    }

    public String getImage() {
        return mImage;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Caption> getTracks() {
        return mTracks;
    }

    public static class Builder {
        private String mFile;
        private String mImage;
        private String mDescription;
        private List<Caption> mTracks = new ArrayList<>();

        public Builder file(String file) {
            mFile = file;
            return this;
        }

        public Builder image(String image) {
            mImage = image;
            return this;
        }

        public Builder description(String description) {
            mDescription = description;
            return this;
        }

        public Builder tracks(List<Caption> tracks) {
            mTracks = tracks;
            return this;
        }

        public PlaylistItem build() {
            return new PlaylistItem(this);
        }
    }
}
