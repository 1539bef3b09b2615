/*
 * Without a saved login, the splash screen starts the login screen and finishes itself.
 */
package com.priravan.campus;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppTestCase {
	@Test
	public void splashWithoutSavedLoginLeadsToLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, LoginActivity.class);
		assertTrue(splash.isFinishing());
	}
}
