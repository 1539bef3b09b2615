/*
 * Reads a UTF-8 <mobile> reply with a numeric <ret> and a <url> string into a RedirectUrl. The
 * object is created when the root starts and filled by two end-text listeners.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.RedirectUrl;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RedirectUrlParser extends AbstractParser<RedirectUrl> {

	/**
	 * Overwritten at each root start and returned as it stands.
	 */
	private RedirectUrl redirectUrl;

	private String mobile = "mobile";

	private String ret = "ret";

	private String url = "url";

	@Override
	public RedirectUrl parse(InputStream in) {
		RootElement root = new RootElement(mobile);
		root.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				redirectUrl = new RedirectUrl();
			}

			@Override
			public void end() {

			}
		});

		root.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The body must be a decimal integer for Integer.valueOf.
						redirectUrl.setRetCode(Integer.valueOf(body));

					}
				});
		root.getChild(url).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						redirectUrl.setUrl(body);
					}
				});

		// Errors are only printed. The method still returns redirectUrl, which after a failure may
		// be partly filled, or left over from an earlier call if the root never started.
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		}

		return redirectUrl;

	}

}
