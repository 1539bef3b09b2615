/*
 * Turns an XML reply rooted at <mobile> into a StudentList. The list holds the numeric <ret> code
 * and the <onestudent> entries found under <student>, each with a numeric <uid> and a <name>.
 * parse attaches android.sax listeners to that element tree and runs one SAX pass over the stream.
 * The listeners share the fields studentList, stuArray and student as they go, so one instance
 * carries state from call to call.
 */
package com.priravan.campus.parsers.teacher;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.priravan.campus.parsers.AbstractParser;
import com.priravan.campus.types.teacher.Student;
import com.priravan.campus.types.teacher.StudentList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StudentListParser extends AbstractParser<StudentList> {
	private static final String TAG = "StudentListParser";
	
	private static final String mobile = "mobile";
	private static final String ret = "ret";
	private static final String students = "student";
	private static final String onestudent = "onestudent";
	private static final String uid = "uid";
	private static final String name = "name";
	
	/**
	 * Students of the current <student> element, kept in document order until parse reverses them
	 * at the end.
	 */
	private ArrayList<Student> stuArray;
	Student student;
	private StudentList studentList;

	@Override
	public StudentList parse(InputStream in) {
	
		RootElement  root = new RootElement(mobile);
		root.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Created when the root starts, so the ret and student listeners below always have
				// an object to write to; a list from an earlier parse is dropped.
				studentList = new StudentList();
				// Cleared so the reverse after parsing touches only a list built from this stream.
				stuArray = null;
			}

			@Override
			public void end() {
			}
		});
		//return code
		root.getChild(ret).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				
				// A non-numeric body makes Integer.valueOf throw NumberFormatException, which
				// neither catch block below handles.
				studentList.setReturnCode(Integer.valueOf(body));
			}	
		});
		
		//student级别
		root.getChild(students).setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				// A new list is made for each <student> element; if several appear, the list set
				// by the last one's end is kept.
				stuArray = new ArrayList<Student>();
			}

			@Override
			public void end() {
				studentList.setStuArray(stuArray);

			}
		});
		
		//onestudent
		root.getChild(students).getChild(onestudent).setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				student = new Student();
			}

			@Override
			public void end() {
				// Added at the element's end, after the uid and name listeners have filled it in.
				stuArray.add(student);
			}
		});
		
		//stuid
		root.getChild(students).getChild(onestudent).getChild(uid).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				student.setId(Integer.valueOf(body));
			}	
		});
		
		//name
		root.getChild(students).getChild(onestudent).getChild(name).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				student.setName(body);
			}	
		});
		
		try {
			// Elements outside this tree are ignored. After an IO or SAX error null is returned, as
			// it is when <mobile> never started.
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		// Reverses document order, so entries A, B, C come back as C, B, A.
		if (stuArray != null) {
			Collections.reverse(stuArray);
		}
		return studentList;
	}

}
