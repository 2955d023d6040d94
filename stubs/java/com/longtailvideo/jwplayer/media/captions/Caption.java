// Stand-in for the JW Player SDK's caption track (not served here).
package com.longtailvideo.jwplayer.media.captions;

public class Caption {

    private final String mFile;
    private final CaptionType mKind;

    private Caption(Builder builder) {
        mFile = builder.mFile;
        mKind = builder.mKind;
    }

    public String getFile() {
        return mFile;
    }

    public CaptionType getKind() {
        return mKind;
    }

    public static class Builder {
        private String mFile;
        private CaptionType mKind = CaptionType.CAPTIONS;

        public Builder file(String file) {
            mFile = file;
            return this;
        }

        public Builder kind(CaptionType kind) {
            mKind = kind;
            return this;
        }

        public Caption build() {
            return new Caption(this);
        }
    }
}
