/*
 * Builds and shows the SDK's confirm dialogs and password-entry dialogs, then widens each window
 * to the display's full pixel width. openCommonDialog configures a CommonDialog and stores it in
 * the static commonDialog field, which the hint dialog's negative button later dismisses. Both
 * public password methods go through the private openPasswordDialog and store the result in the
 * static dialog field, which the shared clickListener dismisses when the exit icon is tapped. Each
 * open overwrites these fields, so only the most recently opened dialog of each kind can be
 * reached from here.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.letv.lepaysdk.utils.LOG;
import com.letv.lepaysdk.utils.ResourceUtil;
import com.letv.lepaysdk.utils.UIUtils;

import java.util.List;

/**
 * 自定义Dialog管理类
 *
 */
public class DialogUtils {

    /**
     * Most recent CommonDialog, replaced on every openCommonDialog call; an earlier instance is
     * not dismissed when it is replaced.
     */
    public static CommonDialog commonDialog ;
    /**
     * Most recent password dialog from either show method; clickListener reads it at click time.
     */
    public static Dialog dialog ;
    /**
     * 设置CommonDialog属性
     *
     * @param title
     *            标题
     * @param drawableId
     *            标题图标
     * @param desc
     *            message详情
     * @param postiveStr
     *            确认键内容
     * @param postiveListener
     *            确认键监听
     * @param negativeStr
     *            取消按钮内容
     * @param negativeListener
     *            取消按钮监听
     */
    public static void openCommonDialog(Context context, String title,int drawableId,String desc,String postiveStr,View.OnClickListener postiveListener,String negativeStr,View.OnClickListener negativeListener,List<String> list){
        commonDialog = new CommonDialog(context);
        commonDialog.setTitle(drawableId,title);
        if(desc!=null){
            commonDialog.setDescription(desc);
        }
        
        // Button text is applied only together with a listener, so a text passed with a null
        // listener is ignored.
        if(postiveListener!=null){
            commonDialog.setPositiveButtonText(postiveStr);
            commonDialog.setPositiveButtonOnClickListener(postiveListener);
        }
        
        if(negativeListener!=null){
            commonDialog.setNegativeButtonText(negativeStr);
            commonDialog.setNegativeButtonOnClickListener(negativeListener);
        }
        
        // A null or empty list leaves the bank list unset.
        if(list!=null&&list.size()>0){
        	commonDialog.setBankList(list);
        }
        // Window attributes are edited after show(), and the width is set to the default display's
        // pixel width, for example 1080 on a 1080-pixel-wide screen.
        commonDialog.show();
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams attributes = commonDialog.getWindow().getAttributes();
        UIUtils.getScreenHeightPixels(context);
        attributes.width = windowManager.getDefaultDisplay().getWidth();
        commonDialog.getWindow().setAttributes(attributes);
    }
    
    /** 常驻的退出窗口 */
    private static View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The null check covers a tap that arrives before any password dialog has been stored
            // in the field.
            if (dialog!=null) {
                dialog.dismiss();
            }
        }
    };
    
    /**
     * 设置PasswordDialog属性
     * @param context
     * @param title  标题
     * @param isDescVisible  是否显示description
     * @param descMoneyText  money txt
     * @param descNum   描述尝试次数
     * @param bankText  银行卡信息
     * @param exitClickListener 退出键监听
     * @param forgetClickListener  忘记密码键监听
     * @param passwordListener  输入完密码回调
     */
    private static Dialog openPasswordDialog(Context context,String title,
    				boolean isDescVisible,String descMoneyText,int descNum,String bankText,
    				View.OnClickListener exitClickListener , View.OnClickListener forgetClickListener,PasswordView.OnPasswordCompletedListener passwordListener){
        // Null or -1 arguments hide rows: descNum -1 hides the attempt counter, a null bankText
        // hides the bank row, and a null forget listener hides the forgot-password link.
        PassWordDialog passWordDialog = new PassWordDialog(context);
        passWordDialog.setTitle(title);
        if (isDescVisible) {
            passWordDialog.setDescIsVisible(View.VISIBLE);
        }else {
            passWordDialog.setDescIsVisible(View.GONE);
        }
        passWordDialog.setDescNum(descNum);
        passWordDialog.setDescMoneyText(descMoneyText);
        passWordDialog.setBankText(bankText);
        passWordDialog.setOnExitClickListener(exitClickListener);
        passWordDialog.setForgetPassWordClickListener(forgetClickListener);
        passWordDialog.setPassWordListener(passwordListener);
        passWordDialog.show();
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams attributes = passWordDialog.getWindow().getAttributes();
        UIUtils.getScreenHeightPixels(context);
        attributes.width = windowManager.getDefaultDisplay().getWidth();
        passWordDialog.getWindow().setAttributes(attributes);
        // Called after show() and after the width change, so focus and the soft keyboard are
        // requested on a dialog that is already displayed.
        passWordDialog.setFocusable();
        return passWordDialog;
    }

    /**
     * 支付结果查询Hint  CommonDialog
     */
    public static void showHintDialog(final Context context, View.OnClickListener calcelListener){
    	// Title, icon, description and both button labels are looked up by resource name; the
    	// caller's listener drives the positive button, and a null list skips the bank list.
    	openCommonDialog(context, context.getString(ResourceUtil.getStringResource(context, "lepay_activity_dialog_btn_payprocess")),
				ResourceUtil.getDrawableResource(context, "lepay_icon_tips"), context.getString(ResourceUtil.getStringResource(context, "lepay_activity_dialog_btn_payprocess_desc")),
				context.getString(ResourceUtil.getStringResource(context, "lepay_activity_dialog_btn_wait")), calcelListener, context.getString(ResourceUtil.getStringResource(context, "lepay_activity_dialog_btn_payagen")),
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses whatever commonDialog holds when clicked, which is this dialog unless
				// another openCommonDialog call has run since.
				commonDialog.dismiss();
			}
		}, 
		null);
   
    }

    /**密码输入框*/
    public static Dialog showPasswordDialogInput(Context context,String title,
    		 String descMoneyText,PasswordView.OnPasswordCompletedListener passwordListener){
    	LOG.logI(title);
    	// Plain input mode: the description is hidden, -1 hides the attempt counter, and the null
    	// bank text and forget listener hide those rows.
    	Dialog openPasswordDialog = openPasswordDialog(context, 
    			title, false, descMoneyText, -1, 
    			null, clickListener, null, passwordListener);
    	// Stored so the shared exit listener can dismiss this instance.
    	dialog = openPasswordDialog;
    	return openPasswordDialog;

    }
    
    /**密码输入框*/
    public static Dialog showPasswordDialogPay(Context context,String title, String descMoneyText, int descNum,
   		 String bankText, View.OnClickListener forgetClickListener,PasswordView.OnPasswordCompletedListener passwordListener){
   	// Payment mode shows the description and the attempt counter; passing descNum -1 still hides
   	// the counter.
   	Dialog openPasswordDialog = openPasswordDialog(context,
   			title, true, descMoneyText, descNum,
   			bankText, clickListener, forgetClickListener, passwordListener);
   	dialog = openPasswordDialog;
   	return openPasswordDialog;

   }
}
