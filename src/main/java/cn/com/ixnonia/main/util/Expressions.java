package cn.com.ixnonia.main.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import cn.com.ixnonia.main.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: the 60 emoji images and the text each one is written as in a post or letter.
 */
public class Expressions {
	/**
	 * 表情图片
	 */
	public static int[] expressionImgs = new int[] {
			R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006,
			R.drawable.f007, R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012,
			R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018,
			R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023, R.drawable.f024,
			R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029, R.drawable.f030,
			R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035, R.drawable.f036,
			R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.f040, R.drawable.f041, R.drawable.f042,
			R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047, R.drawable.f048,
			R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053, R.drawable.f054,
			R.drawable.f055, R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059, R.drawable.f060 };

	/**
	 * 表情文字, in the same order as expressionImgs.
	 */
	public static String[] expressionImgNames = new String[] {
			"[f001]", "[f002]", "[f003]", "[f004]", "[f005]", "[f006]",
			"[f007]", "[f008]", "[f009]", "[f010]", "[f011]", "[f012]",
			"[f013]", "[f014]", "[f015]", "[f016]", "[f017]", "[f018]",
			"[f019]", "[f020]", "[f021]", "[f022]", "[f023]", "[f024]",
			"[f025]", "[f026]", "[f027]", "[f028]", "[f029]", "[f030]",
			"[f031]", "[f032]", "[f033]", "[f034]", "[f035]", "[f036]",
			"[f037]", "[f038]", "[f039]", "[f040]", "[f041]", "[f042]",
			"[f043]", "[f044]", "[f045]", "[f046]", "[f047]", "[f048]",
			"[f049]", "[f050]", "[f051]", "[f052]", "[f053]", "[f054]",
			"[f055]", "[f056]", "[f057]", "[f058]", "[f059]", "[f060]" };

	private static final Pattern PATTERN = Pattern.compile("\\[f(\\d{3})\\]");

	/**
	 * 把文字中的表情文字换成表情图片. Text that is no emoji stays as it is; null gives "".
	 */
	public static CharSequence replaceStrings(Context ctx, String str) {
		if (str == null) {
			return "";
		}
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = PATTERN.matcher(str);
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1)) - 1;
			if (index < 0 || index >= expressionImgs.length) {
				continue;
			}
			Drawable drawable = ctx.getResources().getDrawable(expressionImgs[index]);
			// The image takes the height of one line of text.
			int size = (int) (20 * ctx.getResources().getDisplayMetrics().density);
			drawable.setBounds(0, 0, size, size);
			spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
