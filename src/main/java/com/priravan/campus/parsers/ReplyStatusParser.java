/*
 * Parses a UTF-8 <mobile> reply holding a numeric <ret> and a <des> text into a ReplyStatus. The
 * root start creates the object, and the two child listeners set its return code and description.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.ReplyStatus;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReplyStatusParser extends AbstractParser<ReplyStatus> {

	private ReplyStatus replyStatus;
	/**
	 * Only direct children of <mobile> with these exact names are read; any other elements are
	 * ignored.
	 */
	private static final String rootElementName = "mobile";
	private static final String retElementName = "ret";
	private static final String desElementName = "des";

	@Override
	public ReplyStatus parse(InputStream in) {

		RootElement entry = new RootElement(rootElementName);
		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				replyStatus = new ReplyStatus();
			}

			@Override
			public void end() {

			}
		});

		entry.getChild(retElementName).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The ret text must be a decimal integer for Integer.valueOf.
						replyStatus.setReturnCode(Integer.valueOf(body));
					}
				});

		entry.getChild(desElementName).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {

						replyStatus.setDescription(body);
					}
				});

		// An IOException or SAXException is printed, not rethrown, and whatever replyStatus holds
		// at that point is returned.
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return replyStatus;
	}

}
