/*
 * Turns a UTF-8 XML response rooted at mobile into a WeiBoFriends that holds a return code and a
 * list of friends taken from friends/item elements. parse registers path listeners on an
 * android.sax RootElement and then runs Xml.parse. Each item's start creates a Friend, its text
 * listeners fill the id, the name and three head icon URLs, and its end appends the Friend to the
 * list that the friends end hands to the result.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.WeiBoFriends;
import com.priravan.campus.types.WeiBoFriends.Friend;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WeiBoFriendsParser extends AbstractParser<WeiBoFriends> {

	private String mobile = "mobile";
	private String ret = "ret";

	private String friends = "friends";
	private String item = "item";
	private String fid = "fid";

	private String pic = "pic";
	private String big = "big";
	private String mid = "middle";
	private String small = "small";
	private String uname = "uname";
	/**
	 * Parse state shared by the listeners and overwritten on each call.
	 */
	private WeiBoFriends weiBofriends;
	private ArrayList<Friend> weiBofriendlist;
	private Friend friend;

	@Override
	public WeiBoFriends parse(InputStream inputStream) {
		RootElement root = new RootElement(mobile);

		root.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				weiBofriends = new WeiBoFriends();
			}

			@Override
			public void end() {
			}
		});

		// Integer.valueOf throws NumberFormatException on non-numeric text, and only IOException
		// and SAXException are caught below.
		root.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						weiBofriends.setRetCode(Integer.valueOf(body));
					}
				});

		// For example, a friends element holding two item elements yields a list of size two in
		// document order. With no friends element, setFriendslist is never called.
		root.getChild(friends).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				weiBofriendlist = new ArrayList<Friend>();
			}

			@Override
			public void end() {
				weiBofriends.setFriendslist(weiBofriendlist);

			}
		});

		root.getChild(friends).getChild(item)
				.setElementListener(new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						friend = new Friend();
					}

					@Override
					public void end() {

						weiBofriendlist.add(friend);

					}
				});

		root.getChild(friends).getChild(item).getChild(pic).getChild(big)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						friend.setHeadicon_big(body);

					}
				});

		root.getChild(friends).getChild(item).getChild(pic).getChild(mid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						friend.setHeadicon_mid(body);

					}
				});

		root.getChild(friends).getChild(item).getChild(pic).getChild(small)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						friend.setHeadicon_small(body);

					}
				});

		// The fid text goes to setUid as a string, with no number conversion.
		root.getChild(friends).getChild(item).getChild(fid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						friend.setUid(body);

					}
				});

		root.getChild(friends).getChild(item).getChild(uname)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						friend.setUname(body);

					}
				});

		// Errors are printed and not rethrown. weiBofriends is then returned as it stands: partly
		// filled, or, if the root never started, still holding an earlier call's object, or null
		// on first use.
		try {
			Xml.parse(inputStream, Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (IOException e) {

			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return weiBofriends;
	}

}
