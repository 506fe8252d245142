package cn.elreza.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

/**
 * 战绩
 */
public class GameRecordUserInfo2 extends LinearLayout {

	/**
     * 用户头像.
     */
    private CircularImageView mUserIcon = null;
    /**
     * 用户名 .
     */
    private TextView mUserName = null;
    /**
     * 用户位置 .
     */
    private TextView mUserLocation = null;
    /**
     * 用户游戏id.
     */
    private TextView mUserID = null;
    /**
     * 用户q币.
     */
    private TextView mQQMoney = null;


	/**
	 * Every constructor ends in init, so the child views exist however the view is built (code or
	 * XML).
	 */
	public GameRecordUserInfo2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GameRecordUserInfo2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GameRecordUserInfo2(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化视图
	 * @param context {@link Context}
	 */
	private void init(Context context) {
		// The inflated layout must contain all five IDs below. A missing one leaves its field
		// null, and a wrong view type fails the cast.
		LayoutInflater.from(context).inflate(R.layout.game_record_user_info2, this);
		mUserIcon = (CircularImageView) findViewById(R.id.game_record_user_icon);
		mUserID = (TextView) findViewById(R.id.game_record_user_id);
		mUserLocation = (TextView) findViewById(R.id.game_record_user_location);
		mUserName = (TextView) findViewById(R.id.game_record_user_name);
		mQQMoney = (TextView) findViewById(R.id.game_record_qq_money);
	}

	/**
	 * 初始化UI层
	 * @param pIconUrl 用户头像路径.
     * @param pID 用户id
     * @param pLocation 用户地址
     * @param pName 用户名
     * @param pMoney 用户money（未使用）
     */
	public void initUserInfo(String pIconUrl, String pID, String pLocation, String pName, String pMoney) {
		// Empty or null icon, ID and name are skipped, so those views keep whatever they showed
		// before.
		if (!TextUtils.isEmpty(pIconUrl)) {
			setUserIcon(pIconUrl);
		}
		if (!TextUtils.isEmpty(pID)) {
			setUserID(pID);
		}
		// Location is passed through even when empty: null hides it, while "" shows blank text.
		setUserLocation(pLocation);
		if (!TextUtils.isEmpty(pName)) {
			setUserName(pName);
		}
	}

	/**
	 * 设置用户ID.
	 * @param pID 用户游戏Id .
	 */
	public void setUserID(String pID) {
		mUserID.setText(getResources().getString(R.string.ko_game_record_user_id, pID));
	}

	/**
	 * 设置用户头像.
	 * @param pBitmap 头像图片地址.
	 */
	public void setUserIcon(String pBitmap) {
        ImageUtils.getInstance().showImage(pBitmap, mUserIcon);
	}

	/**
	 * 设置用户位置.
	 * @param pLocaton 用户位置, 为null时隐藏.
	 */
	public void setUserLocation(String pLocaton) {
		// Null hides the view. A later non-null call sets the text and makes it visible again.
		if (pLocaton != null) {
			mUserLocation.setText(pLocaton);
			mUserLocation.setVisibility(View.VISIBLE);
		} else {
			mUserLocation.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置用户昵称.
	 * @param pName 用户昵称.
	 */
	public void setUserName(String pName) {
		mUserName.setText(pName);
	}

	/**
	 * 设置用户QQ币.
	 * @param pNumber 用户QQ币数量.
	 */
	public void setUserQmoneyNum(String pNumber) {
		// Same rule as the location: null hides the view, and a later non-null call shows it again.
		if (pNumber != null) {
			mQQMoney.setText(pNumber);
			mQQMoney.setVisibility(View.VISIBLE);
		} else {
			mQQMoney.setVisibility(View.INVISIBLE);
		}
	}

}
