package com.symelio.babyschool.util;

import com.symelio.babyschool.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat's expressions on four pages: page 0 holds 8 big ones that are sent at once, pages 1-3
 * hold 24, 24 and 17 small ones. In text an expression is written as its name in brackets, e.g.
 * "[微笑]" (Constantss.bqZz).
 */
public class Expressions {

	public static int[] expressionImgs0 = new int[] {
			R.drawable.hd, R.drawable.hdb, R.drawable.hdh, R.drawable.hdj, R.drawable.hdq, R.drawable.hdxl, R.drawable.hdy, R.drawable.xie };

	public static String[] expressionImgNames0 = new String[] {
			"[好的]", "[好的吧]", "[好的哈]", "[好的啊]", "[好的亲]", "[好的谢啦]", "[好的呀]", "[谢谢]" };

	public static int[] expressionImgs1 = new int[] {
			R.drawable.f000, R.drawable.f001, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008,
			R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016,
			R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023, R.drawable.f024 };

	public static String[] expressionImgNames1 = new String[] {
			"[微笑]", "[撇嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]",
			"[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]",
			"[酷]", "[冷汗]", "[抓狂]", "[吐]", "[偷笑]", "[可爱]", "[白眼]", "[傲慢]" };

	public static int[] expressionImgs2 = new int[] {
			R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032,
			R.drawable.f033, R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f038, R.drawable.f039, R.drawable.f040, R.drawable.f041,
			R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047, R.drawable.f048, R.drawable.f049 };

	public static String[] expressionImgNames2 = new String[] {
			"[饥饿]", "[困]", "[惊恐]", "[流汗]", "[憨笑]", "[大兵]", "[奋斗]", "[咒骂]",
			"[疑问]", "[嘘]", "[晕]", "[折磨]", "[衰]", "[骷髅]", "[敲打]", "[再见]",
			"[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]" };

	public static int[] expressionImgs3 = new int[] {
			R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f056, R.drawable.f057, R.drawable.f058,
			R.drawable.f059, R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063, R.drawable.f064, R.drawable.f065, R.drawable.f066,
			R.drawable.f067 };

	public static String[] expressionImgNames3 = new String[] {
			"[鄙视]", "[委屈]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[菜刀]",
			"[西瓜]", "[啤酒]", "[篮球]", "[乒乓]", "[咖啡]", "[饭]", "[猪头]", "[玫瑰]",
			"[凋谢]" };

	/**
	 * Name -> drawable id (as text) of every expression, and of the big ones alone. Filled here so
	 * that lists can show expressions before a chat has been opened; ChatActivity puts the same
	 * pairs again.
	 */
	public static Map<String, String> emojiMap = new HashMap<String, String>();
	public static Map<String, String> emojiMap0 = new HashMap<String, String>();

	static {
		put(expressionImgNames0, expressionImgs0);
		put(expressionImgNames1, expressionImgs1);
		put(expressionImgNames2, expressionImgs2);
		put(expressionImgNames3, expressionImgs3);
		for (int i = 0; i < expressionImgs0.length; i++) {
			emojiMap0.put(expressionImgNames0[i], expressionImgs0[i] + "");
		}
	}

	private static void put(String[] names, int[] imgs) {
		for (int i = 0; i < imgs.length; i++) {
			emojiMap.put(names[i], imgs[i] + "");
		}
	}
}
