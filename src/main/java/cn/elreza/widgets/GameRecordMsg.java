/*
 * Shows a single key/value text row inflated from a layout; setGameRecordMsg updates one or both
 * texts.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.mobile.arenalibrary.R;

public class GameRecordMsg extends LinearLayout {

    private TextView mGameRecordMsgKey = null;
    private TextView mGameRecordMsgValue = null;

    public GameRecordMsg(Context context) {
        super(context);
        init(context);
    }

    public GameRecordMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameRecordMsg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // Inflates straight into this LinearLayout, so the two TextViews are found on this view
        // itself.
        LayoutInflater.from(context).inflate(R.layout.item_game_record_msg, this);
        mGameRecordMsgKey = (TextView) findViewById(R.id.game_record_msg_key);
        mGameRecordMsgValue = (TextView) findViewById(R.id.game_record_msg_value);
    }

    private void setGameRecordMsgKey(String key){
        mGameRecordMsgKey.setText(key);
    }

    private void setGameRecordMsgValue(String value){
        mGameRecordMsgValue.setText(value);
    }

    public void setGameRecordMsg(String key, String value) {
        // A null key or value leaves that TextView's current text unchanged instead of clearing
        // it.
        if(key != null){
            setGameRecordMsgKey(key);
        }
        if(value != null){
            setGameRecordMsgValue(value);
        }
    }
}
