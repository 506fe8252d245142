package com.le.legamesdk.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours one part of a text: new StringFormatUtil(context, "You have 5.00 coins", "5.00",
 * colorResId).fillColor().getResult() gives the text with "5.00" in that colour.
 */
public class StringFormatUtil {

	private Context context;
	private String wholeStr;
	private String highlightStr;
	private int colorResId;
	private SpannableStringBuilder result;

	/**
	 * @param colorResId a colour resource id
	 */
	public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorResId) {
		this.context = context;
		this.wholeStr = wholeStr;
		this.highlightStr = highlightStr;
		this.colorResId = colorResId;
	}

	/**
	 * Colours the first occurrence of the highlight; the text stays plain when it does not
	 * occur.
	 */
	public StringFormatUtil fillColor() {
		result = new SpannableStringBuilder(wholeStr == null ? "" : wholeStr);
		if (wholeStr != null && highlightStr != null && highlightStr.length() > 0) {
			int start = wholeStr.indexOf(highlightStr);
			if (start >= 0) {
				int color = context.getResources().getColor(colorResId);
				result.setSpan(new ForegroundColorSpan(color), start, start + highlightStr.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return this;
	}

	/**
	 * The text built by fillColor(), or the plain text when fillColor() was not called.
	 */
	public SpannableStringBuilder getResult() {
		return result != null ? result : new SpannableStringBuilder(wholeStr == null ? "" : wholeStr);
	}
}
