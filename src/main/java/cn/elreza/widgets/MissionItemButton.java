/*
 * A mission action button whose background, label, label colour, icon and enabled state are
 * switched by updateBtnState from one of six public TYPE_ codes. updateBtnState maps each code to
 * an internal status for setButtonStatus. That method chooses between a to-do background view,
 * drawn with one of three drawables, and a reward background view. updateBtnState then sets the
 * text, colour, icon and enabled state itself.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class MissionItemButton extends RelativeLayout {


    private final static Logger LOG = Logger.getLogger(MissionItemButton.class);

    /**
     * These codes are the inputs to updateBtnState; the single-step and multi-step variants of a
     * state look the same.
     */
    public final static int TYPE_GET_REWARD = 1;
    public final static int TYPE_MUL_STEP_CLICKABLE = 2;
    public final static int TYPE_SINGLE_STEP_CLICKABLE = 3;
    public final static int TYPE_SINGLE_STEP_DISABLE = 4;
    public final static int TYPE_MUL_STEP_DISABLE = 5;
    public final static int TYPE_DOING = 6;

    /**
     * These are alternatives: each status that setButtonStatus handles leaves exactly one of them
     * visible.
     */
    private View mTodoBtBg;
    private View mRewardBtBg;

    private RelativeLayout mMissionItemBtnBg = null;
    private TextView mBtnText = null;
    private ImageView mBtnToDoIcon = null;

    public MissionItemButton(Context context) {
        super(context);
        initView(context);
    }

    public MissionItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MissionItemButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.mission_item_button, this);
        mTodoBtBg = findViewById(R.id.mission_item_todo_bt_bg);
        mRewardBtBg = findViewById(R.id.mission_item_reward_bt_bg);
        mMissionItemBtnBg = (RelativeLayout) findViewById(R.id.mission_item_btn_bg);
        mBtnText = (TextView) findViewById(R.id.mission_item_btn_to_do_txt);
        mBtnToDoIcon = (ImageView) findViewById(R.id.mission_item_btn_to_do_icon);
    }

    /**
     * TODO    0
     * REWARD  1
     * DISABLE -1
     * DOING   2
     * @param status 0：TODO，1:REWARD，-1:DISABLE , 2:DOING
     */
    private void setButtonStatus(int status){
        // Values other than 0, 1, -1 and 2 match no branch and leave both backgrounds as they
        // were.
        if(status==0){
            mTodoBtBg.setBackgroundResource(R.drawable.mission_item_todo_btn_selector);
            mTodoBtBg.setVisibility(View.VISIBLE);
            mRewardBtBg.setVisibility(View.GONE);
        }else if(status==1){
            mTodoBtBg.setBackgroundResource(R.drawable.mission_item_todo_btn_selector);
            mTodoBtBg.setVisibility(View.GONE);
            mRewardBtBg.setVisibility(View.VISIBLE);
        }else if(status==-1){
            mTodoBtBg.setBackgroundResource(R.drawable.mission_item_todo_btn_disable);
            mTodoBtBg.setVisibility(View.VISIBLE);
            mRewardBtBg.setVisibility(View.GONE);
        }else if(status==2){
            mTodoBtBg.setBackgroundResource(R.drawable.mission_item_doing_btn_bg);
            mTodoBtBg.setVisibility(View.VISIBLE);
            mRewardBtBg.setVisibility(View.GONE);
        }

    }

    /**
     * The inner background is enabled only for the clickable and reward types, and the to-do icon
     * is shown only for the clickable types.
     */
    public void updateBtnState(int type) {
        switch (type) {
            case TYPE_SINGLE_STEP_CLICKABLE:
            case TYPE_MUL_STEP_CLICKABLE:
                setButtonStatus(0);
                mMissionItemBtnBg.setEnabled(true);
                mBtnToDoIcon.setVisibility(View.VISIBLE);
                mBtnText.setText(getContext().getString(R.string.ko_to_complete));
                mBtnText.setTextColor(getContext().getResources().getColor(R.color.ko_white));
                break;
            case TYPE_SINGLE_STEP_DISABLE:
            case TYPE_MUL_STEP_DISABLE:
                setButtonStatus(-1);
                mMissionItemBtnBg.setEnabled(false);
                mBtnToDoIcon.setVisibility(View.GONE);
                mBtnText.setText(getContext().getString(R.string.ko_mission_disable));
                mBtnText.setTextColor(getContext().getResources().getColor(R.color.grey));
                break;
            // The reward background replaces the to-do one here, and the label switches to the
            // get-reward string.
            case TYPE_GET_REWARD:
                setButtonStatus(1);
                mMissionItemBtnBg.setEnabled(true);
                mBtnText.setText(getContext().getString(R.string.ko_get_reward));
                mBtnText.setTextColor(getContext().getResources().getColor(R.color.ko_white));
                mBtnToDoIcon.setVisibility(View.GONE);
                break;

            case TYPE_DOING:
                setButtonStatus(2);
                mMissionItemBtnBg.setEnabled(false);
                mBtnToDoIcon.setVisibility(View.GONE);
                mBtnText.setText(getContext().getString(R.string.ko_achieve_doing));
                mBtnText.setTextColor(getContext().getResources().getColor(R.color.ko_white));
                break;
            // An unknown type only resets the background to the to-do look. The text, colour, icon
            // and enabled state keep whatever an earlier call set.
            default:
                setButtonStatus(0);
        }
    }
}
