/*
 * Shows one PushMessage notice as a dialog-style screen and sends its taps to MailManager. The
 * notice arrives in the launching Intent under "noticeEntry". For a signed-in user, onCreate may
 * first rewrite the entry's cmdContent into a login link, then binds the views and calls
 * showNotice. For message type 5, showNotice parses cmdParam as card JSON, decrypts the card
 * number and password, and builds styled text with tap-to-copy spans; any other type shows
 * plainText as HTML after narrowing full-width characters. Each click goes through onClick, which
 * stores the entry MailManager returns and calls showNotice again, so the screen follows that
 * returned value.
 */
package cn.elreza.ko.mobile.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elreza.ko.api.GameListManager;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.entry.PushMessage;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.mail.MailManager;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.util.AppUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.switfpass.pay.utils.Base64;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 公告弹窗显示活动
 */
public class NoticeDialogActivity extends KoCoreBaseActivity implements View.OnClickListener {

    private static final Logger logger = Logger.getLogger(NoticeDialogActivity.class);
    private Button confirmButton;
    private TextView contentView;
    private ImageView contentImage;
    private TextView dateView;
    private TextView titleView;
    /**
     * Notice being shown. It is replaced by whatever MailManager returns after each read or click,
     * and a null value makes showNotice finish the activity.
     */
    private PushMessage noticeEntry = null;
    private View backgroundView;
    private View closeView;
    private View giftLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ko_noticedialog_layout);
        Intent intent = getIntent();
        // The extra must hold a PushMessage for this cast to succeed; when it is absent,
        // noticeEntry stays null and showNotice closes the screen.
        noticeEntry = (PushMessage) intent.getSerializableExtra("noticeEntry");
        if (noticeEntry != null) {
            UserAccountManager accountDirectory = UserAccountManager.getAccountDirectory();
            // Only a logged-in user gets the rewritten link, which carries the user id, token, the
            // nickname and id joined by an underscore (e.g. "abc" and 42 give "abc_42",
            // URI-encoded), the version code and name, and the channel.
            if (accountDirectory.isLogin()) {
                AppInfo2.getInstance().refresh();
                int versionCode = AppUtils.getVersionCode(this);
                String versionName = AppUtils.getVersionName(this);
                String channel = AppUtils.getKOChannel(this);
                String token = accountDirectory.getLoginUserToken();
                String nickName = accountDirectory.getLoginUserNickName();
                int userId = accountDirectory.getLoginUserId();
                String userName = nickName +"_"+ userId;
                String url = "https://club.arena.example/member.php?gameID=0&userID=" + userId + "&token=" + token + "&userName=" + Uri.encode(userName)
                        + "&pid=13&version=" + versionCode + "&versionName=" + versionName + "&channel=" + channel
                        + "&mod=logging&action=login&mobile=2";
                // Only a cmdContent that already points at member.php is replaced, so other
                // commands keep their own target; cmdContent must be non-null here.
                if (noticeEntry.cmdContent.contains("member.php")) {
                    noticeEntry.cmdContent = url;
                }
            }
        }

        closeView = findViewById(R.id.noticedialog_close);
        contentImage = (ImageView) findViewById(R.id.noticedialog_content_img);
        titleView = (TextView) findViewById(R.id.noticedialog_title);
        dateView = (TextView) findViewById(R.id.noticedialog_date);
        contentView = (TextView) findViewById(R.id.noticedialog_content);
        confirmButton = (Button) findViewById(R.id.noticedialog_confirm);
        giftLayout = findViewById(R.id.ko_message_top_gift);
        // The content panel gets a listener too, so onClick can recognise taps on it and return
        // without marking anything read.
        findViewById(R.id.notice_content_bg).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        backgroundView = findViewById(R.id.noticedialog_bg);
        backgroundView.setOnClickListener(this);
        // Runs even when noticeEntry is null; showNotice then finishes the activity.
        showNotice(noticeEntry);
    }


    /**
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串
     */
    private static String toHalfWidth(String input) {
        // Replaces U+3000 with an ASCII space and shifts each char strictly between U+FF00 and
        // U+FF5F down by 65248 (0xFEE0). For example, full-width 'Ａ' (U+FF21) becomes 'A'
        // (U+0041). Other characters are kept, and null or empty input returns "".
        if (!TextUtils.isEmpty(input)) {
            char c[] = input.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == '\u3000') {
                    c[i] = ' ';
                } else if (c[i] > '\uff00' && c[i] < '\uff5f') {
                    c[i] = (char) (c[i] - 65248);
                }
            }
            String returnString = new String(c);
            return returnString;
        } else {
            return "";
        }

    }

    /**
     * Fills the title, date, body, image and confirm label from entry. It is called from onCreate
     * and after every click, so a null entry must be handled, which it does by finishing the
     * activity.
     */
    private void showNotice(PushMessage entry) {
        if (entry == null) {
            finish();
            return;
        }
        titleView.setText(entry.title);
        dateView.setText(entry.getStartDate());
        // Type 5 is a gift card: the title view is hidden, the gift header is shown, and only the
        // first element of the cmdParam array is displayed.
        if (entry.msgType.getValue() == 5) {
            titleView.setVisibility(View.GONE);
            giftLayout.setVisibility(View.VISIBLE);
            CardInfo[] cardInfos = new Gson().fromJson(entry.cmdParam, CardInfo[].class);
            if (cardInfos != null && cardInfos.length > 0) {
                CardInfo cardInfo = cardInfos[0];
                try {
                    // decryptCard returns null on empty or undecodable input. The isEmpty checks
                    // below treat that as absent and write only a line break after the label.
                    String pwd = decryptCard(cardInfo.cardPassword, "YOUR_KEY");
                    final String cardNo = decryptCard(cardInfo.cardNumber, "YOUR_KEY");
                    String title = entry.title;
                    String content = entry.plainText;
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append("礼品名称：");
                    spannableStringBuilder.append(title).append("\n");
                    spannableStringBuilder.append("卡号：");
                    if (!TextUtils.isEmpty(cardNo)) {
                        // Each span offset is the builder length taken just before the append, so
                        // the colour covers exactly the appended text. "（点击复制）" is 6 chars, so
                        // startCheckIndex + 7 also takes in the following newline, and the click
                        // range +1..+7 starts after the opening bracket.
                        int startIndex = spannableStringBuilder.length();
                        spannableStringBuilder.append(cardNo);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ko_mall_qb_color)), startIndex, startIndex + cardNo.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        final int startCheckIndex = spannableStringBuilder.length();
                        spannableStringBuilder.append("（点击复制）").append("\n");
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ko_dialog_check_text_color)), startCheckIndex, startCheckIndex + 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        // The copy action sits inside two WeakClickSpan layers. Each layer holds
                        // its inner listener strongly through heldListener, so the action stays
                        // reachable as long as the text keeps the span.
                        spannableStringBuilder.setSpan(new WeakClickSpan(new WeakClickSpan(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(cardNo);
                                ToastUtils.showToast(NoticeDialogActivity.this, "密码已经复制");
                            }
                        })), startCheckIndex + 1, startCheckIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    } else {
                        spannableStringBuilder.append("\n");
                    }
                    final int beforeSpanLength = spannableStringBuilder.length();
                    spannableStringBuilder.append("密码：");
                    // The labels "密码：" (3 chars) and, below, "使用方法：" (5 chars) are coloured white
                    // using the same length-before-append offsets.
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), beforeSpanLength, beforeSpanLength + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (!TextUtils.isEmpty(pwd)) {
                        int startIndex = spannableStringBuilder.length();
                        spannableStringBuilder.append(pwd);
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ko_mall_qb_color)), startIndex, startIndex + pwd.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        final int startCheckIndex = spannableStringBuilder.length();
                        spannableStringBuilder.append("（点击复制）").append("\n").append("\n");
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ko_dialog_check_text_color)), startCheckIndex, startCheckIndex + 7, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableStringBuilder.setSpan(new WeakClickSpan(new WeakClickSpan(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(pwd);
                                ToastUtils.showToast(NoticeDialogActivity.this, "密码已经复制");
                            }
                        })), startCheckIndex + 1, startCheckIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    } else {
                        spannableStringBuilder.append("\n");
                    }
                    int applyStart = spannableStringBuilder.length();
                    spannableStringBuilder.append("使用方法：");
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), applyStart, applyStart + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableStringBuilder.append(content);
                    contentView.setText(spannableStringBuilder);
                    // LinkMovementMethod is what lets the ClickableSpans receive taps; without it
                    // the copy hints would be coloured text only.
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } else {
            // Non-gift notices show plainText as HTML after full-width letters and digits are
            // narrowed; null plainText becomes an empty body.
            String content = toHalfWidth(entry.plainText);
            contentView.setText(Html.fromHtml(content));
        }

        // Only an imagesUrl of two or more characters is loaded; otherwise the image view keeps
        // its layout default.
        if (entry.imagesUrl != null && !"".equals(entry.imagesUrl) && entry.imagesUrl.length() > 1) {
            ImageUtils.getInstance().showImage(entry.imagesUrl, contentImage);
        }
        if (entry.cmdType.getValue() == 1) {
            confirmButton.setText(getResources().getString(R.string.ko_i_know));
        } else if (entry.cmdType.getValue() == 0) {
            confirmButton.setText(getResources().getString(R.string.ko_i_know));
        } else {
            confirmButton.setText(getResources().getString(R.string.ko_go_to_see));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The notice is marked read after super.onBackPressed has started finishing the screen;
        // the returned entry is stored but not shown again.
        noticeEntry = MailManager.getInstance().markNoticeRead(getApplicationContext(), noticeEntry);
    }

    @Override
    public void onClick(View v) {
        // Every branch that reaches the end replaces noticeEntry with MailManager's result and
        // re-renders it; only the content panel returns early.
        int i = v.getId();
        if (i == R.id.notice_content_bg) {
            return;
        } else if (v == closeView) {
            noticeEntry = MailManager.getInstance().markNoticeRead(this, noticeEntry);
        } else if (v == confirmButton) {
            if (noticeEntry != null) {
                // cmdType 5 only reports the click. Type 6 parses cmdParam as a MatchRef and opens
                // BattleDetailActivity when the game id is known, otherwise showing a toast. Any
                // other type reports the click and finishes.
                if (noticeEntry.cmdType.getValue() == 5) {
                    noticeEntry = MailManager.getInstance().onNoticeClicked(getApplicationContext(), noticeEntry);

                } else if (noticeEntry.cmdType.getValue() == 6) {
                    Gson gson = new Gson();
                    PushMessage.MatchRef matchRef = gson.fromJson(noticeEntry.cmdParam, PushMessage.MatchRef.class);
                    if (matchRef != null) {
                        Game gameInfo = GameListManager.getInstance().findGame(matchRef.gameId);
                        if (gameInfo != null) {
                            BattleDetailActivity.start(this, gameInfo.getID(), matchRef.matchId, "NoticeDialogActivity");
                        } else {
                            ToastUtils.showToast(this, R.string.ko_game_not_exist);
                        }
                    }
                    noticeEntry = MailManager.getInstance().onNoticeClicked(getApplicationContext(), noticeEntry);
                } else {
                    noticeEntry = MailManager.getInstance().onNoticeClicked(getApplicationContext(), noticeEntry);
                    finish();
                }
            }
        } else if (backgroundView == v) {
            noticeEntry = MailManager.getInstance().markNoticeRead(getApplicationContext(), noticeEntry);
        }
        showNotice(noticeEntry);
    }


    /**
     * DES解密
     *
     * @param encrypted 加密之后得到的String
     * @param password 密钥
     * @return 解密后的字符串，失败时为 null
     */
    private static String decryptCard(String encrypted, String password) {
        // Base64-decodes the text and decrypts it with a DES key built from the password's
        // platform-charset bytes, using the provider's default mode and padding for "DES". Any
        // exception, such as a key shorter than 8 bytes or bad padding, is printed and yields
        // null, as does an empty string. The result is decoded with the platform charset.
        try {
            if ("".equals(encrypted))
                return null;
            byte rawKeyData[] = Base64.decode(encrypted);
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(password.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            byte decryptedData[] = cipher.doFinal(rawKeyData);
            return new String(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clickable span that forwards taps through a WeakReference while heldListener keeps the same
     * listener strongly referenced for as long as the span exists; it can also act as a
     * View.OnClickListener.
     */
    final class WeakClickSpan extends ClickableSpan implements View.OnClickListener {
        private WeakReference<android.view.View.OnClickListener> listener;
        private final android.view.View.OnClickListener heldListener;

        WeakClickSpan(android.view.View.OnClickListener onClickListener) {
            heldListener = onClickListener;
            listener = new WeakReference<android.view.View.OnClickListener>(onClickListener);
        }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
                // the referent is kept alive by heldListener
                android.view.View.OnClickListener target = listener.get();
                if (target != null) {
                    target.onClick(view);
                }
            }
        }

        /**
         * Empty override leaves the paint unchanged, so the span adds no underline or link colour
         * and the ForegroundColorSpan colours show through.
         */
        @Override
        public final void updateDrawState(TextPaint textpaint) {
        }
    }

    /**
     * Gson target for one element of the gift cmdParam array; the JSON keys cardNo and cardPws
     * fill the encrypted number and password.
     */
    public class CardInfo implements Serializable {
        @SerializedName("cardNo")
        String cardNumber;
        @SerializedName("cardPws")
        String cardPassword;
    }
}
