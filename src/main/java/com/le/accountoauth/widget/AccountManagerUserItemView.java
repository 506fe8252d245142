/*
 * Binds one account Record into a clickable row, showing its nickname and an avatar fetched from
 * its URL. init finds the avatar and name views by resource name, starts the avatar download
 * through getBitmapFromURL and makes the whole row report the Record to the listener.
 * getBitmapFromURL downloads and decodes the image on a new thread and passes the bitmap back
 * through a Handler. The ImageView is therefore only changed on the Handler's thread.
 */
package com.le.accountoauth.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le.accountoauth.utils.Record;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AccountManagerUserItemView extends RelativeLayout {
    public AccountManagerUserItemView(Context context) {
        super(context);
    }

    public AccountManagerUserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface AccountManagerUserItemListener {
        void onClick(Record record);
    }

    /**
     * Call this only after the layout holding the avatar and name ids has been inflated into this
     * view, because both views are looked up by resource name through ResourceUtil. A null
     * listener leaves the row clickable but makes clicks do nothing.
     */
    public void init(final Record record,
                     final AccountManagerUserItemListener listener) {
        ImageView imageView = (ImageView) findViewById(ResourceUtil.getIdResource(getContext(), "le_oauth_account_manager_user_item_avatar"));
        TextView textView = (TextView) findViewById(ResourceUtil.getIdResource(getContext(), "le_oauth_account_manager_user_item_name"));
        getBitmapFromURL(imageView, record.avatarUrl);
        textView.setText(record.nikeName);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(record);
                }
            }
        });
    }

    /**
     * The Handler is built on the calling thread, so the caller needs a Looper, normally the UI
     * thread. Each call starts its own thread and sends at most one message.
     */
    public static void getBitmapFromURL(final ImageView imageView, final String src) {
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // decodeStream returns null for data it cannot decode. The instanceof check then
                // fails, and the image stays unchanged.
                if (msg.obj instanceof Bitmap) {
                    imageView.setImageBitmap((Bitmap) msg.obj);
                }
                return false;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(src)
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap myBitmap;
                    try {
                        myBitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        // The stream is closed in finally, so it is released even if decoding
                        // throws.
                        input.close();
                    }
                    Message msg = Message.obtain();
                    msg.obj = myBitmap;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
