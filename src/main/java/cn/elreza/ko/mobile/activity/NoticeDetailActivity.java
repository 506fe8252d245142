/*
 * Displays one PushMessage notice taken from the intent extra "noticeEntry": its title, sender,
 * start date, HTML body and an optional image. The notice is then marked read through MailManager
 * as soon as it is shown. The confirm button's label depends on the notice's command type. Its
 * clicks are throttled to one per second and then passed to MailManager.onNoticeClicked with the
 * same notice.
 */
package cn.elreza.ko.mobile.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.entry.PushMessage;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.mobile.mail.MailManager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.DisplayUtils;
import cn.elreza.ko.util.ImageUtils;

import java.util.Calendar;

public class NoticeDetailActivity extends KoCoreBaseActivity implements View.OnClickListener{
    private static final Logger logger = Logger.getLogger(NoticeDetailActivity.class);

    private ImageView contentImage;
    private TextView titleText, fromText, dateText, contentText;
    private Button confirmButton;
    /**
     * Minimum gap in milliseconds between two handled clicks on the confirm button.
     */
    private int minClickInterval = 1000;
    private long lastClickTime = 0l;
    private PushMessage notice = null;
    /**
     * Binds the views, so it must run after setContentView; onCreate calls it in that order before
     * filling them.
     */
    @Override
    protected final void initActionBar() {
        super.initActionBar();
        updateActionBarTitle(getString(R.string.ko_setting_tips_notice_detail));
        contentImage = (ImageView)findViewById(R.id.noticedetail_content_img);
        titleText = (TextView)findViewById(R.id.noticedetail_title);
        fromText = (TextView)findViewById(R.id.noticedetail_from);
        dateText = (TextView)findViewById(R.id.noticedetail_date);
        contentText = (TextView)findViewById(R.id.noticedetail_content);
        confirmButton = (Button)findViewById(R.id.noticedetail_confirm);
        confirmButton.setOnClickListener(this);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict: a click exactly 1000 ms after the last handled one is ignored,
        // while one at 1001 ms passes. Because lastClickTime starts at 0, the first click always
        // passes.
        if (currentTime - lastClickTime >minClickInterval) {
            lastClickTime = currentTime;
            MailManager.getInstance().onNoticeClicked(this, notice);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko_noticedetail_layout);
        notice = (PushMessage) getIntent().getSerializableExtra("noticeEntry");
        initActionBar();
        // Without the extra there is nothing to show, so the activity finishes instead of filling
        // the views.
        if (notice == null) {
            this.finish();
        }else {
            titleText.setText(notice.title);
            fromText.setText(notice.sender.userName);
            dateText.setText(notice.getStartDate());
            contentText.setText(Html.fromHtml(notice.plainText));
            // An image is loaded only for a URL of at least two characters.
            if (notice.imagesUrl != null && !"".equals(notice.imagesUrl) && notice.imagesUrl.length() > 1) {
                ImageUtils.getInstance().showImageAsBackground(notice.imagesUrl, contentImage, R.drawable.kodefault, false, null);
            }


            if (notice.cmdType.getValue() == 1 || notice.cmdType.getValue() == 0) {
                confirmButton.setText(getResources().getString(R.string.ko_i_know));
            }else {
                confirmButton.setText(getResources().getString(R.string.ko_go_to_see));
            }


            MailManager.getInstance().markNoticeRead(this, notice);
        }
        new SafeClickListener(){
            @Override
            public void onNoDoubleClick(View v) {
                NoticeDetailActivity.this.closeActivity();
            }
        };
        DisplayUtils.isDoubleClick();
    }
}
