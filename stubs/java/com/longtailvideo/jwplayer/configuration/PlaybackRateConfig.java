// Stand-in for the JW Player SDK's playback-rate settings (not served here).
package com.longtailvideo.jwplayer.configuration;

public class PlaybackRateConfig {

    private final float[] mRates;

    private PlaybackRateConfig(float[] rates) {
        mRates = rates;
    }

    public float[] getRates() {
        return mRates;
    }

    public static class Factory {
        public static PlaybackRateConfig createPlaybackRateConfig(float[] rates) {
            return new PlaybackRateConfig(rates);
        }
    }
}
