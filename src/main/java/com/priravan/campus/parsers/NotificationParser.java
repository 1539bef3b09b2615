/*
 * Parses a single notification reply with a <mobile> root into a Notification, taking ret, title
 * and time from SAX text events. The whole stream is first read into responseText and a new stream
 * is made from it, since the first one is consumed by that read. The <con> start listener then
 * cuts the raw text between the tags out of responseText instead of taking SAX text. Errors are
 * printed, and the notification built so far is returned.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.priravan.campus.types.Notification;
import com.priravan.campus.utils.StreamStringUtil;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotificationParser extends AbstractParser<Notification> {

	protected static final String TAG = "NotificationParser";

	private String rootElementName = "mobile";
	private String retElementName = "ret";
	private String titleElementName = "title";
	private String conElementName = "con";
	private String time = "time";

	Notification notification;
	/**
	 * The full response text. It is set at the start of each parse and searched by the <con>
	 * listener.
	 */
	String responseText;

	@Override
	public Notification parse(InputStream in) {
		// 保留原始文本，以便原样取出<con>中的内容
		responseText = StreamStringUtil.InputStream2String(in);
		in = StreamStringUtil.String2InputStream(responseText);
		// 指定xml里的根节点
		RootElement entry = new RootElement(rootElementName);
		// 监听到根节点的时候
		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				notification = new Notification();
			}

			@Override
			public void end() {
			}
		});
		// 取出key为"ret"对应的值
		entry.getChild(retElementName).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						notification.setReturnCode(Integer.valueOf(body));
					}
				});
		entry.getChild(titleElementName).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						notification.setTitle(body);
					}
				});
		entry.getChild(time).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						notification.setTime(body);
					}
				});

		entry.getChild(conElementName).setStartElementListener(
				new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						// Searches the whole response from the first "<con>" to the last "</con>",
						// not just the current element. The +5 skips the five characters of
						// "<con>". For example, "<mobile><con>a<b>x</b></con></mobile>" gives
						// "a<b>x</b>", with tags and entities left as written.
						int startIndex = responseText.indexOf("<con>");
						int endIndex = responseText.lastIndexOf("</con>");

						// A <con> with attributes, or written as <con/>, has no literal "<con>",
						// so the content stays unset.
						if (startIndex != -1 && endIndex != -1) {
							String content = responseText.substring(startIndex + 5,
									endIndex);
							notification.setContent(content);
						}
					}
				});

		try {
			Xml.parse(in, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return notification;
	}

}
