/*
 * Plays one raw sound at a time for the detection steps. Each play releases the previous player.
 * setOnCompletionListener can chain the prompt sound for a detection type after the current sound
 * ends.
 */
package com.example.faceiddemo.help;

import android.content.Context;
import android.media.MediaPlayer;

import com.megvii.livenessdetection.Detector.DetectionType;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.Locale;

public class IMediaPlayer {

	private Context mContext;
	private MediaPlayer mMediaPlayer;

	public IMediaPlayer(Context context) {
		mContext = context;
	}

	public void doPlay(int rawId) {
		// The previous player is released first, so at most one MediaPlayer is alive.
		close();
		mMediaPlayer = MediaPlayer.create(mContext, rawId);
		// MediaPlayer.create returns null when the resource cannot be played. Later calls then do
		// nothing.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public int getSoundRes(DetectionType type) {
		// The name comes from the enum constant in lower case: a type named BLINK gives raw
		// resource "meglive_blink".
		return UZResourcesIDFinder.getResRawID("meglive_" + type.name().toLowerCase(Locale.ROOT));
	}

	public void setOnCompletionListener(final DetectionType type) {
		if (mMediaPlayer != null) {
			// When the current sound ends, the type's sound is played once. That new player gets
			// no completion listener, so the chain stops there.
			mMediaPlayer.setOnCompletionListener(mp -> doPlay(getSoundRes(type)));
		}
	}

	public void reset() {
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnCompletionListener(null);
			// Resets the player but keeps it. Only close() releases it and sets it to null.
			mMediaPlayer.reset();
		}
	}

	public void close() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
