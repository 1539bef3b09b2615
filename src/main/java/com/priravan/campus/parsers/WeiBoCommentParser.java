/*
 * Turns a UTF-8 XML response rooted at mobile into one WeiBoComment: a return code, the fields of
 * a single post under checkWeibo, and a two-level list of comments under checkWeibo/reply, where
 * each comment carries its own nested list of replies. parse first registers one listener per
 * element path on an android.sax RootElement and only then runs Xml.parse, which fires them in
 * document order. The listeners share the instance fields below. An element's start creates the
 * object, its child text listeners fill it, and its end hands it to the enclosing list or object.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.WeiBoComment;
import com.priravan.campus.types.WeiBoComment.Comment;
import com.priravan.campus.types.WeiBoComment.Reply;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WeiBoCommentParser extends AbstractParser<WeiBoComment> {

	/**
	 * Tag names matched by the path listeners. The same name, such as uname, content, reply or
	 * item, is bound at several depths, and each depth goes to a different setter.
	 */
	private String mobile = "mobile";
	private String ret = "ret";
	private String checkWeibo = "checkWeibo";
	private String sendtime = "sendtime";
	private String typedata = "type_data";
	private String thumburl = "thumburl";
	private String thumbmiddleurl = "thumbmiddleurl";
	private String picurl = "picurl";

	private String pic = "pic";
	private String big = "big";
	private String mid = "middle";
	private String small = "small";

	private String transpond = "transpond_count";
	private String comment_count = "comemnt_count";
	private String transpond_id = "transpond_id";
	/**
	 * This field holds the tag name original_content, which is read only under
	 * checkWeibo/original.
	 */
	private String transpond_content = "original_content";
	private String original = "original";

	private String reply = "reply";
	private String item = "item";

	private String comment_id = "comment_id";
	private String uid = "uid";
	private String reply_uid = "reply_uid";
	private String content = "content";
	private String replytime = "replytime";

	private String uname = "uname";

	/**
	 * Parse state written by the listeners. weibocommtent lives for the whole document,
	 * commentlist and comment belong to the outer reply and item being read, and replylist and
	 * replybean belong to the nested ones. Each parse call overwrites them.
	 */
	private WeiBoComment weibocommtent;
	private ArrayList<Comment> commentlist;
	private Comment comment;
	private ArrayList<Reply> replylist;
	private Reply replybean;

	@Override
	public WeiBoComment parse(InputStream inputStream) {
		// Listeners registered on root match only under a root element named mobile.
		RootElement root = new RootElement(mobile);

		// The result object is created at the root start, before any child element ends, so every
		// text listener below can dereference weibocommtent.
		root.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				weibocommtent = new WeiBoComment();
			}

			@Override
			public void end() {
			}
		});

		// Integer.valueOf throws NumberFormatException on empty or non-numeric text, and only
		// IOException and SAXException are caught below, so such a body leaves parse by exception.
		// The same holds for every numeric field in this method.
		root.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						weibocommtent.setRetCode(Integer.valueOf(body));
					}
				});

		root.getChild(checkWeibo).getChild(content)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibocommtent.setContent(body);

					}
				});

		root.getChild(checkWeibo).getChild(sendtime)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibocommtent.setCtime(body);

					}
				});

		root.getChild(checkWeibo).getChild(uname)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibocommtent.setUname(body);

					}
				});
		
		root.getChild(checkWeibo).getChild(uid)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibocommtent.setUid(Integer.valueOf(body));;

			}
		});
		
		root.getChild(checkWeibo).getChild(transpond)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibocommtent.setTranspond(Integer.valueOf(body));;

			}
		});
		root.getChild(checkWeibo).getChild(comment_count)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibocommtent.setComment(Integer.valueOf(body));;

			}
		});
		root.getChild(checkWeibo).getChild(transpond_id)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibocommtent.setTranspond_id(body);;

			}
		});
		// android.sax matches the full path, so uname under checkWeibo/original goes to
		// setTranspond_uname, while uname directly under checkWeibo went to setUname.
		root.getChild(checkWeibo).getChild(original).getChild(uname)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibocommtent.setTranspond_uname(body);;

			}
		});
		
		root.getChild(checkWeibo).getChild(original).getChild(transpond_content)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibocommtent.setTranspond_content(body);;

			}
		});

		root.getChild(checkWeibo).getChild(typedata).getChild(thumburl)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibocommtent.setThumburl(body);

					}
				});
		
		root.getChild(checkWeibo).getChild(typedata).getChild(thumbmiddleurl)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibocommtent.setThumbmiddleurl(body);

			}
		});

		root.getChild(checkWeibo).getChild(typedata).getChild(picurl)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibocommtent.setPicurl(body);

					}
				});

		// The three head icon sizes are read from pic under checkWeibo. The pic elements inside
		// reply items are not matched here.
		root.getChild(checkWeibo).getChild(pic).getChild(big)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibocommtent.setHeadicon_big(body);

					}
				});

		root.getChild(checkWeibo).getChild(pic).getChild(mid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibocommtent.setHeadicon_mid(body);

					}
				});

		root.getChild(checkWeibo).getChild(pic).getChild(small)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibocommtent.setHeadicon_small(body);

					}
				});

		// Each checkWeibo/reply start begins a fresh list, and its end passes that list to
		// setCommentlist. If no reply element appears, setCommentlist is never called.
		root.getChild(checkWeibo).getChild(reply).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				commentlist = new ArrayList<Comment>();
			}

			@Override
			public void end() {
				weibocommtent.setCommentlist(commentlist);
				
			}
		});

		// Each outer item creates a Comment at its start and appends it at its end, so the list
		// keeps document order. For example, three item elements give a list of size three, with
		// the first item at index 0.
		root.getChild(checkWeibo).getChild(reply).getChild(item).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				comment = new Comment();
			}

			@Override
			public void end() {

				commentlist.add(comment);
			
			}
		});

		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(comment_id)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						comment.setCommentid(Integer.valueOf(body));

					}
				});

		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(uid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						comment.setUid(Integer.valueOf(body));

					}
				});

		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(reply_uid)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				comment.setReplyuid(Integer.valueOf(body));

			}
		});

		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(content)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						comment.setContent(body);

					}
				});

		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(replytime)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						comment.setReplytime(body);

					}
				});

		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(uname)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						comment.setUname(body);

					}
				});
		// The inner reply reuses the outer tag name one level down. Its end fires before the
		// enclosing item ends, so comment still refers to that item and receives its own reply
		// list.
		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(reply).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				replylist = new ArrayList<Reply>();
			}

			@Override
			public void end() {
				comment.setReplylist(replylist);
			
			}
		});

		// Inner items become Reply objects. Their uid, content, replytime and uname paths differ
		// from the outer item's, so a reply's fields never overwrite the enclosing comment's.
		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(reply).getChild(item).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				replybean = new Reply();
			}

			@Override
			public void end() {

				replylist.add(replybean);
			
			}
		});
		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(reply).getChild(item).getChild(uid)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				replybean.setUid(Integer.valueOf(body));

			}
		});
		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(reply).getChild(item).getChild(content)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				replybean.setContent(body);

			}
		});
		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(reply).getChild(item).getChild(replytime)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				replybean.setReplytime(body);

			}
		});
		root.getChild(checkWeibo).getChild(reply).getChild(item).getChild(reply).getChild(item).getChild(uname)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				replybean.setUname(body);

			}
		});
		// Read and SAX errors are printed and give null, so a cut-off document is not taken for a
		// whole one.
		try {
			// Every listener above is registered before this call. Xml.parse reads the whole
			// stream and drives the handler before it returns, so all setters have run by the next
			// line.
			Xml.parse(inputStream, Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		// Reached only when the parse finished with no read or SAX error.
		return weibocommtent;
	}

}
