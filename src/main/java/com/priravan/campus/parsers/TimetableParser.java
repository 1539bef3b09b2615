/*
 * Reads a timetable reply rooted at mobile into a TimetableContent holding a return code, a child
 * name and a list of WeekDay entries. Listeners registered on an Android SAX RootElement run
 * during Xml.parse: the root creates the content and list, and each day element under timetable
 * creates a WeekDay. The s1 to s8 children write its courseStrs slots 0 to 7, and closing the day
 * appends it. The listeners share the timetableContent, weekDays and weekDay fields, and they log
 * each step and slot text under the TimetableParser tag.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.priravan.campus.types.TimetableContent;
import com.priravan.campus.types.WeekDay;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TimetableParser extends AbstractParser<TimetableContent> {

	private TimetableContent timetableContent;
	private ArrayList<WeekDay> weekDays;
	private WeekDay weekDay;
	int index;
	protected static final String TAG = "TimetableParser";

	private String rootElementName = "mobile";
	private String retElementName = "ret";
	private String childElementName = "child";
	private String timetableElementName = "timetable";
	private String dayElementName = "day";

	@Override
	public TimetableContent parse(InputStream is) {
		RootElement entry = new RootElement(this.rootElementName);
		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				// Each mobile root makes a new content and list; the fields are reassigned rather
				// than cleared, so objects returned earlier are left as they were.
				TimetableParser.this.timetableContent = new TimetableContent();
				TimetableParser.this.weekDays = new ArrayList<WeekDay>();
			}

			@Override
			public void end() {
				// Attaching the list here as well covers a reply with no timetable element, which
				// then ends with the empty list made at root start; the log reports the final day
				// count.
				TimetableParser.this.timetableContent
						.setWeekDays(TimetableParser.this.weekDays);
				Log.i(TAG, "weekdaysize" + TimetableParser.this.weekDays.size());
			}
		});
		entry.getChild(this.retElementName).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Non-numeric or empty ret text throws NumberFormatException, which
						// escapes parse because only IOException and SAXException are caught.
						TimetableParser.this.timetableContent
								.setReturnCode(Integer.valueOf(body));
					}
				});
		entry.getChild(this.childElementName).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						TimetableParser.this.timetableContent
								.setChildName(body);
						Log.i(TAG, body);
					}
				});
		entry.getChild(this.timetableElementName).setElementListener(
				new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						// This replaces the root's list, so a second timetable element discards
						// the days of the first; the root end then attaches whichever list is
						// current.
						TimetableParser.this.weekDays = new ArrayList<WeekDay>();
						Log.i(TAG, "in timetable start");
					}

					@Override
					public void end() {
						TimetableParser.this.timetableContent
								.setWeekDays(TimetableParser.this.weekDays);
						Log.i(TAG, "in timetable end");
					}
				});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).setElementListener(
						new ElementListener() {

							@Override
							public void start(Attributes attributes) {
								TimetableParser.this.weekDay = new WeekDay();
								Log.i(TAG, "in day start;");
							}

							@Override
							public void end() {
								// The day is appended at close, after its s1 to s8 children have
								// written into courseStrs, so days keep document order; slots with
								// no matching child keep whatever WeekDay starts them with.
								TimetableParser.this.weekDays
										.add(TimetableParser.this.weekDay);
								Log.i(TAG, "in day end");
							}
						});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).getChild("s1")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						// The slot index is the s number minus one: s1 goes to courseStrs[0] and
						// s8 to courseStrs[7]. A repeated sN in one day overwrites the earlier
						// text.
						TimetableParser.this.weekDay.courseStrs[0] = body;
						Log.i(TAG, body);
					}
				});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).getChild("s2")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						TimetableParser.this.weekDay.courseStrs[1] = body;
						Log.i(TAG, body);
					}
				});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).getChild("s3")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						TimetableParser.this.weekDay.courseStrs[2] = body;
						Log.i(TAG, body);
					}
				});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).getChild("s4")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						TimetableParser.this.weekDay.courseStrs[3] = body;
						Log.i(TAG, body);
					}
				});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).getChild("s5")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						TimetableParser.this.weekDay.courseStrs[4] = body;
						Log.i(TAG, body);
					}
				});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).getChild("s6")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						TimetableParser.this.weekDay.courseStrs[5] = body;
						Log.i(TAG, body);
					}
				});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).getChild("s7")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						TimetableParser.this.weekDay.courseStrs[6] = body;
						Log.i(TAG, body);
					}
				});
		entry.getChild(this.timetableElementName)
				.getChild(this.dayElementName).getChild("s8")
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						TimetableParser.this.weekDay.courseStrs[7] = body;
						Log.i(TAG, body);
					}
				});
		try {
			Xml.parse(is, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		// A broken or malformed stream returned null above. If no mobile root was opened, this is
		// null on first use, or the previous result on a reused parser.
		return this.timetableContent;
	}
}
