// Stand-in for the JW Player SDK's player fragment (the SDK is not served here): it shows the first
// playlist item it was given (its image and file address) and fires the display-click and
// fullscreen events; it plays nothing.
package com.longtailvideo.jwplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.FullscreenEvent;

public class JWPlayerSupportFragment extends Fragment {

    private PlayerConfig mConfig;
    private JWPlayerView mPlayer;
    private boolean mFullscreenOnDeviceRotate = true;

    public static JWPlayerSupportFragment newInstance(PlayerConfig config) {
        JWPlayerSupportFragment fragment = new JWPlayerSupportFragment();
        fragment.setConfig(config);
        return fragment;
    }

    protected void setConfig(PlayerConfig config) {
        mConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPlayer = new JWPlayerView(requireContext(), mConfig);
        mPlayer.setFullscreenListener(this::onFullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPlayer.getParent() != null)
            ((ViewGroup) mPlayer.getParent()).removeView(mPlayer);
        return mPlayer;
    }

    public JWPlayerView getPlayer() {
        return mPlayer;
    }

    public void setFullscreenOnDeviceRotate(boolean fullscreenOnDeviceRotate) {
        mFullscreenOnDeviceRotate = fullscreenOnDeviceRotate;
    }

    public boolean getFullscreenOnDeviceRotate() {
        return mFullscreenOnDeviceRotate;
    }

    public void onFullscreen(FullscreenEvent fullscreenEvent) {
        if (mPlayer != null)
            mPlayer.setFullscreenState(fullscreenEvent.getFullscreen());
    }
}
