/*
 * Shows one reward item for an animation as a text view plus a product icon, both inflated from a
 * layout. init inflates the layout into this RelativeLayout and caches both children. Each setter
 * updates one of them and skips the update when the view is missing or the input is one it
 * ignores.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

public class ReceiveRewardAnimItemView extends RelativeLayout {
    public ReceiveRewardAnimItemView(Context context) {
        super(context);
        init(context);
    }

    public ReceiveRewardAnimItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReceiveRewardAnimItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private TextView mTxtView;

    private ImageView mProductIcon;

    private void init(Context context) {
        // With attachToRoot true, inflate returns the root, which is this view, so the cast to
        // RelativeLayout holds.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ko_receive_reward_anim_view, this, true);

        mTxtView = (TextView) v.findViewById(R.id.ko_coin_anim_txt);

        mProductIcon = (ImageView) v.findViewById(R.id.achievement_reward_product_icon);
    }

    public void setImg(int groundId) {
        // One drawable id, ko_gift_anim_view_bg, is ignored: passing it leaves the current
        // background as it is.
        if (mTxtView != null && groundId != R.drawable.ko_gift_anim_view_bg) {
            mTxtView.setBackgroundResource(groundId);
        }
    }

    public void setImg(String url) {
        // A null or empty url leaves the current icon as it is instead of clearing it.
        if (mProductIcon != null && !TextUtils.isEmpty(url)) {
            ImageUtils.getInstance().showImageAsBackground(url, mProductIcon);
        }
    }


    public void setText(String text) {
        // The null check covers a layout without this text view.
        if (mTxtView != null) {
            mTxtView.setText(text);
        }
    }
}
