/*
 * Parses an XML response with android.sax. Listeners are registered on the paths mobile/ret,
 * mobile/commentlist and its item children with their fields, and they fire as Xml.parse streams
 * through the input. Each listener writes into the instance fields: a new WeiBoUnReadComment is
 * made when mobile opens, and a new list when commentlist opens. One UnReadComment is made per
 * item and added to the list when the item closes; the list is attached when commentlist closes.
 * Because the state sits in fields, one parser instance must not parse two streams at the same
 * time.
 */
package com.priravan.campus.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.WeiBoUnReadComment;
import com.priravan.campus.types.WeiBoUnReadComment.UnReadComment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds WeiBoUnReadComment from a mobile document whose commentlist element holds one item per
 * unread comment.
 */
public class WeiBoUnReadCommentParser extends AbstractParser<WeiBoUnReadComment> {

	/**
	 * The result under construction. It stays null until a mobile root element opens.
	 */
	private WeiBoUnReadComment unReadComment;
	private ArrayList<UnReadComment> commentlist;
	private UnReadComment comment;

	@Override
	public WeiBoUnReadComment parse(InputStream inputStream) {
		RootElement root = new RootElement("mobile");
		root.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				unReadComment = new WeiBoUnReadComment();
			}

			@Override
			public void end() {
			}
		});
		root.getChild("ret").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// ret is kept as an integer, and callers compare it with 1 for success and with -1
				// for a lost login.
				unReadComment.setRetCode(Integer.valueOf(body));
			}
		});
		root.getChild("commentlist").setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				commentlist = new ArrayList<UnReadComment>();
			}

			@Override
			public void end() {
				// The list is attached only when commentlist closes. A document without
				// commentlist therefore leaves getCommentlist null, which UnReadCommentListTask
				// treats as having no record.
				unReadComment.setCommentlist(commentlist);
			}
		});
		// Only item elements directly inside commentlist match. getChild returns the commentlist
		// element already registered above, so the item listeners hang under that same node.
		Element item = root.getChild("commentlist").getChild("item");
		item.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				comment = new UnReadComment();
			}

			@Override
			public void end() {
				// Each item is appended in document order when it closes, after its field
				// listeners have filled it.
				commentlist.add(comment);
			}
		});
		// comment_id, uid, weibo_id and reply_comment_id are read as integers. The other fields
		// are kept as text.
		item.getChild("comment_id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setCommentid(Integer.valueOf(body));
			}
		});
		item.getChild("uid").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setUid(Integer.valueOf(body));
			}
		});
		item.getChild("weibo_id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setWeiboid(Integer.valueOf(body));
			}
		});
		item.getChild("reply_comment_id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setReply_comment_id(Integer.valueOf(body));
			}
		});
		item.getChild("reply_content").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setReply_content(body);
			}
		});
		item.getChild("weibo_content").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setWeibo_content(body);
			}
		});
		item.getChild("reply_time").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setReply_time(body);
			}
		});
		item.getChild("uname").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setUname(body);
			}
		});
		// The three avatar sizes come from the big, middle and small children of pic inside each
		// item.
		item.getChild("pic").getChild("big").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setHeadicon_big(body);
			}
		});
		item.getChild("pic").getChild("middle").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setHeadicon_mid(body);
			}
		});
		item.getChild("pic").getChild("small").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				comment.setHeadicon_small(body);
			}
		});
		try {
			// The stream is decoded as UTF-8. IO and SAX errors are only printed.
			Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// After an error this returns whatever was built before it failed, or null if mobile never
		// opened.
		return unReadComment;
	}
}
