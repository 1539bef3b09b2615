package com.priravan.campus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Toast;

import com.priravan.campus.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decorates the ranges RegexUtil finds ("startIndex" to the exclusive "endIndex"; "faceName" is
 * the text inside the marks): names, faces, topics and links.
 */
public class TextUtil {

	/** Face drawable name ("h000".."h104") to the face name written as [name] in a text. */
	public static final Map<String, String> drawableIdToFaceName = new HashMap<String, String>();
	private static final Map<String, String> faceNameToDrawableId = new HashMap<String, String>();

	static {
		String[] names = ("微笑 大笑 偷笑 坏笑 憨笑 害羞 得意 调皮 可爱 亲亲 惊讶 疑问 发呆 思考 无语 尴尬 流汗 擦汗 冷汗 晕 "
				+ "难过 流泪 大哭 委屈 可怜 生气 发怒 抓狂 鄙视 白眼 困 睡觉 哈欠 累 饿 吐 生病 口罩 嘘 闭嘴 "
				+ "再见 拜拜 鼓掌 握手 拥抱 加油 胜利 点赞 差劲 好的 爱心 心碎 玫瑰 凋谢 礼物 蛋糕 咖啡 啤酒 西瓜 米饭 "
				+ "太阳 月亮 星星 下雨 雪花 闪电 彩虹 云朵 大风 花朵 足球 篮球 乒乓 跑步 游泳 读书 写字 铅笔 书包 考试 "
				+ "满分 奖状 红旗 铃铛 时钟 电话 电脑 音乐 相机 信封 小猫 小狗 小猪 兔子 熊猫 小鸟 青蛙 小鱼 蝴蝶 蜜蜂 "
				+ "猴子 老虎 骷髅 炸弹 便便").split(" ");
		DecimalFormat df = new DecimalFormat("000");
		for (int i = 0; i < names.length; i++) {
			drawableIdToFaceName.put("h" + df.format(i), names[i]);
			faceNameToDrawableId.put(names[i], "h" + df.format(i));
		}
	}

	/** Mentions, and the author names before reposted texts and replies, in blue. */
	public static SpannableString decorateRefersInStr(SpannableString spannable,
			List<Map<String, Object>> list, Resources res) {
		for (Map<String, Object> map : list) {
			spannable.setSpan(new ForegroundColorSpan(res.getColor(R.color.blue_text)),
					(Integer) map.get("startIndex"), (Integer) map.get("endIndex"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	public static SpannableString decorateRefersInStr(SpannableString spannable,
			Map<String, Object> map, Resources res) {
		return decorateRefersInStr(spannable, Collections.singletonList(map), res);
	}

	/** [name] of a known face is drawn as its face picture; other brackets stay text. */
	public static SpannableString decorateFaceInStr(SpannableString spannable,
			List<Map<String, Object>> list, Resources res) {
		for (Map<String, Object> map : list) {
			String drawableId = faceNameToDrawableId.get(map.get("faceName"));
			if (drawableId == null)
				continue;
			try {
				// Found by name like ExpressionDialog does, so the build needs no face pictures.
				Drawable drawable = res.getDrawable(R.drawable.class.getField(drawableId).getInt(null));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						(Integer) map.get("startIndex"), (Integer) map.get("endIndex"),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				// no picture for this face
			}
		}
		return spannable;
	}

	/** #topic# in green; a tap shows the topic. */
	public static SpannableString decorateTopicInStr(SpannableString spannable,
			List<Map<String, Object>> list, final Resources res, final Context context) {
		for (Map<String, Object> map : list) {
			final String topic = "#" + map.get("faceName") + "#";
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Toast.makeText(context, topic, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(res.getColor(R.color.green_text));
				}
			}, (Integer) map.get("startIndex"), (Integer) map.get("endIndex"),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/** Links open in a browser; "www." addresses are taken as http. */
	public static SpannableString decorateUrlInStr(SpannableString spannable,
			List<Map<String, Object>> list, Resources res) {
		for (Map<String, Object> map : list) {
			int start = (Integer) map.get("startIndex");
			int end = (Integer) map.get("endIndex");
			String url = spannable.subSequence(start, end).toString();
			spannable.setSpan(new URLSpan(url.contains("://") ? url : "http://" + url), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
