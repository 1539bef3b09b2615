/*
 * Turns a UTF-8 XML response rooted at mobile into a WeiBoInfo: a return code and a list of posts
 * from weibolist/item. parse registers one listener per element path on an android.sax
 * RootElement, then runs Xml.parse, which fires the listeners in document order. An item start
 * creates a WeiBo. The text listeners under it fill ids, counts, author, text, head icon URLs,
 * picture URLs and forwarded-post fields, and the item end appends the WeiBo to the list that the
 * weibolist end attaches to the result.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.WeiBoInfo;
import com.priravan.campus.types.WeiBoInfo.WeiBo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WeiBoInfoParser extends AbstractParser<WeiBoInfo> {

	/**
	 * Tag names matched by full path. Here the forwarded-post fields are direct children of item,
	 * not grouped under a nested element.
	 */
	private String mobile = "mobile";
	private String ret = "ret";

	private String weibolist = "weibolist";
	private String item = "item";
	private String weiboid = "weibo_id";
	private String uid = "uid";
	private String content = "content";
	private String ctime = "ctime";
	private String comment = "comment";
	private String uname = "uname";
	private String typedata = "type_data";
	private String thumburl = "thumburl";
	private String thumbmiddleurl = "thumbmiddleurl";
	private String picurl = "picurl";

	private String pic = "pic";
	private String big = "big";
	private String mid = "middle";
	private String small = "small";
	private String favorite = "favorite";
	private String transpond = "transpond";
	private String transpond_id = "transpond_id";
	private String transpond_content = "transpond_content";
	private String transpond_uname = "transpond_uname";

	/**
	 * Parse state written by the listeners during one call and overwritten by the next. weibo is
	 * the post whose item is currently open.
	 */
	private WeiBoInfo weiboinfo;
	private ArrayList<WeiBo> weiboinfolist;
	private WeiBo weibo;

	@Override
	public WeiBoInfo parse(InputStream inputStream) {
		RootElement root = new RootElement(mobile);

		// Created at the root start, before any child ends, so every listener below can
		// dereference weiboinfo.
		root.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				weiboinfo = new WeiBoInfo();
			}

			@Override
			public void end() {
			}
		});

		// Integer.valueOf throws NumberFormatException on empty or non-numeric text, and only
		// IOException and SAXException are caught below. The same holds for weibo_id, comment,
		// transpond and favorite.
		root.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String body) {
						weiboinfo.setRetCode(Integer.valueOf(body));
					}
				});

		// Each weibolist start begins a new list, and its end attaches it. Without a weibolist
		// element, setWeibolist is never called.
		root.getChild(weibolist).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				weiboinfolist = new ArrayList<WeiBo>();
			}

			@Override
			public void end() {
				weiboinfo.setWeibolist(weiboinfolist);

			}
		});

		// For example, two item elements give two WeiBo objects in document order, each filled
		// only by the listeners that fire between its start and end.
		root.getChild(weibolist).getChild(item)
				.setElementListener(new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						weibo = new WeiBo();
					}

					@Override
					public void end() {

						weiboinfolist.add(weibo);

					}
				});

		root.getChild(weibolist).getChild(item).getChild(weiboid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {

						weibo.setWeiboid(Integer.valueOf(body));

					}
				});

		root.getChild(weibolist).getChild(item).getChild(pic).getChild(big)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setHeadicon_big(body);

					}
				});

		root.getChild(weibolist).getChild(item).getChild(pic).getChild(mid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setHeadicon_mid(body);

					}
				});

		root.getChild(weibolist).getChild(item).getChild(pic).getChild(small)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setHeadicon_small(body);

					}
				});

		// uid is kept as text, while weibo_id and the counts are converted to int.
		root.getChild(weibolist).getChild(item).getChild(uid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setUid(body);
						

					}
				});

		root.getChild(weibolist).getChild(item).getChild(content)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setContent(body);

					}
				});

		root.getChild(weibolist).getChild(item).getChild(ctime)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setCtime(body);

					}
				});
		root.getChild(weibolist).getChild(item).getChild(comment)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setComment(Integer.valueOf(body));

					}
				});

		root.getChild(weibolist).getChild(item).getChild(transpond)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibo.setTranspond(Integer.valueOf(body));

			}
		});

		root.getChild(weibolist).getChild(item).getChild(uname)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setUname(body);

					}
				});

		root.getChild(weibolist).getChild(item).getChild(favorite)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibo.setFavorite(Integer.valueOf(body));

			}
		});
		
		// Picture URLs are read only from inside type_data. A thumburl placed directly under item
		// matches no path and is ignored.
		root.getChild(weibolist).getChild(item).getChild(typedata)
		.getChild(thumburl)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setThumburl(body);

					}
				});
		
		root.getChild(weibolist).getChild(item).getChild(typedata)
		.getChild(thumbmiddleurl)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setThumbmiddleurl(body);

					}
				});

		root.getChild(weibolist).getChild(item).getChild(typedata)
				.getChild(picurl)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setPicurl(body);

					}
				});


		root.getChild(weibolist).getChild(item).getChild(transpond_id)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						weibo.setTranspond_id(body);

					}
				});
		root.getChild(weibolist).getChild(item).getChild(transpond_content)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibo.setTranspond_content(body);

			}
		});
		root.getChild(weibolist).getChild(item).getChild(transpond_uname)
		.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				weibo.setTranspond_uname(body);

			}
		});
		// Errors are printed and not rethrown, so a cut-off document still returns whatever had
		// been built.
		try {
			Xml.parse(inputStream, Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (IOException e) {

			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Returns the field as it stands. If the root never started, it still holds an earlier
		// call's object, or null on first use.
		return weiboinfo;
	}

}
