/*
 * Custom action bar holding a back button, a title and subtitle, and two right-hand buttons, with
 * setters that change them at runtime. Only the two-argument constructor inflates the layout and
 * binds the views. With the one-argument constructor every view field stays null.
 */
package cn.elreza.ko.tv.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.DisplayUtils;

public class ActionBarView extends RelativeLayout {
	private Button backButton;
	private TextView titleView;
	private TextView subtitleView;
	
	private Button rightButton;
	private Button rightButton2;

	public ActionBarView(Context context) {
		super(context);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the layout's children are added to this view.
		View view = LayoutInflater.from(context).inflate(R.layout.ko_home_actionbar_view, this,
				true);

		// 获取自定义属性和默认值
		String title = null;
		// The TypedArray is recycled further down, once the title has been read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBarView);
		if (a != null) {
			title = a.getString(R.styleable.ActionBarView_actionbar_title_text);
			if (!TextUtils.isEmpty(title)) {
				a.getBoolean(R.styleable.ActionBarView_actionbar_back_gone, true);
			}
		}

		if (view != null) {
			backButton = (Button) view.findViewById(R.id.ko_actionbar_iv_back);
			titleView = (TextView) view.findViewById(R.id.ko_action_tv_title);
			subtitleView = (TextView)view.findViewById(R.id.ko_action_tv_title2);
			
			rightButton = (Button) view.findViewById(R.id.ko_action_iv_right_btn);
			rightButton2 = (Button)view.findViewById(R.id.ko_action_iv_right_btn2);
			backgroundLayout = (RelativeLayout) view.findViewById(R.id.actionbar_bg);
			// The title from XML is applied only when the attribute is set.
			if (title != null) {
				titleView.setText(title);
			}
		}

		if (a != null) {
			a.recycle();
		}
		
		// The right button starts hidden and is shown by setRightButton or setRightBtImage.
		rightButton.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the first right button as a square of widthHeight pixels; a resId of 0 or less keeps
	 * its current background. The title is copied onto the second button as well.
	 */
	public final void setRightButton(int resId, int widthHeight, String title) {
		if (rightButton != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(title);
			if (null != rightButton2) {
				rightButton2.setText(title);
			}
			ViewGroup.LayoutParams layoutParams = rightButton.getLayoutParams();
			layoutParams.height = widthHeight;
			layoutParams.width = widthHeight;
			rightButton.setLayoutParams(layoutParams);
			if (resId > 0) {
				rightButton.setBackgroundResource(resId);
			}
		}
	}

	public final void setBackButtonListener(boolean back, final KoCoreBaseActivity activity) {
		if (back) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// Taps that DisplayUtils treats as a double click are dropped, so one fast
					// double tap triggers one back action.
					if (!DisplayUtils.isDoubleClick()) {
						activity.onBackPressed();
					}
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}
	}

	public void setTitleBackground(boolean isVisible) {
		
	}

	private RelativeLayout backgroundLayout;

	public void setBackground(String color) {
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as
		// ones without the leading '#'.
		backgroundLayout.setBackgroundColor(Color.parseColor(color));
	}

	public void setActionBarTitle(String title) {
		// The same text goes to both title views.
		if (null != subtitleView && null != titleView) {
			subtitleView.setText(title);
			titleView.setText(title);
		}
	}
	
	public void setActionBarTitleBg(int res) {

	}
	
	public void setActionBarTitleStyle(int style) {
		// From API 23 the context-free setTextAppearance is used; older versions need the Context
		// overload. The subtitle is always bold.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			subtitleView.setTextAppearance(R.style.BoldTextStyle);
			titleView.setTextAppearance(style);
		} else {
			subtitleView.setTextAppearance(getContext(), R.style.BoldTextStyle);
			titleView.setTextAppearance(getContext(), style);
		}
	}

	public void setBarBtnAlpha(int alpha) {
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackBarBtnBg(int alpha) {
		// Alpha above 127, more than half opacity, picks the normal back icon, otherwise the gray
		// one. The version check picks setBackgroundDrawable or setBackground.
		if (!AppUtils.isJellyBeanUpperVersion()) {
			if (alpha > 127) {
				backButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.vs_titlebar_btn_back));
			} else {
				backButton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.vs_titlebar_btn_back_gray));
			}
		} else {
			if (alpha > 127) {
				backButton.setBackground(getResources().getDrawable(R.drawable.vs_titlebar_btn_back));
			} else {
				backButton.setBackground(getResources().getDrawable(
						R.drawable.vs_titlebar_btn_back_gray));
			}
		}
	}

	public void setBarTitleAlpha(int alpha) {
		// Opaque gray where alpha sets the level: 0 gives black, 255 gives white.
		titleView.setTextColor(Color.argb(255, alpha, alpha, alpha));
	}

	public void setCenterPageBarTitleAlpha(int alpha) {
		// Black text whose opacity follows alpha.
		titleView.setTextColor(Color.argb(alpha, 0, 0, 0));
	}

	public void setRightBtImage(int resid) {
		if (rightButton != null) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setBackgroundResource(resid);
		}
	}
	
	public void setRightBtImage2(int resid) {
		if (rightButton2 != null) {
			rightButton2.setVisibility(View.VISIBLE);
			rightButton2.setBackgroundResource(resid);
		}
	}

	public void setRightBtnOnClickListener(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
	
	public void setRightBtnOnClickListener2(OnClickListener listener) {
		rightButton2.setOnClickListener(listener);
	}

	public void setRigthtBtnVisibility(boolean visible) {
		if (visible) {
			rightButton.setVisibility(VISIBLE);
		} else {
			// INVISIBLE keeps the button's space in the layout, unlike the GONE set in the
			// constructor.
			rightButton.setVisibility(INVISIBLE);
		}
	}
}
