// Stand-in for the JW Player SDK's caption kinds (not served here).
package com.longtailvideo.jwplayer.media.captions;

public enum CaptionType {
    CAPTIONS,
    CHAPTERS,
    THUMBNAILS
}
