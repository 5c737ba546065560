/*
 * Keeps one shared helper whose pause gives up focus on the music stream and whose resume asks for
 * full focus again; both do nothing until setContext has supplied the audio manager.
 */
package com.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Pauses and resumes the game's audio by giving up and taking back the music stream's audio focus.
 */
public class AudioHelper
{
	private static AudioHelper _instance = null;

	private AudioManager mAudioManager = null;

	/**
	 * The same listener object goes to both calls, since the audio manager matches an abandon to
	 * its request by listener.
	 */
	private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
		}
	};

	public static AudioHelper getInstance()
	{
		if (_instance == null)
		{
			_instance = new AudioHelper();
		}
		return _instance;
	}

	public void setContext(Context context)
	{
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void onPause()
	{
		if (mAudioManager != null)
			mAudioManager.abandonAudioFocus(mFocusListener);
	}

	public void onResume()
	{
		if (mAudioManager != null)
			mAudioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}
}
