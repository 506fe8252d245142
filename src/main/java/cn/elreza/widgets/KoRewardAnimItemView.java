/*
 * Shows one reward item for an animation: a text label plus an icon loaded from a URL. The
 * children are inflated from a layout into this RelativeLayout during construction. Callers then
 * set the label text, the label background and the icon.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

public class KoRewardAnimItemView extends RelativeLayout{

    public KoRewardAnimItemView(Context context) {
        super(context);
        init(context);
    }

    public KoRewardAnimItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KoRewardAnimItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private ImageView mRewardIv;
    private TextView mTxtView;
    private void init(Context context){
        // With attachToRoot true, inflate returns this view itself, so the cast holds and the
        // lookups below search the inflated children.
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ko_coin_anim_item_view,this,true);
        mTxtView = (TextView) v.findViewById(R.id.ko_coin_anim_txt);
        mRewardIv = (ImageView) v.findViewById(R.id.ko_reward_anim_img);
    }

    public void setImg(int resID) {
        // A request for ko_receive_reward_bg is ignored and leaves the earlier background in
        // place.
        if (mTxtView != null && resID != R.drawable.ko_receive_reward_bg) {
            mTxtView.setBackgroundResource(resID);
        }
    }

    public void setRewardIcon(String url){
        if (mTxtView != null) {
            ImageUtils.getInstance().showImage(url,mRewardIv);
        }
    }

    public void setText(String text) {
        if (mTxtView != null) {
            mTxtView.setText(text);
        }
    }
}
