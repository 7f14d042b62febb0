/*
 * Turns emoji codes in text into inline pictures. Each "[emoji_N]" match is looked up as a mipmap
 * resource named emoji_N. When the resource exists, the code is covered by a 20dp square
 * ImageSpan. When it does not, the code stays as plain text.
 */
package com.runner.org.util.input.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：文字中的表情代码 [emoji_N] 显示为图片 mipmap/emoji_N，没有该图片的代码保留原文字
 */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;
	/**
	 * Group 1 is the name without brackets, so "[emoji_12]" looks up the resource "emoji_12".
	 */
	private final Pattern facePattern = Pattern.compile("\\[(emoji_\\d+)\\]");

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	public SpannableString getExpressionString(Context context, String str) {
		// Null text gives an empty result instead of failing.
		SpannableString spannableString = new SpannableString(str == null ? "" : str);
		Matcher matcher = facePattern.matcher(spannableString);
		// 20dp in pixels: at density 2.0 each emoji is drawn 40 by 40.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		while (matcher.find()) {
			int resId = context.getResources().getIdentifier(matcher.group(1), "mipmap", context.getPackageName());
			// getIdentifier returns 0 for an unknown name, so unmatched codes keep their text.
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
