/*
 * Runs the school-data parsers over UTF-8 XML answers built by mobile() and checks how each tag
 * maps onto a field. Numbered item tags (s1, s2, and so on) map to different meanings in each
 * answer. Some numeric tags become ints or longs and others stay strings. Missing parts are read
 * back differently per type: an empty list, null slots, or a count taken from several paths.
 */
package com.priravan.campus.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.priravan.campus.types.Checkin;
import com.priravan.campus.types.CourseWareList;
import com.priravan.campus.types.ExamInfo;
import com.priravan.campus.types.ExamTypeAndCourse;
import com.priravan.campus.types.InSchoolPoint;
import com.priravan.campus.types.Notification;
import com.priravan.campus.types.NotificationList;
import com.priravan.campus.types.SchoolPic;
import com.priravan.campus.types.Score;
import com.priravan.campus.types.TimetableContent;

import org.junit.Test;

/** Scores and exam types, timetable, exam info, attendance, courseware, notifications, map positions. */
public class SchoolParsersTest extends ParserCase {
	@Test
	public void scoresOfAChild() {
		// Courses keep their order, and the score stays the string "88" rather than a number.
		Score s = new ScoreParser().parse(mobile("<ret>1</ret><child>张小明</child><courses>"
				+ "<course><type>期中考试</type><score>95</score><sc_name>语文</sc_name></course>"
				+ "<course><type>期中考试</type><score>88</score><sc_name>数学</sc_name></course></courses>"));
		assertEquals(1, s.getReturnCode());
		assertEquals(2, s.getCourses().size());
		Score.ExamCourse c = s.getCourses().get(1);
		assertEquals("数学", c.getScName());
		assertEquals("88", c.getScore());
		assertEquals("期中考试", c.getType());
	}

	@Test
	public void noCoursesGiveAnEmptyListNotNull() {
		Score s = new ScoreParser().parse(mobile("<ret>0</ret>"));
		assertEquals(0, s.getReturnCode());
		// Unlike the child list, an answer without courses gives an empty list, so callers can
		// iterate without a null check.
		assertTrue(s.getCourses().isEmpty());
	}

	@Test
	public void examTypes() {
		// Each item's s2 becomes the exam type's name, read back through getName.
		ExamTypeAndCourse t = new ExamTypeAndCourseParser().parse(mobile("<ret>1</ret><score>"
				+ "<item><s1>1</s1><s2>期中考试</s2></item><item><s1>2</s1><s2>期末考试</s2></item></score>"));
		assertEquals(1, t.getRetCode());
		assertEquals(2, t.getItemlist().size());
		assertEquals("期末考试", t.getItemlist().get(1).getName());
	}

	@Test
	public void timetableDaysKeepTheirSlots() {
		// Slot tags s1 to s8 go to courseStrs 0 to 7; a day that sends only s1 leaves the other
		// slots null, so index 4 (s5) is null.
		TimetableContent t = new TimetableParser().parse(mobile("<ret>1</ret><child>张小明</child><timetable>"
				+ "<day><s1>语文</s1><s2>数学</s2><s3>英语</s3><s4>体育</s4><s5>音乐</s5><s6>美术</s6><s7>科学</s7><s8>班会</s8></day>"
				+ "<day><s1>数学</s1></day></timetable>"));
		assertEquals(1, t.getReturnCode());
		assertEquals(2, t.getWeekDays().size());
		assertEquals("语文", t.getWeekDays().get(0).courseStrs[0]);
		assertEquals("班会", t.getWeekDays().get(0).courseStrs[7]);
		assertEquals("数学", t.getWeekDays().get(1).courseStrs[0]);
		assertNull(t.getWeekDays().get(1).courseStrs[4]);
	}

	@Test
	public void examInfoItem() {
		// In exam items s2 is the name, s3 the time, s4 the course, s5 the room, s6 the monitor
		// and s7 the type.
		ExamInfo e = new ExamInfoParser().parse(mobile("<ret>1</ret><noteList><item><s2>期末考试</s2>"
				+ "<s3>2024-01-10 09:00</s3><s4>语文</s4><s5>301教室</s5><s6>王老师</s6><s7>笔试</s7></item></noteList>"));
		assertEquals(1, e.getRetCode());
		ExamInfo.ExamItem i = e.getExamItems().get(0);
		assertEquals("期末考试", i.getName());
		assertEquals("2024-01-10 09:00", i.getTime());
		assertEquals("语文", i.getCourse());
		assertEquals("301教室", i.getAddress());
		assertEquals("王老师", i.getMonitor());
		assertEquals("笔试", i.getType());
	}

