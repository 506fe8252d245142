/*
 * Keeps at most one spinning progress dialog on screen through the static mProgressDialog field.
 * Each showProgressDialog overload dismisses an instance that is showing, builds a fresh one,
 * optionally sets its text and cancelability, and shows it; the overloads without a flag default
 * to cancelable. dismissProgressDialog dismisses the current instance and clears the field.
 * Construction inflates the layout, starts the spin animation, and caches the text view that
 * setDesc fills.
 */
package com.letv.lepaysdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

public class MProgressDialog extends Dialog {

    private LayoutInflater inflater;
    private TextView mDesc;
    /**
     * Shared across all callers; the show methods replace it, and dismissProgressDialog sets it
     * back to null.
     */
    private static MProgressDialog mProgressDialog;
    private Context context;
    
    public static void showProgressDialog(Context context) {
        // Only a dialog that is showing is dismissed; a hidden previous instance is just dropped
        // when the field is reassigned.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setCancelable(true);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public static void showProgressDialog(Context context, boolean isCancelable) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setCancelable(isCancelable);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The text is set before show(), so the dialog appears with the message already visible.
     */
    public static void showProgressDialog(Context context, String text) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    	mProgressDialog = new MProgressDialog(context);
    	mProgressDialog.setDesc(text);
        mProgressDialog.setCancelable(true);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public static void showProgressDialog(Context context, String text,boolean isCancelable) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new MProgressDialog(context);
        mProgressDialog.setDesc(text);
        mProgressDialog.setCancelable(isCancelable);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void setDesc(String text) {
        // mDesc stays null if the layout lacks the text view; this method then does nothing.
        if (mDesc != null) {
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(text);
        }
    }
    
    public static void dismissProgressDialog(){
    	// Clearing the field makes repeated calls harmless and lets the next show start from a
    	// fresh instance.
    	if(mProgressDialog !=null){
    		mProgressDialog.dismiss();
    		mProgressDialog = null;
    	}
    }

    public MProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initUI();
    }
    
    public MProgressDialog(Context context) {
        // The theme is resolved by style name at runtime, so a missing style surfaces only when
        // this constructor runs.
        super(context,ResourceUtil.getStyleResource(context, "LePayCommonDialog"));
        this.context = context;
        initUI();
    }
    
    private void initUI() {
        inflater = LayoutInflater.from(context);
        View ll_main = inflater.inflate(ResourceUtil.getLayoutResource(context, "lepay_progress_dialog"),null);
        setContentView(ll_main);
        ImageView img = (ImageView) ll_main.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_image"));
        Animation operatingAnim = AnimationUtils.loadAnimation(context,ResourceUtil.getAnimResource(context, "lepay_progressdialog_anim"));
        // The animation starts during construction, so it is already running when show() is
        // called.
        img.startAnimation(operatingAnim);
        mDesc = (TextView) ll_main.findViewById(ResourceUtil.getIdResource(context, "lepay_progess_textview"));
    }
}
