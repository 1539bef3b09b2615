/*
 * Reads a ChildList from an XML stream whose mobile root holds a return code, a child count, a
 * childs list and a user block. android.sax listeners create the ChildList at the root start, a
 * fresh list at childs and a Child per child element. Each closing child is appended to that list.
 * The user block's phone, work and realname go straight onto the ChildList. All objects in
 * progress live in fields shared by the listeners, so calls must not overlap on one instance.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.Child;
import com.priravan.campus.types.ChildList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChildListParser extends AbstractParser<ChildList>{
	/**
	 * The child element currently open; the text listeners for uid, name and schoolname write into
	 * it until its end adds it to childArray.
	 */
	Child child;
	private ChildList childList;
	/**
	 * Created at each childs start and handed to the ChildList when childs ends, so a document
	 * without childs never hands a list over.
	 */
	private ArrayList<Child> childArray;
	private static final String TAG = "ChildListParser";
	private static final String SchoolName = "schoolname";
	private static final String rootElementName = "mobile";
	private static final String retElementName = "ret";
	private static final String childsElementName = "childs"; 
	private static final String childElementName = "child";
	private static final String uidElementName = "uid";
	private static final String nameElementName = "name";
	private static final String userElementName = "user";
	private static final String phoneElementName = "phone";
	private static final String workElementName = "work";
	private static final String realnameElementName = "realname";
	private static final String numElementName = "num";
	
	
	
	@Override
	public ChildList parse(InputStream xml) {
		RootElement entry = new RootElement(rootElementName);
		
		entry.setElementListener(new ElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				childList = new ChildList();
			}
			
			@Override
			public void end() {
				
			}
		});
		
		// create listener for the user return code
		entry.getChild(retElementName).setEndTextElementListener(
				new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						 childList.setReturnCode(Integer.valueOf(body));
					}
				});
		
		// create listener for the number of children
		entry.getChild(numElementName).setEndTextElementListener(
				new EndTextElementListener() {
					
					@Override
					public void end(String body) {
						
						 // The count comes from the num text, not from counting child elements, so
						 // it can differ from childArray's size.
						 childList.setChildNumber(Integer.valueOf(body));
					}
				});
		
		entry.getChild(childsElementName).setElementListener(
				new ElementListener(){

					@Override
					public void end() {
						childList.setChildArray(childArray);
					}

					@Override
					public void start(Attributes attributes) {
						childArray = new ArrayList<Child>();
					}
					
				});
		
		// Matches only child elements directly under childs; a child element anywhere else in the
		// document gets no Child object.
		entry.getChild(childsElementName).getChild(childElementName).setElementListener(
				new ElementListener(){

					@Override
					public void end() {
						childArray.add(child);
					}

					@Override
					public void start(Attributes attributes) {
						child = new Child();
					}
					
				});
		
		entry.getChild(childsElementName).getChild(childElementName).getChild(uidElementName).setEndTextElementListener(
				new EndTextElementListener(){

					@Override
					public void end(String body) {
						// A non-numeric uid makes Integer.valueOf throw NumberFormatException,
						// which the catches below do not cover.
						child.setId(Integer.valueOf(body));
					}
				});
		
		entry.getChild(childsElementName).getChild(childElementName).getChild(nameElementName).setEndTextElementListener(
				new EndTextElementListener(){

					@Override
					public void end(String body) {
						child.setName(body);
					}
				});

		
		entry.getChild(childsElementName).getChild(childElementName).getChild(SchoolName).setEndTextElementListener(
				new EndTextElementListener(){

					@Override
					public void end(String body) {
						child.setSchoolName(body);
					}
				});
		
		// User fields are matched under mobile/user and set on the list itself, not on any Child.
		entry.getChild(userElementName).getChild(phoneElementName).setEndTextElementListener(
				new EndTextElementListener(){

					@Override
					public void end(String body) {
						childList.setParentsPhone(body);
					}
				});
		
		entry.getChild(userElementName).getChild(workElementName).setEndTextElementListener(
				new EndTextElementListener(){

					@Override
					public void end(String body) {
						childList.setParentsWork(body);
					}
				});
		
		entry.getChild(userElementName).getChild(realnameElementName).setEndTextElementListener(
				new EndTextElementListener(){

					@Override
					public void end(String body) {
						childList.setRealName(body);
					}
				});
		
		
		
		// A parse error is printed and gives null, as does a root that never started.
		try {
			Xml.parse(xml, Xml.Encoding.UTF_8, entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}

		return childList;
	}

}
