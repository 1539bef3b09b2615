/*
 * Parses a user status reply rooted at mobile into a UserStateList with a return code and a list
 * of UserState entries, each carrying a uid and a status read as integers. Android SAX listeners
 * on a RootElement share the userStateList, userStates and userState fields. The root creates the
 * list object, and the userstatus element opens a fresh ArrayList and attaches it when it closes.
 * Each item opens a UserState that is appended when the item closes.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.UserStateList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserStateParser extends AbstractParser<UserStateList> {

	/**
	 * Element names are matched exactly; listeners fire only at the paths built from them below,
	 * and other elements are ignored.
	 */
	private static final String mobile = "mobile";
	private static final String ret = "ret";
	private static final String userstatusStr = "userstatus";
	private static final String item = "item";
	private static final String uid = "uid";
	private static final String statusStr = "status";

	private UserStateList userStateList;
	private UserStateList.UserState userState;
	private ArrayList<UserStateList.UserState> userStates;

	@Override
	public UserStateList parse(InputStream is) {
		RootElement entry = new RootElement(mobile);
		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				UserStateParser.this.userStateList = new UserStateList();
			}

			@Override
			public void end() {
				
			}
		});
		entry.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						UserStateParser.this.userStateList.setRetCode(Integer
								.parseInt(body));
					}
				});
		entry.getChild(userstatusStr).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				UserStateParser.this.userStates = new ArrayList<UserStateList.UserState>();
			}

			@Override
			public void end() {
				// The list reaches the result only here, so a reply without a userstatus element
				// never calls setUserStates.
				UserStateParser.this.userStateList
						.setUserStates(UserStateParser.this.userStates);
			}
		});
		entry.getChild(userstatusStr).getChild(item).setElementListener(
				new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						UserStateParser.this.userState = new UserStateList.UserState();
					}

					@Override
					public void end() {
						UserStateParser.this.userStates
								.add(UserStateParser.this.userState);
					}
				});
		
		entry.getChild(userstatusStr).getChild(item).getChild(uid).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Integer.parseInt and Integer.valueOf throw NumberFormatException on empty or
				// non-numeric text; it is not caught and leaves parse.
				UserStateParser.this.userState.setUid(Integer.parseInt(body));
			}
		});
		
		entry.getChild(userstatusStr).getChild(item).getChild(statusStr).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				UserStateParser.this.userState.setStatus(Integer.valueOf(body));
			}
		});
		
		try {
			Xml.parse(is, Xml.Encoding.UTF_8,entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		
		// A read or parse error (a root other than mobile too) has returned null above.
		return this.userStateList;
	}

}
