/*
 * Builds a Checkin from an XML stream with android.sax listeners bound to the path
 * mobile/checkin/item and its s1, s3, s5 and s7 children. The root start creates the Checkin. The
 * checkin element creates the item list and hands it over on end. Each item is created on start
 * and appended on end, so the text callbacks fill the item open at that moment. State lives in
 * fields, so one parser instance must not parse two streams at once.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.Checkin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CheckinParser extends AbstractParser<Checkin> {

	/**
	 * Set only when a mobile root starts; otherwise it is kept from an earlier call, and it is
	 * returned even after a parse error.
	 */
	Checkin checkin;
	Checkin.CheckinItem checkinItem;
	ArrayList<Checkin.CheckinItem> checkinItems;

	private String mobile = "mobile";
	private String ret = "ret";
	private String checkinStr = "checkin";
	private String item = "item";
	private String S3 = "s3";
	private String S7 = "s7";
	private String S5 = "s5";
	private String S1 = "s1";

	@Override
	public Checkin parse(InputStream xml) {
		RootElement entry = new RootElement(mobile);

		entry.setElementListener(new ElementListener() {

			@Override
			public void end() {

			}

			@Override
			public void start(Attributes attributes) {
				checkin = new Checkin();
			}
		});

		entry.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Integer.parseInt throws NumberFormatException on non-numeric text, which
						// is neither of the caught exception types.
						checkin.setRetCode(Integer.parseInt(body));
					}
				});

		entry.getChild(checkinStr).setElementListener(new ElementListener() {

			@Override
			public void end() {
				checkin.setCheckinItems(checkinItems);
			}

			@Override
			public void start(Attributes attributes) {
				checkinItems = new ArrayList<Checkin.CheckinItem>();
			}
		});

		entry.getChild(checkinStr).getChild(item)
				.setElementListener(new ElementListener() {

					@Override
					public void end() {
						checkinItems.add(checkinItem);
					}

					@Override
					public void start(Attributes attributes) {
						checkinItem = new Checkin.CheckinItem();
					}
				});

		entry.getChild(checkinStr).getChild(item).getChild(S3)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						checkinItem.setTime(body);
					}
				});

		entry.getChild(checkinStr).getChild(item).getChild(S7)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						checkinItem.setEvent(body);
					}
				});

		entry.getChild(checkinStr).getChild(item).getChild(S5)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						checkinItem.setAddress(body);
					}
				});

		entry.getChild(checkinStr).getChild(item).getChild(S1)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						checkinItem.setType(body);
					}
				});

		// Parse errors are printed, and the Checkin built up to that point is returned.
		try {
			Xml.parse(xml, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return checkin;
	}

}
