package net.lanvivex.android.mohafez.lite;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's player: Robolectric's, plus the playback speed that the app sets and its shadow lacks. */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
	static float speed;
	private PlaybackParams params = new PlaybackParams();

	@Implementation
	protected PlaybackParams getPlaybackParams() {
		return params;
	}

	@Implementation
	protected void setPlaybackParams(PlaybackParams p) {
		params = p;
		speed = p.getSpeed();
	}
}
