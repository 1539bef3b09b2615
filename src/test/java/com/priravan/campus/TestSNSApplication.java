package com.priravan.campus;

import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Robolectric takes this class (its name is "Test" + the app's) as the application of every test.
 * Robolectric's framework clock starts in 1970 while the app's own code reads the real one; it is
 * set to the real time before the app builds its school-year window (in the paused looper mode the
 * framework's wall clock is SystemClock.uptimeMillis(); a clock already ahead stays where it is).
 */
public class TestSNSApplication extends SNSApplication {
	@Override
	public void onCreate() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
		super.onCreate();
	}
}
