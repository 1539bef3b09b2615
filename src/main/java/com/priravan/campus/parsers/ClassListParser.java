/*
 * Builds a ClassList from an XML stream: the mobile root creates it, ret is stored as text, and
 * the class element opens an item list. Each onclass inside fills a ClassListItem from classid,
 * classname and grade. After parsing, the item list is reversed. Working objects are fields shared
 * by the listeners and kept between calls.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.ClassList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ClassListParser extends AbstractParser<ClassList> {

	ClassList classList;
	ClassList.ClassListItem classListItem;
	ArrayList<ClassList.ClassListItem> ClassListItems;

	private String mobile = "mobile";
	private String ret = "ret";
	private String Class = "class";
	private String onclass = "onclass";
	private String classid = "classid";
	private String classname = "classname";
	private String grade = "grade";

	@Override
	public ClassList parse(InputStream xml) {
		RootElement entry = new RootElement(mobile);

		entry.setElementListener(new ElementListener() {

			@Override
			public void start(Attributes attributes) {
				classList = new ClassList();
			}

			@Override
			public void end() {
			}
		});

		entry.getChild(ret).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Unlike the return codes in the checkin and child parsers, ret is stored
						// as raw text with no numeric parsing.
						classList.setCode(body);
					}
				});

		// create listener for the class element
		entry.getChild(Class).setElementListener(new ElementListener() {

			@Override
			public void end() {
				classList.setClassListItems(ClassListItems);
			}

			@Override
			public void start(Attributes attributes) {
				ClassListItems = new ArrayList<ClassList.ClassListItem>();
			}
		});

		// Each onclass start makes a new item and its end appends it, so classid, classname and
		// grade land on the item currently open.
		entry.getChild(Class).getChild(onclass)
				.setElementListener(new ElementListener() {

					@Override
					public void end() {
						ClassListItems.add(classListItem);
					}

					@Override
					public void start(Attributes attributes) {
						classListItem = new ClassList.ClassListItem();
					}
				});

		entry.getChild(Class).getChild(onclass).getChild(classid)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						classListItem.setclassid(body);
					}
				});
		entry.getChild(Class).getChild(onclass).getChild(classname)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						classListItem.setclassname(body);
					}
				});
		entry.getChild(Class).getChild(onclass).getChild(grade)
				.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						classListItem.setgrade(body);
					}
				});

		// Parse errors are printed and parsing stops; whatever was built by then is still reversed
		// and returned.
		try {
			Xml.parse(xml, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Reverses in place, so onclass elements read as A, B, C end up as C, B, A; the null check
		// covers a parser that has never seen a class element.
		if (ClassListItems != null) {
			Collections.reverse(ClassListItems);
		}
		return classList;
	}

}
