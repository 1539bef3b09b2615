/*
 * Finds mentions, emoticon tags, topics and web addresses in message text and hands their
 * positions to TextUtil decorators, which return a SpannableString with those ranges styled. Each
 * pass recomputes matches from the text of the previous pass's result.
 * getSpannableStringWithOutUrl runs the same passes except the URL one.
 */
package com.priravan.campus.utils;

import android.content.Context;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

	public static List<Map<String, Object>> getStartAndEndIndex(
			 String sourceStr, Pattern pattern) {
		// One map per match, in text order, holding startIndex, endIndex (exclusive) and faceName.
		// No matches gives an empty list.
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		Matcher matcher = pattern.matcher(sourceStr);
		boolean isFind = matcher.find();
		while (isFind) {
			Map<String, Object> map = new HashMap<String, Object>();
			// 去掉首尾标记字符
			String faceName = matcher.group().substring(1,
					matcher.group().length() - 1);
			// faceName drops the first and last character of the match. For example, "#news#" at
			// the start of the text gives startIndex 0, endIndex 6 and faceName "news".
			map.put("startIndex", matcher.start());
			map.put("endIndex", matcher.end());
			map.put("faceName", faceName);
			// Searching again from end() keeps matches from overlapping. Every pattern used here
			// matches at least two characters, so the search always advances and the substring
			// bounds stay valid.
			ls.add(map);

			// 从上一个匹配之后继续查找
			isFind = matcher.find(matcher.end());
		}
		return ls;

	}

	public static SpannableString getSpannableString(String content,
			Context context) {

		SpannableString result = new SpannableString(content);

		// Mentions are "@" followed by word characters, optionally with parts joined by "-" or
		// ".", such as "@a.b".
		result = TextUtil.decorateRefersInStr(
				result,
				getStartAndEndIndex(result.toString(),
						Pattern.compile("@\\w+([-.]\\w+)*")),context.getResources());
		// Emoticon tags are one to three CJK ideographs inside square brackets.
		result = TextUtil.decorateFaceInStr(
				result,
				getStartAndEndIndex(result.toString(),
						Pattern.compile("\\[[\u4e00-\u9fa5]{1,3}\\]")),context.getResources());
		// Topics are the shortest text between two "#" marks, so "#a# #b#" yields two matches.
		result = TextUtil.decorateTopicInStr(
				result,
				getStartAndEndIndex(result.toString(),
						Pattern.compile("#.*?#")),context.getResources(), context);

		// url地址的规则
		String regexp="(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\.)).*?(?=(&nbsp;|\\s|　|<br />|$|[<>]))";

		result = TextUtil
				.decorateUrlInStr(
						result,
						getStartAndEndIndex(result.toString(),
								Pattern.compile(regexp,Pattern.CASE_INSENSITIVE)),context.getResources());
				
				
		return result;
	}

	/**
	 * Same passes as getSpannableString without the URL pass, so addresses stay plain text.
	 */
	public static SpannableString getSpannableStringWithOutUrl(String content,
			Context context) {

		SpannableString result = new SpannableString(content);

		result = TextUtil.decorateRefersInStr(
				result,
				getStartAndEndIndex(result.toString(),
						Pattern.compile("@\\w+([-.]\\w+)*")),context.getResources());
		result = TextUtil.decorateFaceInStr(
				result,
				getStartAndEndIndex(result.toString(),
						Pattern.compile("\\[[\u4e00-\u9fa5]{1,3}\\]")),context.getResources());
		result = TextUtil.decorateTopicInStr(
				result,
				getStartAndEndIndex(result.toString(),
						Pattern.compile("#.*?#")),context.getResources(), context);

		return result;
	}
}
