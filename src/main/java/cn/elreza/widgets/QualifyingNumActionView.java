/*
 * Inflates a layout containing a NumActionView and forwards three number-setting calls to it: one
 * takes a string and two take an int.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.elreza.ko.mobile.arenalibrary.R;

/**
 * 创建QualifyingNumActionView
 */

public class QualifyingNumActionView extends LinearLayout{

    /**
     * Looked up once in initView. Every public setter uses it without a null check, so the layout
     * must contain qualifying_num_action_view.
     */
    NumActionView mNumActionView;

    public QualifyingNumActionView(Context context) {
        super(context);
        initView(context);
    }

    public QualifyingNumActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QualifyingNumActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context){
        // load UI
        LayoutInflater.from(context).inflate(R.layout.view_qualifying_num_action_bg, this);
        mNumActionView = (NumActionView)findViewById(R.id.qualifying_num_action_view);
    }

    /**
     * 带动画效果更新数字
     * @param updateNum
     */
    public void setUpdateNum(String updateNum) {
        // This is pure delegation; any behaviour, animated or not, comes from NumActionView.
        mNumActionView.setUpdateNum(updateNum);
    }

    /**
     * 带动画效果更新数字
     * @param updateNum
     */
    public void setUpdateNumWithAction(int updateNum) {
       mNumActionView.setUpdateNumWithAction(updateNum);
    }

    /**
     * 不带动画效果更新数字
     * @param updateNum
     */
    public void setUpdateNumWithInit(int updateNum) {
        mNumActionView.setUpdateNumWithInit(updateNum);
    }
}
