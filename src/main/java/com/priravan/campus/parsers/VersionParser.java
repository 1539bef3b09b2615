/*
 * Reads a version reply rooted at mobile into a Version with a return code and the version, url
 * and des element texts. It uses Android SAX listeners that Xml.parse drives over the UTF-8
 * stream. The root start creates the Version, and the child listeners fill it in as each element
 * closes.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.Version;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VersionParser extends AbstractParser<Version> {

	private static final String TAG = "VersionParser";
	private static final String mobile = "mobile";
	private static final String ret = "ret";
	private static final String ver = "version";
	private static final String url = "url";
	private static final String description = "des";
	/**
	 * Replaced only when a mobile root opens, so a reused parser returns the previous Version if
	 * the new input never opens one.
	 */
	private Version version;

	@Override
	public Version parse(InputStream is) {
		RootElement entry = new RootElement(mobile);
		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				VersionParser.this.version = new Version();
			}

			@Override
			public void end() {

			}
		});
		entry.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						VersionParser.this.version.setRet(Integer.valueOf(body));
					}
				});
		entry.getChild(ver).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				VersionParser.this.version.setVersion(body);
			}
		});
		
		entry.getChild(url).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				VersionParser.this.version.setUrl(body);
			}
		});
		
		entry.getChild(description).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				VersionParser.this.version.setDescription(body);
			}
		});
		// Read and parse errors are printed and swallowed; the caller gets the Version as it was
		// filled up to the failure.
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return this.version;
	}

}
