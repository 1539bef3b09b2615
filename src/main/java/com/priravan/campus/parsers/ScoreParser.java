/*
 * Builds a Score from an XML reply rooted at mobile. Android SAX listeners registered on a
 * RootElement fire during Xml.parse: the first creates the Score, others fill the return code and
 * child name, and one ExamCourse is collected per course element inside courses. The listeners
 * share the score, course and courses fields, so each course's type, score and sc_name setters act
 * on the course most recently opened. That course is appended to the list only when it closes.
 * Read or parse failures return null.
 */
package com.priravan.campus.parsers;

import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.priravan.campus.types.Score;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScoreParser extends AbstractParser<Score> {

	private Score score;
	private Score.ExamCourse course;
	private ArrayList<Score.ExamCourse> courses;

	private String rootElementName = "mobile";
	private String childElementName = "child";
	private String retElementName = "ret";
	private String coursesElementName = "courses";
	private String courseElementName = "course";
	private String typeElementName = "type";
	private String scoreElementName = "score";
	private String sc_name = "sc_name";

	@Override
	public Score parse(InputStream is) {
		RootElement entry = new RootElement(this.rootElementName);

		// Setting an empty list at root start means a reply with no courses element still yields a
		// Score whose course list is empty rather than unset.
		entry.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				ScoreParser.this.score = new Score();
				ScoreParser.this.courses = new ArrayList<Score.ExamCourse>();
				ScoreParser.this.score.setCourses(courses);
			}
		});
		entry.getChild(this.retElementName).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Integer.valueOf throws NumberFormatException on empty or non-numeric
						// text; it is not caught below and leaves parse.
						ScoreParser.this.score.setReturnCode(Integer
								.valueOf(body));
					}
				});
		entry.getChild(this.childElementName).setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						ScoreParser.this.score.setChildName(body);
					}
				});
		entry.getChild(this.coursesElementName).setElementListener(
				new ElementListener() {

					@Override
					public void start(Attributes attributes) {
						// Each courses element gets a fresh list, so if two appear, the second
						// one's list replaces the first on the Score when it closes.
						ScoreParser.this.courses = new ArrayList<Score.ExamCourse>();
					}

					@Override
					public void end() {
						ScoreParser.this.score.setCourses(courses);
					}
				});
		entry.getChild(this.coursesElementName)
				.getChild(this.courseElementName).setElementListener(
						new ElementListener() {

							@Override
							public void start(Attributes attributes) {
								ScoreParser.this.course = new Score.ExamCourse();
							}

							@Override
							public void end() {
								// The course is added only at close, after its type, score and
								// sc_name children have run, so the list holds fully read courses
								// in document order.
								ScoreParser.this.courses.add(course);
							}
						});

		entry.getChild(this.coursesElementName).getChild(this.courseElementName)
				.getChild(this.typeElementName).setEndTextElementListener(
						new EndTextElementListener() {

							@Override
							public void end(String body) {
								ScoreParser.this.course.setType(body);
							}
						});
		entry.getChild(this.coursesElementName).getChild(this.courseElementName)
				.getChild(this.scoreElementName).setEndTextElementListener(
						new EndTextElementListener() {

							@Override
							public void end(String body) {
								ScoreParser.this.course.setScore(body);
							}
						});
		entry.getChild(this.coursesElementName).getChild(this.courseElementName)
				.getChild(this.sc_name).setEndTextElementListener(
						new EndTextElementListener() {

							@Override
							public void end(String body) {
								ScoreParser.this.course.setScName(body);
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
		// An IOException or SAXException gives null above; this is null on first use if no root
		// was seen.
		return score;
	}
}