	@Test
	public void attendanceItem() {
		// In attendance items s1 is the type, s3 the time, s5 the place and s7 the event, kept as
		// the string "1".
		Checkin c = new CheckinParser().parse(mobile("<ret>1</ret><checkin><item><s1>刷卡</s1>"
				+ "<s3>2024-03-01 07:45:10</s3><s5>东门</s5><s7>1</s7></item></checkin>"));
		assertEquals(1, c.getRetCode());
		Checkin.CheckinItem i = c.getCheckinItems().get(0);
		assertEquals("刷卡", i.getType());
		assertEquals("2024-03-01 07:45:10", i.getTime());
		assertEquals("东门", i.getAddress());
		assertEquals("1", i.getEvent());
	}

	@Test
	public void coursewareItem() {
		// Courseware tags are upper case (S5 to S9); size and upload time become longs, the latter
		// a millisecond count.
		CourseWareList l = new CourseWareParser().parse(mobile("<ret>1</ret><coursewarelist><item><S5>第一课</S5>"
				+ "<S6>http://campus.example/cw/1.doc</S6><S7>doc</S7><S8>20480</S8><S9>1700000000000</S9></item></coursewarelist>"));
		assertEquals(1, l.getRetCode());
		CourseWareList.CourseWare c = l.getCourseWares().get(0);
		assertEquals("第一课", c.getName());
		assertEquals("http://campus.example/cw/1.doc", c.getDownloadUrl());
		assertEquals("doc", c.getSuffix());
		assertEquals(20480L, c.getSize());
		assertEquals(1700000000000L, c.getUploadTimeMills());
	}

	@Test
	public void notificationList() {
		// Items are li elements under ul, and each id becomes an int.
		NotificationList l = new NotificationListParser().parse(mobile("<ret>1</ret><ul>"
				+ "<li><id>7</id><title>放假通知</title><time>2024-09-30</time></li>"
				+ "<li><id>8</id><title>家长会</title><time>2024-10-08</time></li></ul>"));
		assertEquals(1, l.getReturnCode());
		assertEquals(2, l.getNotifications().size());
		Notification n = l.getNotifications().get(1);
		assertEquals(8, n.getId());
		assertEquals("家长会", n.getTitle());
		assertEquals("2024-10-08", n.getTime());
	}

	@Test
	public void notificationContentKeepsItsMarkupAndLineBreaks() {
		// The content comes back with its CDATA markers and newline exactly as sent, so the markup
		// is kept as text for display.
		Notification n = new NotificationParser().parse(mobile("<ret>1</ret><title>放假通知</title><time>2024-09-30</time>"
				+ "<con><![CDATA[<p>国庆放假</p>\n<p>七天</p>]]></con>"));
		assertEquals(1, n.getReturnCode());
		assertEquals("放假通知", n.getTitle());
		assertEquals("<![CDATA[<p>国庆放假</p>\n<p>七天</p>]]>", n.getContent());
	}

	@Test
	public void currentPositionInSchool() {
		// The current position comes from nowpath: hasData as an int and the item's x and y as
		// strings.
		InSchoolPoint p = new InSchoolPointParser().parse(mobile("<ret>1</ret><position><schoolName>实验小学</schoolName>"
				+ "<nowpath><hasData>1</hasData><item><x>120</x><y>200</y></item></nowpath></position>"));
		assertEquals(1, p.getRetCode());
		assertEquals(1, p.getHasData());
		assertEquals("120", p.getNowpathx());
		assertEquals("200", p.getNowpathy());
	}

	@Test
	public void pathsCountAsDataWhenOnlyTheAfternoonHasSome() {
		// hasData is 1 when any path has data: the morning path says 0 and the afternoon path 1,
		// so the result is 1. The morning list is then empty, not null, and afternoon points keep
		// their order.
		InSchoolPoint p = new InSchoolPointParser().parse(mobile("<ret>1</ret><position>"
				+ "<apath><hasData>0</hasData></apath><ppath><hasData>1</hasData>"
				+ "<item><x>10</x><y>20</y></item><item><x>30</x><y>40</y></item></ppath></position>"));
		assertEquals(1, p.getHasData());
		assertTrue(p.getAmItems().isEmpty());
		assertEquals(2, p.getPmItems().size());
		assertEquals("30", p.getPmItems().get(1).getPointX());
		assertEquals("40", p.getPmItems().get(1).getPointY());
	}

	@Test
	public void schoolPicture() {
		// Both values come from the position block, with the picture address passed through as
		// sent.
		SchoolPic s = new SchoolPicParser().parse(mobile("<ret>1</ret><position><schoolName>实验小学</schoolName>"
				+ "<schoolPic>campus.example/pic/map.png</schoolPic></position>"));
		assertEquals(1, s.getRetCode());
		assertEquals("实验小学", s.getSchoolname());
		assertEquals("campus.example/pic/map.png", s.getSchoolPic());
	}
}
