package com.le.legamesdk.widget.password;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A six-box entry for a numeric pay password; each box shows one hidden digit. Typing goes into
 * the first box, an edit field that hands each further digit on to the next empty box; delete
 * clears the last filled box. The listener hears every change and, once all boxes are filled,
 * onInputFinish.
 */
public class GridPasswordView extends LinearLayout {

	private static final int PASSWORD_LENGTH = 6;
	private static final int BORDER_COLOR = 0xFFCCCCCC;

	private String[] mPasswordArr = new String[PASSWORD_LENGTH];
	private TextView[] mViewArr = new TextView[PASSWORD_LENGTH];
	private ImeDelBugFixedEditText mInputView;
	private OnPasswordChangedListener mListener;
	private Paint mBorderPaint = new Paint();
	/** Set while the first box's text is put back, so the watcher ignores that change. */
	private boolean mSettingText;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mBorderPaint.setColor(BORDER_COLOR);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2);
		setBackgroundColor(Color.WHITE);

		mInputView = new ImeDelBugFixedEditText(context);
		mInputView.setBackgroundDrawable(null);
		mInputView.setCursorVisible(false);
		mInputView.setGravity(Gravity.CENTER);
		mInputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		mInputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PASSWORD_LENGTH)});
		mInputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mInputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mInputView.setPadding(0, 0, 0, 0);
		mViewArr[0] = mInputView;
		addView(mInputView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

		for (int i = 1; i < PASSWORD_LENGTH; i++) {
			TextView box = new TextView(context);
			box.setGravity(Gravity.CENTER);
			box.setTextColor(Color.BLACK);
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			box.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mViewArr[i] = box;
			addView(box, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}

		mInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mSettingText) {
					return;
				}
				onInputTextChanged(s.toString());
			}
		});
		mInputView.setDelKeyEventListener(new ImeDelBugFixedEditText.OnDelKeyEventListener() {
			@Override
			public void onDeleteClick() {
				deleteLast();
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forceInputViewGetFocus();
			}
		});
	}

	/**
	 * The first box holds the first digit; any more typed into it move on to the next empty
	 * boxes.
	 */
	private void onInputTextChanged(String text) {
		if (text.length() == 0) {
			mPasswordArr[0] = null;
			notifyChanged();
			return;
		}
		mPasswordArr[0] = text.substring(0, 1);
		for (int c = 1; c < text.length(); c++) {
			for (int i = 1; i < PASSWORD_LENGTH; i++) {
				if (mPasswordArr[i] == null) {
					mPasswordArr[i] = text.substring(c, c + 1);
					mViewArr[i].setText(mPasswordArr[i]);
					break;
				}
			}
		}
		if (text.length() > 1) {
			mSettingText = true;
			mInputView.setText(mPasswordArr[0]);
			mInputView.setSelection(1);
			mSettingText = false;
		}
		notifyChanged();
	}

	private void deleteLast() {
		for (int i = PASSWORD_LENGTH - 1; i >= 0; i--) {
			if (mPasswordArr[i] != null) {
				mPasswordArr[i] = null;
				mSettingText = true;
				mViewArr[i].setText(null);
				mSettingText = false;
				notifyChanged();
				return;
			}
		}
	}

	private void notifyChanged() {
		if (mListener == null) {
			return;
		}
		String password = getPassWord();
		mListener.onTextChanged(password);
		if (password.length() == PASSWORD_LENGTH) {
			mListener.onInputFinish(password);
		}
	}

	private void forceInputViewGetFocus() {
		mInputView.setFocusable(true);
		mInputView.setFocusableInTouchMode(true);
		mInputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * The digits entered so far, in box order.
	 */
	public String getPassWord() {
		StringBuilder sb = new StringBuilder();
		for (String digit : mPasswordArr) {
			if (digit != null) {
				sb.append(digit);
			}
		}
		return sb.toString();
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.drawRect(1, 1, width - 1, height - 1, mBorderPaint);
		for (int i = 1; i < PASSWORD_LENGTH; i++) {
			float x = width * i / (float) PASSWORD_LENGTH;
			canvas.drawLine(x, 0, x, height, mBorderPaint);
		}
	}

	public interface OnPasswordChangedListener {
		/**
		 * After every change, with the digits entered so far.
		 */
		void onTextChanged(String psw);

		/**
		 * When all six boxes are filled.
		 */
		void onInputFinish(String psw);
	}
}
