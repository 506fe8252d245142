/*
 * Opens a link either in an external app through ACTION_VIEW or inside ActionDetailWebActivity,
 * chosen by an open type of "outer". One overload reads the URL, open type and title from a
 * DetailDataModel; the other takes the URL and type directly and passes no title. Both show a
 * short toast when the URL is empty or when no app handles the external intent.
 */
package com.le.legamesdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.le.legamesdk.activity.notice.ActionDetailWebActivity;
import com.le.legamesdk.datamodel.DetailDataModel;

/** link事件处理类.
 * 
 */
public class LeLinkUtil {

	/**
	 * 打开浏览器
	 * @param _context Context
	 * @param model DetailDataModel
	 * @return void
	 */
	public static void openBrowser(Context _context, DetailDataModel model) {
		String mUrlLink = model.getUrlLink();
		String mOpenType = model.getOpenType();
		String mTitle = model.getTitle();

		if (!TextUtils.isEmpty(mUrlLink)) {
			// Only the exact, case-sensitive value "outer" goes to an external handler; null,
			// empty or any other type opens the in-app page.
			if (!TextUtils.isEmpty(mOpenType) && mOpenType.equals("outer")) {
				// This overload catches ActivityNotFoundException, like the String overload
				// below.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrlLink));
					_context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(_context, "Download link is invalid !", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(_context, ActionDetailWebActivity.class);
				// The web activity reads the link from the "url" extra and, when one is present,
				// the title from a "title" extra.
				intent.putExtra("url", mUrlLink);
				if (!TextUtils.isEmpty(mTitle))
					intent.putExtra("title", mTitle);
				_context.startActivity(intent);
			}
		} else
			Toast.makeText(_context, "The URL can't be empty !", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打开浏览器
	 * @param _context Context
	 * @param _url String
	 * @param type String
	 * @return void
	 */
	public static void openBrowser(Context _context, String _url, String type) {

		if (!TextUtils.isEmpty(_url)) {
			if (TextUtils.isEmpty(type) || !type.equals("outer")) {
				Intent intent = new Intent();
				intent.setClass(_context, ActionDetailWebActivity.class);
				intent.putExtra("url", _url);
				_context.startActivity(intent);
			} else {
				if (type.equals("outer")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
						_context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(_context, "Download link is invalid !", Toast.LENGTH_SHORT).show();
					}

				}
			}
		} else
			Toast.makeText(_context, "The URL can't be empty !", Toast.LENGTH_SHORT).show();
	}
}
