/*
 * Parses a user-search XML response with android.sax. The listeners fire as Xml.parse streams
 * through the input and write into the instance fields. A WeiboUser is made when mobile opens,
 * with ret stored as its return code. A list is made when userlist opens, and one User per item is
 * filled from its fields and its pic sizes and added when the item closes. The list is attached to
 * the result when userlist closes. Because the state sits in fields, one instance must not parse
 * two streams at the same time.
 */
package com.priravan.campus.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.WeiboUser;
import com.priravan.campus.types.WeiboUser.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds WeiboUser from a mobile document whose userlist element holds one item per user found.
 */
public class WeiBoUserParser extends AbstractParser<WeiboUser> {

	/**
	 * Tag names of the outer elements. The item's fields use literal names below.
	 */
	private String mobile = "mobile";
	private String ret = "ret";
	private String userlist = "userlist";
	private String item = "item";

	private WeiboUser weiboUser;
	private ArrayList<User> users;
	private User user;

	@Override
	public WeiboUser parse(InputStream inputStream) {
		RootElement root = new RootElement(mobile);
		root.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				weiboUser = new WeiboUser();
			}

			@Override
			public void end() {
			}
		});
		root.getChild(ret).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// ret is kept as an integer return code on the result.
				weiboUser.setRetCode(Integer.valueOf(body));
			}
		});
		root.getChild(userlist).setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				users = new ArrayList<User>();
			}

			@Override
			public void end() {
				// A document without userlist leaves the user list unset on the result.
				weiboUser.setUserList(users);
			}
		});
		// Only item elements directly inside userlist are read as users.
		Element userItem = root.getChild(userlist).getChild(item);
		userItem.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				user = new User();
			}

			@Override
			public void end() {
				// Users are appended in document order, each one after all of its field listeners
				// have run.
				users.add(user);
			}
		});
		userItem.getChild("uid").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// uid, sex, track, followers and istrack are read as integers. uname, location and
				// the picture sizes are kept as text.
				user.setUid(Integer.valueOf(body));
			}
		});
		userItem.getChild("uname").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setUname(body);
			}
		});
		userItem.getChild("sex").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setSex(Integer.valueOf(body));
			}
		});
		userItem.getChild("location").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setLocation(body);
			}
		});
		userItem.getChild("track").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setTrack(Integer.valueOf(body));
			}
		});
		userItem.getChild("followers").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setFollowers(Integer.valueOf(body));
			}
		});
		userItem.getChild("istrack").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setIstrack(Integer.valueOf(body));
			}
		});
		// The big, middle and small children of pic fill the user's three picture fields.
		Element pic = userItem.getChild("pic");
		pic.getChild("big").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setBig(body);
			}
		});
		pic.getChild("middle").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setMiddle(body);
			}
		});
		pic.getChild("small").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				user.setSmall(body);
			}
		});
		// Errors are only printed, as in the sibling parsers.
		try {
			Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Returns null when no mobile root opened. After a parse error it returns whatever was
		// built before the error.
		return weiboUser;
	}
}
