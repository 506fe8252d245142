/*
 * An empty-state panel that shows a message and a button. showNoDataTip makes the inner panel
 * visible and fills in any non-null message and button text. It is also where the button field is
 * assigned, so it has to run before setBtnNotTipBtnOnClickListener.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;

public class NoDataTipView extends LinearLayout {

    private final static Logger LOG = Logger.getLogger(NoDataTipView.class);
   
    /**
     * mNoDataTipView is found in initView, while mBtnNotTipBtn stays null until showNoDataTip
     * looks it up.
     */
    private View mNoDataTipView;
    private Button mBtnNotTipBtn;
    
    public NoDataTipView(Context context) {
        super(context);
        this.mNoDataTipView = null;
        this.mBtnNotTipBtn = null;
        
        initView(context);
    }

    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mNoDataTipView = null;
        this.mBtnNotTipBtn = null;
        
        initView(context);
    }

    public NoDataTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mNoDataTipView = null;
        this.mBtnNotTipBtn = null;
        
        initView(context);
    }
    
    public void initView(Context context){
    	LayoutInflater.from(context).inflate(R.layout.no_data_tip, this);
    	this.mNoDataTipView = findViewById(R.id.ko_no_data_lyt_tip);
    }
    
    public void setBtnNotTipBtnOnClickListener(View.OnClickListener mClickListener) {
    	this.mBtnNotTipBtn.setOnClickListener(mClickListener);
    }
    
    public void showNoDataTip(String mesg, String btnText){
    	this.mNoDataTipView.setVisibility(View.VISIBLE);
    	
    	// A null message or null button text leaves the text that the layout already shows.
    	if (null != mesg){
    		TextView txtViewTip = (TextView) this.mNoDataTipView.findViewById(R.id.ko_no_data_tip_msg);
    		txtViewTip.setText(mesg);
    	}
    	
    	this.mBtnNotTipBtn = (Button)this.mNoDataTipView.findViewById(R.id.ko_no_data_back_bt);
    	if (null != btnText) {
    		this.mBtnNotTipBtn.setText(btnText);
    	}
    	
    }
}
