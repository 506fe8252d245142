/*
 * Fills a plain list view with push notices, one row per PushMessage. For each position, getView
 * inflates a fresh row from the expandablelist_group_notice layout and picks the icon from the
 * message type. It then shows or hides the unread red dot and fills in the title and start date.
 * The list is held by reference, so changes the caller makes to it appear once the list view is
 * refreshed.
 */
package cn.elreza.ko.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.entry.PushMessage;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.MailManager;
import cn.elreza.widgets.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 自定义通知消息列表的adapter
 */
public final class NoticeAdapter extends BaseAdapter {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * 上下文
     */
    private Activity activity;

    /**
     * 通知列表数据
     */
    private List<PushMessage> notices;
    private MailManager coreManager = MailManager.getInstance();

    /**
     * 布局扩展
     */
    private LayoutInflater inflater;
    /**
     * 构造函数
     */
    public NoticeAdapter(Activity activity, List<PushMessage> notices) {
        this.activity = activity;
        this.notices = notices;
        // The inflater is fetched once from the activity and reused by every getView call.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the list view simply shows no rows.
        return (notices != null ? notices.size() : 0);
    }

    @Override
    public final Object getItem(int position) {
        // Returns null when no list was given; with a list, an out-of-range position throws from
        // List.get.
        return (notices != null ? notices.get(position) : null);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup groupView) {
        final PushMessage notice = notices.get(position);
        final View view = inflater.inflate(R.layout.expandablelist_group_notice, groupView, false);
        TextView textView = (TextView) view.findViewById(R.id.groupTo);
        TextView timeView = (TextView) view.findViewById(R.id.notice_time);
        CircularImageView noticeIconView = (CircularImageView) view.findViewById(R.id.notice_icon);
        ImageView noticeRedPointView = (ImageView) view.findViewById(R.id.notice_red_point);
        // Type 0 gets the mail icon and type 1 the news icon; any other value keeps whatever image
        // the layout defines.
        if (notice.msgType.getValue() == 0){
            noticeIconView.setImageResource(R.drawable.vs_news_ico_mail);
        }else if (notice.msgType.getValue() == 1){
            noticeIconView.setImageResource(R.drawable.vs_news_ico_news);
        }
        // Only an isRead value of 1 hides the red dot; 0 or any other value shows the notice as
        // unread.
        if (notice.isRead.getValue() == 1){
            noticeRedPointView.setVisibility(View.GONE);
        }else{
            noticeRedPointView.setVisibility(View.VISIBLE);
        }
        textView.setText(notice.title);
        timeView.setText(notice.getStartDate());
        return view;
    }
}
