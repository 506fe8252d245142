/*
 * A dialog with a spinning loading icon and an optional prompt line. create applies the dialog
 * style and layout and centers the window. It blocks cancelling by outside touch and sets back-key
 * cancelling from its flag. The icon and prompt views are looked up lazily from that layout, so
 * the content view must be set before focus changes or setPrompt is called.
 */
package cn.elreza.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.widget.R;

public class KOLoadingDialog extends Dialog {
    private static final Logger LOG = Logger.getLogger(KOLoadingDialog.class);
    private Context context;
    private TextView tv_prompt;
    private ImageView img;

    public KOLoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public KOLoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public static KOLoadingDialog create(Context context) {

        return create(context, true);
    }

    public static KOLoadingDialog create(Context context, boolean cancelable) {
        // Only dialogs built here get the layout that holds the icon and prompt views; a dialog
        // made with a constructor alone finds neither.
        KOLoadingDialog dialog = new KOLoadingDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.ko_widget_loading_dialog);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public void dismiss() {
        // Hiding the prompt on dismiss means a reused dialog shows no old text until setPrompt is
        // called again.
        super.dismiss();

        if (tv_prompt != null) {
            tv_prompt.setVisibility(View.GONE);
        }
    }

    /**
     * 获得焦点时启动图标的旋转动画
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (img == null) {
            img = (ImageView)findViewById(R.id.widget_loading_icon);
        }
        // Clearing first stops the spin when focus is lost and keeps a regained focus from
        // starting over a running animation.
        img.clearAnimation();// 原始动画清除

        if (hasFocus) {
            // Pivot at the view's center, one full turn every 1000 ms, repeated forever.
            RotateAnimation anim = new RotateAnimation(0, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            anim.setInterpolator(lin);// 匀速
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(1000);

            img.startAnimation(anim);
        }
    }

    public void setPrompt(String dialogTitle) {
        if (tv_prompt == null) {
            tv_prompt = (TextView)findViewById(R.id.widget_loading_tv_title);
        }

        // The prompt starts hidden after any dismiss, so each call makes it visible again before
        // setting its text.
        if (tv_prompt.getVisibility() != View.VISIBLE) {
            tv_prompt.setVisibility(View.VISIBLE);
        }

        tv_prompt.setText(dialogTitle);
    }
}
