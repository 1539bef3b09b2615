package com.priravan.campus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's run (stubs/start.sh; surefire runs it only when named): the launcher screen
 * under Robolectric against the stand-ins, printing the screen it reaches and writing its screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
	@Test
	public void start() throws Exception {
		System.out.println("campus stand-in on 127.0.0.1:" + server.getPort() + ", XMPP on localhost:5222");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity reached = next(splash, LoginActivity.class);
		View root = reached.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("reached " + reached.getClass().getSimpleName() + "; screenshot: target/start.png");
	}
}
