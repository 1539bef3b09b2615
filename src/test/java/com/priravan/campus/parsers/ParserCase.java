package com.priravan.campus.parsers;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Base of the parser tests: android.sax runs under Robolectric; answers are wrapped in mobile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ParserCase {
	static InputStream mobile(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><mobile>" + body + "</mobile>")
				.getBytes(StandardCharsets.UTF_8));
	}
}
