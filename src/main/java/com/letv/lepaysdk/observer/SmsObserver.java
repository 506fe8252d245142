/*
 * Watches the SMS provider and, when it changes, pulls the digits out of the newest received
 * message and hands them once to a SmsReceiverListener. The constructor registers the observer on
 * a main-looper handler, so onChange runs on the main thread. onChange calls getSmsContent, which
 * waits, queries the inbox newest first, and checks the top message against the keys from setKeys
 * (or two built-in keywords when none are set). It then strips non-digits through match. A
 * non-null result goes to the listener and the observer unregisters, so further codes need
 * register again.
 */
package com.letv.lepaysdk.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.letv.lepaysdk.utils.LOG;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsObserver extends ContentObserver
{
	private ContentResolver contentResolver;
	private Context mContext;
	/**
	 * Comma-split keywords from setKeys; stays null until setKeys gets a non-empty string, and
	 * getSmsContent treats null and empty alike.
	 */
	private String[] keys;
	private SmsReceiverListener smsReceiverListener;
	/**
	 * Registered with notifyForDescendants true, so changes under any sub-path of this provider
	 * trigger onChange.
	 */
	private Uri uri = Uri.parse("content://sms/");

	public SmsObserver(Context context, SmsReceiverListener listener)
	{
		// The main looper puts onChange, and so the sleep in getSmsContent, on the main thread;
		// register at the end starts observing at once.
		super(new Handler(context.getMainLooper()));
		this.mContext = context;
		this.smsReceiverListener = listener;
		this.contentResolver = this.mContext.getContentResolver();
		register();
	}

	/**
	 * True only when smsContent contains every key; for keys {"pay","code"}, "pay code 1234"
	 * passes and "code 1234" fails on the first key.
	 */
	private boolean isContaniKeys(String smsContent)
	{
		boolean flag;
		int i = 0;
		while (true)
		{
			if (i >= this.keys.length)
			{
				flag = true;
				break;
			}
			if (!smsContent.contains(this.keys[i]))
			{
				flag = false;
				break;
			}
			i++;
		}
		return flag;
	}

	/**
	 * Deletes every non-digit and returns what is left, or null if nothing is; all digits are
	 * joined, so "code 48 21, valid 5 min" gives "48215".
	 */
	private String match(String content)
	{
		Matcher matcher = Pattern.compile("[^0-9]").matcher(content);
		String result;
		if (!matcher.replaceAll("").trim().equals(""))
		{
			LOG.logI("matcher: digits found");
			result = matcher.replaceAll("").trim();
		}else{
			result = null;
		}
		return result;
	}

	/**
	 * 获取短信内容
	 *
	 */
	public String getSmsContent()
	{
		String result = null;
		try
		{
			Thread.currentThread();
			// Waits 800 ms on the calling thread before querying; an interruption is only printed
			// and the query still runs.
			Thread.sleep(800L);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String[] projection = new String[6];
		projection[0] = "_id";
		projection[1] = "address";
		projection[2] = "person";
		projection[3] = "body";
		projection[4] = "date";
		projection[5] = "type";
		// type=1 selects received (inbox) messages; "date desc" puts the latest first.
		Cursor cursor = this.contentResolver.query(this.uri, projection, "type=1 ", null, "date desc");
		if (cursor != null)
		{
			// Only the first row is examined, so an older matching message is never picked up.
			if (cursor.moveToNext())
			{
				String content = cursor.getString(cursor.getColumnIndex("body"));
				// With no keys the body must contain both built-in keywords; otherwise it must
				// contain every configured key.
				if (this.keys == null || this.keys.length == 0) {
					LOG.logI("keys为空");
					if (content.contains("乐视网") && content.contains("验证码")) {
						result = match(content);
					}
				} else {
					LOG.logI("keys不为空");
					if (isContaniKeys(content)) {
						result = match(content);
					}
				}
			}
			cursor.close();
		}
		return result;
	}

	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		String smsContent = getSmsContent();
		LOG.logE("content found:" + (smsContent != null));
		if (smsContent != null)
		{
			LOG.logI("callback");
			// The listener is only reached with a non-null digit string; unregistering right after
			// makes delivery one-shot.
			this.smsReceiverListener.onReveive(smsContent);
			unregister();
		}
	}

	public void register()
	{
		this.contentResolver.registerContentObserver(this.uri, true, this);
	}

	/**
	 * 设置短信返回内容的关键字匹配，用“,”隔开
	 * @param keyString
	 */
	public void setKeys(String keyString)
	{
		// Null or empty input keeps any earlier keys; "a,b" becomes {"a","b"}, and split drops
		// trailing empty parts, so "a," becomes {"a"}.
		if ((keyString == null) || ("".equals(keyString)))
			return;
		this.keys = keyString.split(",");
		LOG.logI("keys" + keyString);
	}

	public void unregister()
	{
		this.contentResolver.unregisterContentObserver(this);
	}

	public static abstract interface SmsReceiverListener
	{
		public abstract void onReveive(String code);
	}
}
