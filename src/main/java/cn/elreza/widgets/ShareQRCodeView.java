/*
 * Shows a QR code image with a logo over it, inflating its own layout into itself when
 * constructed. The showQRCode methods build the bitmap through QRCodeUtil on the calling thread
 * and set the logo. DecodeTask does the same build on an AsyncTask background thread, then applies
 * the result and the logo on the UI thread.
 */
package cn.elreza.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.QRCodeUtil;

/**
 * 分享二维码的View
 *
 */
public class ShareQRCodeView extends FrameLayout {

  private static final Logger LOG = Logger.getLogger(ShareQRCodeView.class);

  private ImageView mQrCodeView;

  private ImageView mLogoView;

  private DecodeTask mDecodeTask;

  private Context mContext;

  public ShareQRCodeView(Context context) {
    super(context);
    // mContext must be set before initUI, which inflates with LayoutInflater.from(mContext).
    initContext(context);
    initUI(context, null, this);
  }

  public ShareQRCodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initContext(context);
    initUI(context, null, this);
  }

  public ShareQRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initContext(context);
    initUI(context, null, this);
  }

  private void initContext(Context context) {
    mContext = context;
  }

  private void initView() {
    if (this == null) {
      return;
    }
    mQrCodeView = (ImageView) findViewById(R.id.qr_code_image);
    mLogoView = (ImageView) findViewById(R.id.qr_code_image_logo);
  }

  protected void initUI(Context context, AttributeSet attrs, ViewGroup parent) {
    // attachToRoot is true with this view as parent, so the layout's children join this
    // FrameLayout. That is how initView can find them by id.
    LayoutInflater.from(mContext).inflate(R.layout.share_qrcode_view, parent, true);
    initView();
  }

  @SuppressLint("NewApi")
  public class DecodeTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView mQRCodeImage;

    DecodeTask(ImageView imageView) {
      mQRCodeImage = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
      String sharePage = params[0];
      return QRCodeUtil.createImage(sharePage, 2);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
      // AsyncTask runs onPostExecute on the UI thread, so the views can be updated here.
      mQRCodeImage.setImageBitmap(result);
      mLogoView.setBackgroundResource(R.drawable.ko_share_icon_logo);
    }
  }

  @Deprecated
  public void showQRCode(String qrCodeStr) {
    Bitmap bitmap = QRCodeUtil.createImage(qrCodeStr, 1);
    mQrCodeView.setImageBitmap(bitmap);
    mLogoView.setBackgroundResource(R.drawable.ko_share_icon_logo);
  }

  /**
   * Same as the deprecated overload, but the caller chooses the logo drawable.
   */
  public void showQRCode(String qrCodeStr, int appLogo) {
    Bitmap bitmap = QRCodeUtil.createImage(qrCodeStr, 1);
    mQrCodeView.setImageBitmap(bitmap);
    mLogoView.setBackgroundResource(appLogo);
  }
}
