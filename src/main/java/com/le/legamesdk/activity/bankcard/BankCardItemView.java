/*
 * Fills one bank-card row from a LeBankCardInfo with the bank code, card type, a masked card
 * number and a logo downloaded in the background. The unbind button reports the full card number
 * to the BankCardItemListener passed to init. getBitmapFromURL fetches the logo on a new thread
 * and hands the decoded bitmap back through a Handler created on the caller's thread.
 */
package com.le.legamesdk.activity.bankcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.le.legamesdk.datamodel.LeBankCardInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BankCardItemView extends LinearLayout {

    /**
     * Kept from the constructor for the ResourceUtil id lookups in init.
     */
    private Context context;

    public interface BankCardItemListener {
        void onClickItem(String cardNumber);
    }

    /**
     * Only the XML inflation constructor exists, so rows are created by inflating the item layout,
     * as BankCardAdapter does.
     */
    public BankCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Call this after inflation, so that the child views with these resource names exist.
     */
    public void init(final LeBankCardInfo bankCardInfo, final BankCardItemListener listener) {
        Button unbindBtn = (Button) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_unbind_btn"));
        TextView bankCodeTxt = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_name"));
        TextView bankCardTypeTxt = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_type"));
        TextView bankCardNumberTxt = (TextView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_number"));
        ImageView bankLogoImg = (ImageView) findViewById(ResourceUtil.getIdResource(context, "le_sdk_bank_card_logo"));

        bankCodeTxt.setText(bankCardInfo.getBank_code());
        bankCardTypeTxt.setText(bankCardInfo.getCard_ty_name());
        bankCardNumberTxt.setText(hideBankCardNumber(bankCardInfo.getCard_no()));
        getBitmapFromURL(bankLogoImg, bankCardInfo.getLogo_url());

        unbindBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the raw card number, not the masked display text.
                    listener.onClickItem(bankCardInfo.getCard_no());
                }
            }
        });
    }

    /**
     * Keeps only the last four characters after a leading space, so 6222021234567890 gives "
     * 7890". A null or empty value, or one of four characters or fewer, returns the fixed masked
     * placeholder, so a short number is never shown in full.
     */
    private String hideBankCardNumber(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber) || cardNumber.length() <= 4) {
            return " ＊＊＊＊ ";
        }

        int length = cardNumber.length();

        return " " + cardNumber.substring(length - 4, length);
    }

    /**
     * The Handler is built on the calling thread, so the caller needs a Looper, normally the UI
     * thread. Each call starts its own download thread and sends at most one message.
     */
    public static void getBitmapFromURL(final ImageView imageView, final String src) {
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A null bitmap from a failed decode is ignored, and the previous image stays.
                if (msg != null && msg.obj != null) {
                    if (msg.obj instanceof Bitmap) {
                        imageView.setImageBitmap((Bitmap) msg.obj);
                    }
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
                    msg.setTarget(handler);
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    // A bad URL or a connection or read failure is only printed and no message is
                    // sent, so the logo stays as it was.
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
