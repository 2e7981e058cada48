package com.tencent.open.agent.voice;

import android.content.Context;
import android.media.AudioManager;

import com.tencent.open.adapter.CommonDataAdapter;

/**
 * The audio focus, which the recorder holds while it records so that other sound pauses.
 */
public class AudioHelper {

	private static AudioManager audioManager() {
		return (AudioManager) CommonDataAdapter.getInstance().getPluginContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public static void requestAudioFocus() {
		// Transient focus: other players pause rather than stop, and may resume when it is
		// abandoned.
		audioManager().requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	public static void abandonAudioFocus() {
		// The null listener matches the one the request above was made with.
		audioManager().abandonAudioFocus(null);
	}
}
