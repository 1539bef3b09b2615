/*
 * Parses a collected-posts reply rooted at mobile into a WeiBoInfo holding a return code and a
 * list of WeiBo records. Listeners registered on an Android SAX RootElement run during Xml.parse:
 * the root creates the WeiBoInfo, and collectList opens a new list and attaches it when it closes.
 * Each item opens a WeiBo that its child elements fill and that is appended when the item closes.
 * The weiboinfo, weiboinfolist and weibo fields carry this state between listeners and persist
 * across calls. Read and parse errors are printed and swallowed, so a partly filled result can
 * come back.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.WeiBoInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class WeiBoCollectParser extends AbstractParser<WeiBoInfo> {

	/**
	 * This is the current result, replaced only by a new mobile root; if a reused parser gets
	 * input lacking that root, the previous result is returned.
	 */
	private WeiBoInfo weiboinfo;
	private ArrayList<WeiBoInfo.WeiBo> weiboinfolist;
	private WeiBoInfo.WeiBo weibo;

	/**
	 * Element names are matched exactly; each listener below is tied to one fixed path of these
	 * names, so the same name elsewhere in the document is ignored.
	 */
	private String mobile="mobile";
	private String ret="ret";
	private String collectList="collectList";
	private String item="item";
	private String uid="uid";
	private String content="content";
	private String sendtime="sendtime";
	private String uname="uname";
	private String pic="pic";
	private String big="big";
	private String mid="middle";
	private String small="small";
	private String weiboid="weibo_id";
	private String typedata="type_data";
	private String thumburl="thumburl";
	private String thumbmiddleurl="thumbmiddleurl";
	private String picurl="picurl";
	private String comment="comment";
	private String transpond="transpond";
	private String transpond_id="transpond_id";
	private String transpond_content="transpond_content";
	private String transpond_uname="transpond_uname";
	
	@Override
	public WeiBoInfo parse(InputStream is) {
		RootElement entry = new RootElement(this.mobile);
		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				WeiBoCollectParser.this.weiboinfo = new WeiBoInfo();
			}

			@Override
			public void end() {

			}
		});
		entry.getChild(this.ret).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weiboinfo.setRetCode(Integer
								.valueOf(body));
					}
				});
		// The list is attached only when collectList closes, so a reply without collectList never
		// calls setWeibolist, and a reply with two keeps only the second list.
		entry.getChild(this.collectList).setElementListener(
				new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						WeiBoCollectParser.this.weiboinfolist = new ArrayList<WeiBoInfo.WeiBo>();
					}

					@Override
					public void end() {
						WeiBoCollectParser.this.weiboinfo
								.setWeibolist(WeiBoCollectParser.this.weiboinfolist);
					}
				});
		entry.getChild(this.collectList).getChild(this.item)
				.setElementListener(new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						WeiBoCollectParser.this.weibo = new WeiBoInfo.WeiBo();
					}
					
					@Override
					public void end() {
						// The record is added at close, after every child listener for this item
						// has run, so records keep document order and each holds only its own
						// item's fields.
						WeiBoCollectParser.this.weiboinfolist.add(weibo);
					}
				});
		entry.getChild(this.collectList).getChild(this.item).getChild(this.weiboid).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Integer.valueOf throws NumberFormatException on empty or non-numeric text;
				// unlike IOException and SAXException, it is not caught and leaves parse.
				WeiBoCollectParser.this.weibo.setWeiboid(Integer.valueOf(body));
			}
		});

		// Only a pic element directly inside item is matched; its big, middle and small children
		// fill the big, mid and small head icon fields.
		entry.getChild(this.collectList).getChild(this.item)
				.getChild(this.pic).getChild(this.big)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo.setHeadicon_big(body);
					}
				});
		entry.getChild(this.collectList).getChild(this.item)
				.getChild(this.pic).getChild(this.mid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo.setHeadicon_mid(body);
					}
				});
		entry.getChild(this.collectList).getChild(this.item)
				.getChild(this.pic).getChild(this.small)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo.setHeadicon_small(body);
					}
				});
		entry.getChild(this.collectList).getChild(this.item)
				.getChild(this.uid).setEndTextElementListener(
						new EndTextElementListener() {

							@Override
							public void end(String body) {
								WeiBoCollectParser.this.weibo
										.setUid(body);
							}
						});
		entry.getChild(this.collectList).getChild(this.item)
				.getChild(this.content).setEndTextElementListener(
						new EndTextElementListener() {

							@Override
							public void end(String body) {
								WeiBoCollectParser.this.weibo
										.setContent(body);
							}
						});

		// The sendtime element text is stored through setCtime as the raw string.
		entry.getChild(this.collectList).getChild(this.item)
				.getChild(this.sendtime).setEndTextElementListener(
						new EndTextElementListener() {

							@Override
							public void end(String body) {
								WeiBoCollectParser.this.weibo
										.setCtime(body);
							}
						});
		entry.getChild(this.collectList).getChild(this.item)
				.getChild(this.uname).setEndTextElementListener(
						new EndTextElementListener() {

							@Override
							public void end(String body) {
								WeiBoCollectParser.this.weibo
										.setUname(body);
							}
						});

		// The three URLs are read only from children of type_data within the item; a thumburl or
		// picurl placed directly under item is ignored.
		entry.getChild(this.collectList).getChild(this.item)
		.getChild(this.typedata).getChild(this.thumburl).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo
								.setThumburl(body);
					}
				});
		entry.getChild(this.collectList).getChild(this.item)
		.getChild(this.typedata).getChild(this.thumbmiddleurl).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo
								.setThumbmiddleurl(body);
					}
				});
		entry.getChild(this.collectList).getChild(this.item)
		.getChild(this.typedata).getChild(this.picurl).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo
								.setPicurl(body);
					}
				});
		
		entry.getChild(this.collectList).getChild(this.item)
		.getChild(this.comment).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The comment and transpond counts are parsed to integers like weibo_id,
						// with the same uncaught NumberFormatException on non-numeric text.
						WeiBoCollectParser.this.weibo
								.setComment(Integer.valueOf(body));
					}
				});
		
		entry.getChild(this.collectList).getChild(this.item)
		.getChild(this.transpond).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo
								.setTranspond(Integer.valueOf(body));
					}
				});
		
		
		// The transpond_id, transpond_content and transpond_uname texts are stored as strings, so
		// this id is not checked as numeric, unlike weibo_id.
		entry.getChild(this.collectList).getChild(this.item)
		.getChild(this.transpond_id).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo
								.setTranspond_id(body);
					}
				});

		entry.getChild(this.collectList).getChild(this.item)
		.getChild(this.transpond_content).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo
								.setTranspond_content(body);
					}
				});

		entry.getChild(this.collectList).getChild(this.item)
		.getChild(this.transpond_uname).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						WeiBoCollectParser.this.weibo
								.setTranspond_uname(body);
					}
				});
		
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// This is null only if no mobile root opened on the first call; otherwise it is the result
		// built so far, even after a caught error.
		return this.weiboinfo;
	}
}
