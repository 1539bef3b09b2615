package com.priravan.campus.parsers;

import static org.junit.Assert.assertEquals;

import com.priravan.campus.types.DealWeibo;

import org.junit.Test;

/** Answers to weibo actions (publish, comment, relay, collect, delete, follow, picture upload). */
public class WeiboDealParserTest extends ParserCase {
	@Test
	public void uploadAnswerNamesTheStoredPicture() {
		DealWeibo d = new DealWeiBoParser().parse(mobile("<ret>1</ret><des>20240301_a1.jpg</des><id>55</id>"));
		assertEquals(1, d.getRetCode());
		assertEquals("20240301_a1.jpg", d.getDes());
	}
}
