/*
 * Turns a UTF-8 XML login reply with a <mobile> root into a LoginResponse. When the root starts,
 * the object is created in the response field. One end-text listener per direct child then copies
 * that child's text into it. Only <ret> is parsed as an integer; the rest are stored as strings.
 */
package com.priravan.campus.parsers;

import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.priravan.campus.types.LoginResponse;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginResponseParser extends AbstractParser<LoginResponse> {
	private String rootElementName = "mobile";

	private String returnCode = "ret";

	private String token = "token";

	private String des = "des";

	private String identity_id = "identity_id";

	/**
	 * The field name differs from the tag: it matches <uid>, whose text goes to setParentsUid.
	 */
	private String ParentsUid = "uid";

	private String mobilelogin = "mobilelogin";

	/**
	 * Matches <uname>, whose text is stored through setUsername.
	 */
	private String username = "uname";

	/**
	 * Shared by the listeners and overwritten at each root start, so one instance should run one
	 * parse at a time.
	 */
	private LoginResponse response;

	@Override
	public LoginResponse parse(InputStream in) {
		RootElement entry = new RootElement(rootElementName);

		// 监听到xml根节点时创建结果对象
		entry.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// The result exists only once <mobile> starts. With another root name, parse()
				// fails and returns null.
				response = new LoginResponse();
			}
		});
		entry.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

			}
		});
		// 取出key为"ret"对应的值
		entry.getChild(returnCode).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// The body must be a decimal integer for Integer.valueOf. A missing <ret>
						// leaves the return code at LoginResponse's default.
						response.setReturnCode(Integer.valueOf(body));
					}
				});

		// Children are matched only directly under <mobile>, so a <token> nested deeper is
		// ignored.
		entry.getChild(token).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						response.setToken(body);
					}
				});

		entry.getChild(des).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						response.setDes(body);
					}
				});

		entry.getChild(identity_id).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						response.setIdentity_id(body);
					}
				});

		entry.getChild(ParentsUid).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						response.setParentsUid(body);
					}
				});

		entry.getChild(mobilelogin).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						response.setMobilelogin(body);
					}
				});

		entry.getChild(username).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						response.setUsername(body);
					}
				});

		// A failed read or parse returns null, never a partial or earlier result.
		try {
			// Listeners fire inside this call. If a child tag repeats in the XML, its last value
			// is the one kept.
			Xml.parse(in, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}

		return response;
	}
}
