package com.priravan.campus.parsers;

import static org.junit.Assert.assertEquals;

import com.priravan.campus.utils.ParserUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The friend list's JSON answer is read as text and parsed by ParserUtil. */
public class ParserUtilTest extends ParserCase {
	@Test
	public void multiLineAnswerKeepsItsLinesAndParses() throws Exception {
		String answer = "{\n\t\"ret\": 295,\n\t\"groups\": []\n}";
		String read = ParserUtil.InputStreamToString(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
		assertEquals(answer, read);
		assertEquals(295, ParserUtil.StrToJsonObj(read).getInt("ret"));
	}
}
