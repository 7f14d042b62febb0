/*
 * Holder of one menu row's icon and title. Its fields are package-private, so TitlePopup reads
 * them directly.
 */
package com.runner.org.util.popup;

import android.graphics.drawable.Drawable;

/**
 * TitlePopup 的一项：图标（可为null）和文字
 */
public class ActionItem {
	Drawable mDrawable;
	String mTitle;

	public ActionItem(Drawable drawable, String title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
}
