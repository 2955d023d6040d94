/*
 * Subclass of the JW Player support fragment that passes fullscreen events to its parent only
 * while attached to an activity. It also has a factory that builds it with a player config.
 */
package com.draledex.lib.patches

import com.longtailvideo.jwplayer.JWPlayerSupportFragment
import com.longtailvideo.jwplayer.configuration.PlayerConfig
import com.longtailvideo.jwplayer.events.FullscreenEvent

class PatchedJWPlayerSupportFragment : JWPlayerSupportFragment() {
	override fun onFullscreen(fullscreenEvent: FullscreenEvent) {
		// When activity is null, the fullscreen event is dropped.
		activity?.let {
			super.onFullscreen(fullscreenEvent)
		}
	}

	companion object {
		/** Hides the inherited factory, which would build an unpatched fragment. */
		@JvmStatic
		fun newInstance(config: PlayerConfig) = PatchedJWPlayerSupportFragment().apply { setConfig(config) }
	}
}
