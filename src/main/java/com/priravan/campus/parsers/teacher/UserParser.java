/*
 * Turns an XML reply rooted at <mobile> into a User: the numeric <ret> return code plus the phone,
 * work and realname texts found under <user>. parse attaches android.sax listeners to that tree
 * and runs one SAX pass. The listeners write into the shared user field, which parse then returns.
 */
package com.priravan.campus.parsers.teacher;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.parsers.AbstractParser;
import com.priravan.campus.types.teacher.User;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserParser extends AbstractParser<User> {

	private static final String TAG = "UserParser";
	
	private static final String rootElementName = "mobile";
	private static final String retElementName = "ret";
	private static final String userElementName = "user";
	private static final String phoneElementName = "phone";
	private static final String workElementName = "work";
	private static final String numElementName = "num";
	private static final String realnameElementName = "realname";
	
	/**
	 * Created when <mobile> starts and filled by the listeners; until a new root starts it keeps
	 * its earlier value, which is null on a first parse.
	 */
	User user;
	
	@Override
	public User parse(InputStream in) {
		RootElement root = new RootElement(rootElementName);
		root.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				user = new User();
			}

			@Override
			public void end() {
			}
		});
		
		//return code
		root.getChild(retElementName).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// Integer.valueOf throws NumberFormatException on a non-numeric body, which the
				// catch blocks below don't handle.
				user.setReturnCode(Integer.valueOf(body));
			}	
		});
		
		//phone
		root.getChild(userElementName).getChild(phoneElementName).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				user.setPhone(body);
			}	
		});
		
		//work
		root.getChild(userElementName).getChild(workElementName).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				user.setWork(body);
			}	
		});
		
		// realname
		root.getChild(userElementName).getChild(realnameElementName).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				user.setRealname(body);
			}	
		});
		
		// IO and SAX errors are only printed. The user is still returned, holding whatever fields
		// were read before the failure.
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
				e.printStackTrace();
		} catch (SAXException e) {
				e.printStackTrace();
		}
		
		return user;
	}
}
