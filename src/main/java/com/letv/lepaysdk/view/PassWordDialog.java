/*
 * Shows a dialog for entering a numeric payment password. initUI finds every view by its resource
 * name and blocks cancellation. The setters then show or hide individual rows based on null or -1
 * arguments. The caller calls the setters, then show(), then setFocusable, which focuses the
 * password field and raises the soft keyboard after a short delay. Closing depends on the listener
 * passed to setOnExitClickListener, because back-key cancellation is turned off.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * @Dec 输入密码Dilog
 */

public class PassWordDialog extends Dialog {

    /**
     * Used for every resource lookup in initUI.
     */
    private Context mContext;
    private TextView mtv_title,
    			mtv_bank,
    			mtv_money,
    			mtv_desc,
    			mtv_forgetPassword,
    			mtv_desc_num;
    
    private PasswordView passwordView;
    private ImageView miv_btnExit,miv_desc,miv_line;
    
    private LinearLayout mll_desc;

    public PassWordDialog(Context context) {
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        mContext = context;
        initUI();
    }

    public PassWordDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initUI();
    }


    public PassWordDialog(Context context, boolean cancelable,
                       DialogInterface.OnCancelListener cancelListener) {
        super(context, ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        mContext = context;
        initUI();
    }

    /**
     * The setters call methods on these views directly, so each id must exist in the layout.
     */
    private void initUI(){
        setContentView(ResourceUtil.getLayoutResource(mContext, "lepay_password_dialog"));
        
        mtv_title = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_title"));
        mll_desc = (LinearLayout) findViewById(ResourceUtil.getIdResource(mContext, "lepay_ll_password_dialog_tv"));
        mtv_desc = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_desc"));
        mtv_money = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_money"));
        mtv_bank = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_bank"));
        miv_line = (ImageView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_iv_password_dialog_line"));
        mtv_forgetPassword = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_password_dialog_forget_password"));
        
        passwordView = (PasswordView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_passworeview"));

        miv_btnExit = (ImageView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_iv_password_dialog_exit"));
        mtv_desc_num = (TextView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_tv_desc_num"));
        miv_desc = (ImageView) findViewById(ResourceUtil.getIdResource(mContext, "lepay_iv_desc"));
        // Numeric input type, so the soft keyboard offers digits.
        passwordView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Back-key and outside-touch cancellation are off, so the dialog closes only through code
        // such as the exit listener.
        setCancelable(false);
    }
    
    public void setTitle(String title){
    	// A null title keeps whatever title text the layout defines.
    	if (title!=null) {
    		mtv_title.setText(title);
		}
    }
    
    /**
     * Takes a View visibility constant as given and applies it only to the description text, not
     * to its enclosing layout.
     */
    public void setDescIsVisible(int visible){
    	mtv_desc.setVisibility(visible);
    }

    public void setDescNum(int descNum){
    	// -1 hides both the counter and its icon; any other value, for example 3, shows text
    	// stating that 3 attempts remain.
    	if (descNum!=-1) {
    		mtv_desc_num.setText("剩余"+descNum+"次尝试机会");
        	mtv_desc_num.setVisibility(View.VISIBLE);
        	miv_desc.setVisibility(View.VISIBLE);
		}else {
			mtv_desc_num.setVisibility(View.GONE);
			miv_desc.setVisibility(View.GONE);
		}
    }
    
    public void setDescMoneyText(String desc){
    	// A null amount hides the money view.
    	if (desc!=null) {
			mtv_money.setText(desc);
	    	mtv_money.setVisibility(View.VISIBLE);
		}else {
			mtv_money.setVisibility(View.GONE);
		}
    }
    
    public void setBankText(String bankText){
    	// The bank text and its divider line are shown or hidden together.
    	if (bankText!=null) {
    		mtv_bank.setText(bankText);
    		mtv_bank.setVisibility(View.VISIBLE);
    		miv_line.setVisibility(View.VISIBLE);
		}else {
			mtv_bank.setVisibility(View.GONE);
			miv_line.setVisibility(View.GONE);
		}
    }
    
    public void setForgetPassWordClickListener(android.view.View.OnClickListener listener){
    	// Without a listener the forgot-password link is hidden, so it never appears without a
    	// click action.
    	if (listener!=null) {
    		mtv_forgetPassword.setOnClickListener(listener);
        	mtv_forgetPassword.setVisibility(View.VISIBLE);
		}else{
			mtv_forgetPassword.setVisibility(View.GONE);
		}
    }
    
    /**
     * Focus is taken at once, but the keyboard request runs 100 ms later on the Timer's own
     * thread.
     */
    public void setFocusable(){
    	passwordView.setFocusable(true);
    	passwordView.setFocusableInTouchMode(true);
    	passwordView.requestFocus();
		Timer timer = new Timer();
    	timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				InputMethodManager inputManager = 
			              (InputMethodManager)passwordView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(passwordView, 0);
			}
		}, 100L);
    }
    
    public void setPassWordListener(PasswordView.OnPasswordCompletedListener listener){
    	// Passed straight to PasswordView, which decides when input counts as complete.
    	passwordView.setOnPasswordCompletedListener(listener);
    }
    
    public void setOnExitClickListener(android.view.View.OnClickListener listener){
    	// Only the exit icon gets this listener; DialogUtils passes one that dismisses the dialog.
    	miv_btnExit.setOnClickListener(listener);
    }
}
