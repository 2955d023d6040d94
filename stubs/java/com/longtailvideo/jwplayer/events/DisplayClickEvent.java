// Stand-in for the JW Player SDK's display-click event (not served here).
package com.longtailvideo.jwplayer.events;

public class DisplayClickEvent {
}
