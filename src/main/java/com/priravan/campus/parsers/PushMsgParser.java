/*
 * Parses a UTF-8 push-message reply into a PushMsg. The <mobile> root start creates it, <ret> sets
 * its code, and each <item> under <newmessage> becomes a NewMsg holding the uid and the teacher
 * name. The newmessage listener opens a new list on start and stores it on the result on end. The
 * item listener creates each NewMsg in the newMsg field for the uid and teachername listeners to
 * fill, then appends it.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.PushMsg;
import com.priravan.campus.types.PushMsg.NewMsg;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PushMsgParser implements IParser<PushMsg> {

	private PushMsg pushMsg;

	/**
	 * The NewMsg currently being filled. It holds a meaningful value only between an <item> start
	 * and its end.
	 */
	private NewMsg newMsg;

	private ArrayList<NewMsg> newMsgs;

	private String mobile = "mobile";
	private String ret = "ret";
	private String newmessage = "newmessage";
	private String item = "item";
	private String uid = "uid";
	private String teachername = "teachername";

	@Override
	public PushMsg parse(InputStream in) {
		RootElement entry = new RootElement(mobile);
		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				// The result is created only when the <mobile> root opens. Without it, the parse
				// fails and parse() returns null.
				pushMsg = new PushMsg();
			}

			@Override
			public void end() {

			}
		});

		entry.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Integer.parseInt requires a plain decimal body, e.g. "0". Surrounding
						// spaces are not trimmed, so " 0" is rejected.
						pushMsg.setRetCode(Integer.parseInt(body));
					}
				});

		entry.getChild(newmessage).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				newMsgs = new ArrayList<NewMsg>();
			}

			@Override
			public void end() {
				// Attached only at </newmessage>. A reply without <newmessage> leaves the list at
				// PushMsg's default.
				pushMsg.setNewMsgs(newMsgs);
			}
		});

		entry.getChild(newmessage).getChild(item)
				.setElementListener(new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						newMsg = new NewMsg();
					}

					@Override
					public void end() {
						newMsgs.add(newMsg);
					}
				});

		entry.getChild(newmessage).getChild(item).getChild(uid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The <uid> text is parsed as an integer and stored as the NewMsg id.
						newMsg.setId(Integer.parseInt(body));
					}
				});

		entry.getChild(newmessage).getChild(item).getChild(teachername)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						newMsg.setName(body);
					}
				});
		// A read or parse error is printed and returns null.
		try {
			Xml.parse(in, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		return pushMsg;

	}

}
