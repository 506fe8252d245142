/*
 * Shows a one-line broadcast strip that merges a system message with a list of reward records,
 * coloring each nickname and game name. The view starts hidden; setSysMsg and setQBMsg store
 * non-empty input and call the private setText(), which clears the highlight lists and rebuilds
 * the string through addTestBroadcastStr. That method records the character ranges of each
 * nickname and game name, and setText(String) then makes the view visible and turns those ranges
 * into color spans. The ranges are offsets into the freshly built string, so they hold only while
 * building and coloring run as one pass.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elreza.ko.entry.RaceRewardRecord;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

import java.util.List;

public class HomeBroadcastView extends LinearLayout {
    private static final Logger LOG = Logger.getLogger(HomeBroadcastView.class);

    private MarqueeTextView mMsgTv1; //公告栏信息
    private MarqueeTextView mMsgTv2;
    private ImageView mBroadCastIcon;
    private String mSysMsgStr = "";//系统公告
    private RaceRewardRecord[] mQbRecordList = new RaceRewardRecord[0];//Q币获取记录
    private String mBroadcastDesc2;
    private List<ColorPosition> mNamePositionList = new java.util.ArrayList<ColorPosition>();
    private List<ColorPosition> mGamePositionList = new java.util.ArrayList<ColorPosition>();
    /**
     * 高亮设置
     */
    private static class ColorPosition {
        /**
         * Start is inclusive and end is exclusive, both measured in the combined string, matching
         * what Spannable.setSpan expects.
         */
        public int start;
        public int end;
    }

    public HomeBroadcastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HomeBroadcastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeBroadcastView(Context context) {
        super(context);
        init();
    }

    private String mSpacce;
    /**
     * Builds a run of 25 spaces once and caches it in mSpacce, so every record separator has the
     * same length that addTestBroadcastStr later trims.
     */
    private String getSpaceString(){
        
        if(!TextUtils.isEmpty(mSpacce)){
            return mSpacce;
        }
        String text = "";
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        StringBuilder tempStr = new StringBuilder(text);
        for (int i = 0; i < 25; i++) {
            tempStr.append(" ");
        }
        mSpacce= tempStr.toString();
        return mSpacce;
    }
    /**
     * 初始化视图
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.home_broadcast_view, this);
        mMsgTv1 = (MarqueeTextView) this.findViewById(R.id.ko_home_broadcast_tv_msg1);
        mBroadCastIcon = (ImageView) findViewById(R.id.broad_cast_icon);
        // Stays hidden until the first message or record list arrives, because only
        // setText(String) makes it visible.
        setVisibility(GONE);
        mBroadcastDesc2 = this.getContext().getString(R.string.ko_race_broadcast_desc_2);
    }

    /**
     * 用于合并显示系统消息和Q币获取记录.
     */
    private void setText() {
        String text;
        // 重新生成文本前清除旧的高亮位置
        mNamePositionList.clear();
        mGamePositionList.clear();
        // The position lists must be empty here because addTestBroadcastStr only appends to them;
        // stale ranges would color the wrong characters.
        text=addTestBroadcastStr(mSysMsgStr,mQbRecordList);
        setText(text);
    }
    
    
    private void setText(String text){
        setVisibility(VISIBLE);
    	Spannable span = new SpannableStringBuilder(text);
    	// Span to set text color to some RGB value
    	int red = getResources().getColor(R.color.ko_race_broadcast_nickname_color);
    	for(int i=0;i<mNamePositionList.size();i++){
    		ColorPosition pos = mNamePositionList.get(i);
    		ForegroundColorSpan fcs = new ForegroundColorSpan(red);
    		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a name outside the
    		// color.
    		span.setSpan(fcs, pos.start, pos.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	red = getResources().getColor(R.color.ko_race_broadcast_gamename_color);
    	for(int i=0;i<mGamePositionList.size();i++){
    		ColorPosition pos = mGamePositionList.get(i);
    		ForegroundColorSpan fcs = new ForegroundColorSpan(red);
    		span.setSpan(fcs, pos.start, pos.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}
    	mMsgTv1.setText(span);
    }
    
    
    /**
     * Appends each record's ranges to the shared lists without clearing them. For example, with
     * sysMsg "Hi" and a first nickname "Ann", the name range is 2 to 5 and the game name starts
     * right after mBroadcastDesc2.
     */
    public String addTestBroadcastStr(String sysMsg,RaceRewardRecord[] qbRecordList) {
    	StringBuilder sb = new StringBuilder();
    	sb.append(sysMsg);
    	for (RaceRewardRecord record : qbRecordList) {
    		ColorPosition pos = new ColorPosition();
    		pos.start = sb.length();
    		sb.append(record.nickname);
    		pos.end = sb.length();
    		mNamePositionList.add(pos);
            sb.append(mBroadcastDesc2);
    		pos = new ColorPosition();
    		String gameName = record.gameName;
            pos.start = sb.length();
    		sb.append(gameName);
    		pos.end = sb.length();
    		mGamePositionList.add(pos);
            sb.append(record.raceName);
            sb.append(this.getContext().getString(R.string.ko_race_broadcast_desc_3, record.productNum + record.productName));
        	sb.append(getSpaceString());
		}
    	
    	// 去掉最后一条记录后的空白
    	int spaceLength = getSpaceString().length();
    	// Only when records exist was a trailing separator appended. An empty array leaves sysMsg
    	// untouched.
    	if(qbRecordList.length != 0){
        	sb.delete(sb.length()-spaceLength, sb.length());
    	}
    	
    	return sb.toString();
    }

    /**
     * 获取当前的文本信息
     *
     * @return 文本信息
     */
    public String getText() {
        return mMsgTv1.getText().toString();
    }

    /**
     * 设置是否显示图标
     *
     * @param pVisible true 代表显示.
     */
    public void setBroadCastIconVisibility(boolean pVisible) {
        if (pVisible) {
            mBroadCastIcon.setVisibility(VISIBLE);
        } else {
            mBroadCastIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置Q币获取记录
     *
     * @param pRecordList 记录对象
     */
    public void setQBMsg(RaceRewardRecord[] pRecordList){
        // A null or empty array is ignored, so earlier records stay on screen and cannot be
        // cleared through this call.
        if (pRecordList != null && pRecordList.length > 0) {
            mQbRecordList = pRecordList;
            setText();
        }
    }
    /**
     * 设置系统消息
     *
     * @param pMsg 消息
     */
    public void setSysMsg(String pMsg) {
        // Null or empty text is ignored and the previous system message is kept.
        if (!TextUtils.isEmpty(pMsg)) {
            mSysMsgStr = pMsg;
            setText();
        }
    }
}
