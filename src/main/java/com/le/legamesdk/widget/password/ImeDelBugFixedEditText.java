/*
 * Lets a password field catch the delete key even from input methods that delete text instead of
 * sending key events. onCreateInputConnection wraps the default connection. A one-character
 * backward delete becomes a DEL key press and release, and a DEL press is handed to the registered
 * listener and reported as handled.
 */
package com.le.legamesdk.widget.password;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ImeDelBugFixedEditText extends EditText {
	
	private OnDelKeyEventListener delKeyEventListener;
	 
	public ImeDelBugFixedEditText(Context context) {
		super(context);
	}
 
	public ImeDelBugFixedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
 
	public ImeDelBugFixedEditText(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
 
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new ZanyInputConnection(super.onCreateInputConnection(outAttrs),true);
	}

	private class ZanyInputConnection extends InputConnectionWrapper {
 
		public ZanyInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			boolean rtn = false;
			// Only the single-character backspace case is rewritten; wider deletes reach the
			// wrapped connection unchanged.
			if (beforeLength == 1 && afterLength == 0) {
				rtn = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DEL))
						&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
								KeyEvent.KEYCODE_DEL));
			} else {
				rtn = super.deleteSurroundingText(beforeLength, afterLength);
			}
			return rtn;
		}
 
		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			boolean rtn = false;
			// Only the press is diverted; the matching release, and every key while no listener is
			// set, go to the wrapped connection.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& delKeyEventListener != null) {
				delKeyEventListener.onDeleteClick();
				rtn = true;
			} else {
				rtn = super.sendKeyEvent(event);
			}
			return rtn;
		}
	}
	
	public void setDelKeyEventListener(OnDelKeyEventListener delKeyEventListener) {
		this.delKeyEventListener = delKeyEventListener;
	}

	public interface OnDelKeyEventListener {
		void onDeleteClick();
	}

}
