/*
 * Builds an initials string by spelling each character alone through CharacterParser and keeping
 * the first letter, so a non-Chinese character passes through as itself.
 */
package com.example.androidwidgetlibrary.sortlistview;

/**
 * 取汉字串的拼音首字母串，如 "张三" 得 "zs"；非汉字原样保留。
 */
public class GB2Alpha {

	private static GB2Alpha instance = new GB2Alpha();

	public static GB2Alpha getInstance() {
		return instance;
	}

	public String String2Alpha(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		CharacterParser parser = CharacterParser.getInstance();
		for (int i = 0; i < str.length(); i++) {
			String spell = parser.getSelling(String.valueOf(str.charAt(i)));
			if (spell.length() > 0) {
				sb.append(spell.charAt(0));
			}
		}
		return sb.toString();
	}
}
