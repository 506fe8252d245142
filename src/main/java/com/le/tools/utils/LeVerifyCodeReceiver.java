/*
 * Watches the SMS content provider and passes a verification code from a newly arrived message to
 * the registered listeners. start registers a ContentObserver on the SMS uri. On each change, the
 * observer queries unread messages from the last minute whose body contains a fixed keyword and
 * whose id is above the last one handled. The first run of 4 to 6 digits in the newest matching
 * message goes to each listener, and that message's id is saved so it is not reported again. stop
 * unregisters the observer, and start calls stop first so only one observer is active.
 */
package com.le.tools.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeVerifyCodeReceiver {
	private static final Uri SMS_URI = Uri.parse("content://sms/");
	private static final String VERIFY_CODE_SMS_ID = "VERIFY_CODE_SMS_ID";
	private Context context;
	private SmsObserver smsObserver;
	private List<VerifyCodeReceiverListener> listeners = new ArrayList<VerifyCodeReceiverListener>();

	public LeVerifyCodeReceiver(Context context) {
		// The application context is kept, so an Activity passed in is not held by the receiver.
		this.context = context.getApplicationContext();
	}

	public void addListener(VerifyCodeReceiverListener verifyCodeReceiverListener) {
		listeners.add(verifyCodeReceiverListener);
	}

	public void removeListener(VerifyCodeReceiverListener verifyCodeReceiverListener) {
		listeners.remove(verifyCodeReceiverListener);
	}

	public synchronized void start() {
		stop();
		// new Handler() binds to the calling thread's Looper, so start must run on a Looper
		// thread, and onChange is delivered on that thread.
		smsObserver = new SmsObserver(new Handler());
		if (context != null) {
			// notifyForDescendants is true, so changes to individual message rows also trigger
			// onChange.
			context.getContentResolver().registerContentObserver(SMS_URI, true, smsObserver);
		}
	}

	public synchronized void stop() {
		if (context != null && smsObserver != null) {
			context.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	public interface VerifyCodeReceiverListener {
		void onGetVerifyCode(String verifyCode);
	}

	private class SmsObserver extends ContentObserver {

		public SmsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// The stored id is -1 until a code has been handled, so the id filter then accepts
			// every message.
			long oldId = LeSettingManager.get(context).getLong(VERIFY_CODE_SMS_ID, -1L);
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = null;
			try {
				// The one-minute window is measured from the device clock at each change, and the
				// newest-first order makes the loop see the most recent message first.
				cursor = resolver.query(SMS_URI, new String[] { "_id", "date", "body" }, " read = 0 AND date > ? AND body LIKE ? AND _id > ?", new String[] { String.valueOf(System.currentTimeMillis() - 60 * 1000), "%乐视游戏%", String.valueOf(oldId) }, "_id desc");
				if (cursor == null) {
					return;
				}
				String verifyCode = null;
				long newDate = 0;
				while (cursor.moveToNext()) {
					long nowDate = System.currentTimeMillis();
					try {
						newDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("date")));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					String content = cursor.getString(cursor.getColumnIndex("body"));
					// The pattern finds the first run of digits and takes at most six of them; for
					// example, 12345678 yields 123456.
					Pattern pattern = Pattern.compile("(\\d{4,6})");
					Matcher matcher = pattern.matcher(content);
					if (matcher.find()) {
						verifyCode = matcher.group(1);
						for (VerifyCodeReceiverListener listener : listeners) {
							listener.onGetVerifyCode(verifyCode);
						}
						long newSmsId = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
						// The id is saved after notifying, so the _id > ? filter skips this
						// message on later changes.
						LeSettingManager.edit(context).putLong(VERIFY_CODE_SMS_ID, newSmsId).apply();
						// At most one code is delivered per change; rows without a digit run are
						// passed over.
						break;
					}
				}
			} catch (Exception e) {
				// Any failure, such as the query being denied, is printed and the change is
				// dropped.
				e.printStackTrace();
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
