/*
 * Parses a UTF-8 XML list reply into a NotificationList. The <mobile> root start creates the list
 * object, <ret> gives its return code, and each <li> under <ul> becomes a Notification with an id,
 * title and time. The ul listener opens a fresh ArrayList and attaches it on close. The li
 * listener puts each new Notification in a shared field, which the id, title and time listeners
 * fill before it is appended.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.Notification;
import com.priravan.campus.types.NotificationList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotificationListParser extends AbstractParser<NotificationList> {
	/**
	 * State shared between listeners during one parse: notification is the <li> being filled, and
	 * notifications is the list of the current <ul>.
	 */
	private NotificationList notificationList;
	private Notification notification;
	private ArrayList<Notification> notifications;

	private String rootElementName = "mobile";
	private String retElementName = "ret";
	private String ulElementName = "ul";
	private String liElementName = "li";
	private String idElementName = "id";
	private String titleElementName = "title";
	private String time = "time";

	@Override
	public NotificationList parse(InputStream in) {
		// 指定xml里的根节点
		RootElement entry = new RootElement(rootElementName);
		// 监听到根节点的时候
		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				notificationList = new NotificationList();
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
						notificationList.setReturnCode(Integer.valueOf(body));
					}
				});
		// 取出key为"ul"对应的值
		entry.getChild(ulElementName).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				notifications = new ArrayList<Notification>();
			}

			@Override
			public void end() {
				// The list is attached only at </ul>. If parsing stops inside <ul>, this parse
				// sets no list on the result.
				notificationList.setNotifications(notifications);
			}
		});
		// 取出key为"li"下的值
		entry.getChild(ulElementName).getChild(liElementName)
				.setElementListener(new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						notification = new Notification();
					}

					@Override
					public void end() {
						notifications.add(notification);
					}
				});

		entry.getChild(ulElementName).getChild(liElementName)
				.getChild(idElementName)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The id must be a decimal integer, whereas title and time stay as
						// strings.
						notification.setId(Integer.valueOf(body));
					}
				});

		entry.getChild(ulElementName).getChild(liElementName)
				.getChild(titleElementName)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						notification.setTitle(body);
					}
				});
		entry.getChild(ulElementName).getChild(liElementName).getChild(time)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						notification.setTime(body);
					}
				});

		// An I/O or SAX error is printed and not turned into null, so parsing simply stops where
		// it failed.
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// After an error this is the partly built list. If the root never started, it is whatever
		// the field already held: null on a new parser.
		return notificationList;
	}

}
