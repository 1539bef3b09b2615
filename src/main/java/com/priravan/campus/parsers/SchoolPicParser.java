/*
 * Turns a UTF-8 XML reply whose root is mobile into one SchoolPic. It registers Android SAX
 * listeners on a RootElement and then runs Xml.parse over the stream. The root's start creates the
 * object, and listeners on ret and on the schoolName and schoolPic children of position fill it in
 * as each element closes. Read and parse errors are printed and swallowed, so the caller gets
 * whatever was built before the failure.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.types.SchoolPic;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SchoolPicParser extends AbstractParser<SchoolPic>{

	/**
	 * Shared by every listener and replaced only when a mobile root opens, so a reused parser
	 * keeps the last call's result if new input never opens one.
	 */
	private SchoolPic schoolpic;
	
	private String mobile="mobile";
	private String ret="ret";
	private String position="position";
	private String schoolname="schoolName";
	private String schoolPic="schoolPic";
	
	@Override
	public SchoolPic parse(InputStream is) {
		RootElement entry=new RootElement(this.mobile);
		entry.setElementListener(new ElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				SchoolPicParser.this.schoolpic=new SchoolPic();
			}
			
			@Override
			public void end() {
				
			}
		});
		entry.getChild(this.ret).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				// Non-numeric text, including an empty ret, throws NumberFormatException, which
				// the catches below do not handle.
				SchoolPicParser.this.schoolpic.setRetCode(Integer.valueOf(body));
			}
		});
		entry.getChild(this.position).setElementListener(new ElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				
			}
			
			@Override
			public void end() {
				
			}
		});
		entry.getChild(this.position).getChild(this.schoolname).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				SchoolPicParser.this.schoolpic.setSchoolname(body);
			}
		});
		entry.getChild(this.position).getChild(this.schoolPic).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				SchoolPicParser.this.schoolpic.setSchoolPic(body);
			}
		});
		try {
			Xml.parse(is, Xml.Encoding.UTF_8,entry.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return this.schoolpic;
	}

}
