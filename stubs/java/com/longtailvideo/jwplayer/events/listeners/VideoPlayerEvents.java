// Stand-in for the JW Player SDK's player event listeners (not served here).
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.DisplayClickEvent;

public interface VideoPlayerEvents {

    interface OnDisplayClickListener {
        void onDisplayClick(DisplayClickEvent displayClickEvent);
    }
}
