package com.priravan.campus;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Robolectric takes this class (its name is "Test" + the app's) as the application of every test.
 * Robolectric's framework clock starts in 1970 while the app's own code reads the real one; it is
 * set to the real time before the app builds its school-year window.
 */
public class TestSNSApplication extends SNSApplication {
	@Override
	public void onCreate() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - ShadowSystemClock.currentTimeMillis()));
		super.onCreate();
	}
}
