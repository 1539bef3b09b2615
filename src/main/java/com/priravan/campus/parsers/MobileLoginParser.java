/*
 * Reads a UTF-8 XML reply whose <mobile> root carries a numeric <ret> and a <newtoken> string into
 * a MobileLogin. The root's start listener creates the object in the mlogin field, and the two
 * child listeners fill it as their elements close.
 */
package com.priravan.campus.parsers;

import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.priravan.campus.types.MobileLogin;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MobileLoginParser extends AbstractParser<MobileLogin> {

	private String rootElementName = "mobile";

	private String ret = "ret";

	private String newtoken = "newtoken";

	/**
	 * Shared by the listeners and overwritten on each parse, so one instance serves one parse at a
	 * time.
	 */
	private MobileLogin mlogin;

	@Override
	public MobileLogin parse(InputStream in) {
		RootElement entry = new RootElement(rootElementName);

		// 监听到xml根节点时创建结果对象
		entry.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// Created only when the <mobile> root starts. Otherwise parse() fails and
				// returns null.
				mlogin = new MobileLogin();
			}
		});
		entry.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

			}
		});
		// 取出key为"ret"对应的值
		entry.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Integer.valueOf needs a decimal integer body, e.g. "0".
						mlogin.setRet(Integer.valueOf(body));
					}
				});

		entry.getChild(newtoken).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Stored exactly as the element text. An absent <newtoken> leaves the
						// field at MobileLogin's default.
						mlogin.setNewtoken(body);
					}
				});

		// I/O and SAX errors are printed and give null, never a partial or earlier result.
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}

		return mlogin;
	}
}
