/*
 * Turns expression codes in text into animated image spans. For each match, the letter picks a
 * table from Expressions and the digits give an index into it. The method then takes the
 * GifDrawalbe for that resource from the shared cache, or builds one, and covers the matched text
 * with an ImageSpan.
 */
package com.example.androidwidgetlibrary.face;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情换成图片：输入框写的 "/a3 "、"/b12 "，以及本地显示用的短码 "a3"、"b12"
 * （见 Expressions）。
 */
public class ExpressionUtil {

	/**
	 * The lookbehind stops matches inside words or numbers, so "ta3" is not an expression. The
	 * slash is optional, and 1 to 3 digits follow the letter.
	 */
	private static final Pattern FACE = Pattern.compile("(?<![A-Za-z0-9])(/?)([ab])(\\d{1,3})");

	/**
	 * @param cache 资源 id 到动画的缓存，同一个表情只解码一次
	 * @param drawables 收集本段文字用到的动画，供调用者逐帧刷新
	 */
	public static SpannableString getExpressionString(Context context, CharSequence str,
			Hashtable<Integer, GifDrawalbe> cache, Vector<GifDrawalbe> drawables) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = FACE.matcher(str);
		while (matcher.find()) {
			int[] imgs = matcher.group(2).equals("a") ? Expressions.expressionImgs1
					: Expressions.expressionImgs2;
			int index = Integer.parseInt(matcher.group(3));
			// Numbers past the end of the table are left as text: "/a80" is beyond the 75 entries
			// of the first set.
			if (index >= imgs.length) {
				continue;
			}
			int end = matcher.end();
			// "/a3 " 的结尾空格一并换掉
			if (matcher.group(1).length() > 0 && end < str.length() && str.charAt(end) == ' ') {
				end++;
			}
			int resId = imgs[index];
			GifDrawalbe gif = cache.get(resId);
			if (gif == null) {
				gif = new GifDrawalbe(context, resId);
				cache.put(resId, gif);
			}
			// Cached instances are shared, so a repeated expression adds its drawable to the list
			// only once.
			if (!drawables.contains(gif)) {
				drawables.add(gif);
			}
			spannableString.setSpan(new ImageSpan(gif, ImageSpan.ALIGN_BOTTOM), matcher.start(), end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
