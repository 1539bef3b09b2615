/*
 * Parses a UTF-8 XML reply with a <mobile> root into one InSchoolPoint, using android.sax
 * listeners that write into shared fields as elements open and close. Under <position> it reads
 * the school name and picture, the current point from <nowpath>, a hasData flag, and two point
 * lists from <apath> and <ppath>. Each list is built in amItems or pmItems when its element starts
 * and handed to the result when it ends. Meanwhile amItem or pmItem holds the item being filled.
 * All of this state lives in fields, so calls on one instance must not overlap.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.InSchoolPoint;
import com.priravan.campus.types.InSchoolPoint.AmPointItem;
import com.priravan.campus.types.InSchoolPoint.PmPointItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InSchoolPointParser extends AbstractParser<InSchoolPoint> {

	/**
	 * Result of the current parse. It is replaced each time the <mobile> root starts and is what
	 * parse() returns.
	 */
	private InSchoolPoint inschoolpoint;

	private AmPointItem amItem;

	/**
	 * Created fresh at each <apath> start, so a second <apath> gets a new list that replaces the
	 * earlier one on the result when it closes.
	 */
	private ArrayList<AmPointItem> amItems;

	private PmPointItem pmItem;
	
	private ArrayList<PmPointItem> pmItems;
	
	/**
	 * Tag names are matched exactly by local name, so case matters: "schoolName" matches but
	 * "schoolname" would not.
	 */
	private String mobile = "mobile";
	private String ret = "ret";
	private String position = "position";
	private String schoolname = "schoolName";
	private String schoolPic = "schoolPic";
	private String schoolposition = "schoolPosition";
	private String pointx = "x";
	private String pointy = "y";
	private String hasdata = "hasData";
	private String apath = "apath";
	private String ppath = "ppath";
	private String item = "item";
	private String nowPoint = "nowpath";

	@Override
	public InSchoolPoint parse(InputStream in) {
		RootElement entry = new RootElement(mobile);

		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				// A new result is created only when the <mobile> root starts. If the root never
				// starts, the parse fails and parse() returns null.
				inschoolpoint = new InSchoolPoint();
			}

			@Override
			public void end() {

			}

		});

		// The <ret> text must be a decimal integer for Integer.valueOf, e.g. "0".
		entry.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						inschoolpoint.setRetCode(Integer.valueOf(body));
					}
				});
		entry.getChild(position).setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {

			}

			@Override
			public void end() {

			}
		});
		
		entry.getChild(position).getChild(schoolname).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				inschoolpoint.setSchoolname(body);
			}
		});
		
		entry.getChild(position).getChild(schoolPic).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				inschoolpoint.setSchoolPic(body);
			}
		});
		entry.getChild(position).getChild(schoolposition).setElementListener(new ElementListener(){

			@Override
			public void start(Attributes attributes) {
				
			}

			@Override
			public void end() {
				
			}
		});
		
		// <nowpath> items write straight to the result rather than to a list, so with several
		// <item> elements the last x and y win. For example, items (1,2) then (3,4) leave nowpathx
		// "3" and nowpathy "4".
		entry.getChild(position).getChild(nowPoint).getChild(item).getChild(pointx).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				inschoolpoint.setNowpathx(body);				
			}
			
		});
		
		entry.getChild(position).getChild(nowPoint).getChild(item).getChild(pointy).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				inschoolpoint.setNowpathy(body);	
			}
			
		});
		
		// This is the first of three hasData sources, applied in document order. <nowpath> and
		// <apath> overwrite the value unconditionally, and <ppath> writes only while it is still
		// 0.
		entry.getChild(position).getChild(nowPoint).getChild(hasdata).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				inschoolpoint.setHasData(Integer.valueOf(body));
			}
			
		});
		
		// The list reaches the result only at </apath>, so items seen before the end are held in
		// amItems alone.
		entry.getChild(position).getChild(apath).setElementListener(new ElementListener(){

			@Override
			public void start(Attributes attributes) {
				amItems = new ArrayList<AmPointItem>();	
			}

			@Override
			public void end() {				
				inschoolpoint.setAmItems(amItems);
			}
			
		});
		
		entry.getChild(position).getChild(ppath).setElementListener(new ElementListener(){

			@Override
			public void start(Attributes attributes) {
				pmItems = new ArrayList<PmPointItem>();
			}

			@Override
			public void end() {				
				inschoolpoint.setPmItems(pmItems);
			}
			
		});
		// Each <item> gets a new AmPointItem in the shared amItem field. The x and y listeners
		// below fill that object, and end() appends it to the list opened by the enclosing
		// <apath>.
		entry.getChild(position).getChild(apath).getChild(item).setElementListener(new ElementListener(){

			@Override
			public void start(Attributes attributes) {
				amItem = new AmPointItem();			
			}

			@Override
			public void end() {
				amItems.add(amItem);				
			}
			
		});
		
		entry.getChild(position).getChild(ppath).getChild(item).setElementListener(new ElementListener(){

			@Override
			public void start(Attributes attributes) {
				pmItem = new PmPointItem();				
			}

			@Override
			public void end() {
				pmItems.add(pmItem);			
			}
			
		});
		// Overwrites any hasData taken from <nowpath>, whatever its value.
		entry.getChild(position).getChild(apath).getChild(hasdata).setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {

						inschoolpoint.setHasData(Integer.valueOf(body));

					}

				});

	
		// The coordinates are kept as the raw element text and not parsed into numbers.
		entry.getChild(position).getChild(apath).getChild(item).getChild(pointx).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				
				amItem.setPointX(body);
			}
			
		});
		
		entry.getChild(position).getChild(apath).getChild(item).getChild(pointy).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				
				amItem.setPointY(body);
			}
			
		});
		
		// Only a hasData of 0 is replaced, so a nonzero value from <nowpath> or <apath> stays. For
		// example, apath 0 then ppath 1 gives 1, while apath 1 then ppath 0 keeps 1.
		entry.getChild(position).getChild(ppath).getChild(hasdata).setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {

						if (inschoolpoint.getHasData() == 0) {
							inschoolpoint.setHasData(Integer.valueOf(body));
						}
					}

				});
	
		entry.getChild(position).getChild(ppath).getChild(item).getChild(pointx).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				
				pmItem.setPointX(body);
			}
			
		});
		
		entry.getChild(position).getChild(ppath).getChild(item).getChild(pointy).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				
				pmItem.setPointY(body);
			}
			
		});
		// I/O and XML errors are printed and give null, so the caller sees the failure.
		try {
			// Every listener above runs synchronously inside this call, in document order, so the
			// fields are complete once it returns.
			Xml.parse(in, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {

			e.printStackTrace();
			return null;
		} catch (SAXException e) {

			e.printStackTrace();
			return null;
		}
		// Parts absent from the XML leave the matching InSchoolPoint fields at their defaults.
		return inschoolpoint;
	}

}
