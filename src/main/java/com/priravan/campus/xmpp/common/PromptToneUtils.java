/*
 * Gives alert feedback: startStatusPromptTone plays the bundled raw sound on a new thread, while
 * ring vibrates for three seconds and plays the system default notification sound. Each is gated
 * by the vibrate_on and sound_on preferences, which default to true. Both methods share the static
 * mPlayer, so every call replaces the player the previous call left behind.
 */
package com.priravan.campus.xmpp.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.priravan.campus.R;
import com.priravan.campus.SNSApplication;

import java.io.IOException;

public class PromptToneUtils {
	
	static MediaPlayer mPlayer = null;
	public static void startStatusPromptTone(final Context context) {    	
		Thread playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The previous player is released before a new one is created so its audio
				// resources are freed.
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = MediaPlayer.create(context, R.raw.global);
				mPlayer.start();       		
			}
		});
		playThread.start();
	}
	public static void ring(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (SNSApplication.mPref.getBoolean("vibrate_on", true)) {
			vibrator.vibrate(3000);
		}
		Uri ringtoneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(context, ringtoneURI);
			AudioManager audioManager = (AudioManager) context	.getSystemService(Context.AUDIO_SERVICE);
			// When the notification stream volume is zero the player is never prepared and no
			// sound plays.
			if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mPlayer.prepare();
				if (SNSApplication.mPref.getBoolean("sound_on", true)) {
					mPlayer.start();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
