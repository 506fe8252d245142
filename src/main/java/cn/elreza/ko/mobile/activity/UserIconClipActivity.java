/*
 * Crops a picture to a round avatar and writes it at two sizes. onCreate reads the source path and
 * the two output paths from the launching intent, decodes the picture scaled toward the display
 * size and turned by any non-zero degree from readPictureDegree, and then calls initActionBar.
 * That method wires the views, draws the round mask once layout is known, and installs the save
 * handler. Saving snapshots the image view, cuts out the centred clip square, writes a 600 by 600
 * and a 130 by 130 file, and returns RESULT_OK so the caller can upload the result.
 */
package cn.elreza.ko.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import cn.elreza.clip.image.ClipImageView;
import cn.elreza.clip.image.ClipView;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.ImageUploadUtils;

import java.io.File;

/**
 * 用户头像裁剪页面
 */
public class UserIconClipActivity extends KoCoreBaseActivity {
    private ClipImageView clipImageView;
    /**
     * Decoded source picture; it is set in onCreate before initActionBar hands it to the image
     * view, and it is recycled in onDestroy.
     */
    private Bitmap bitmap;
    private ClipView clipView;
    /**
     * Output paths passed in as pathSaveHD and pathSaveSmall; the caller reads the HD file back
     * after RESULT_OK.
     */
    private String savePathHd;
    private String savePathSmall;

    /**
     * Besides the action bar, this sets up the crop views and the save button, so it must run
     * after bitmap has been decoded in onCreate.
     */
    @Override
    protected final void initActionBar() {
        ActionBarView mActionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
        mActionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mActionBar.setActionBarTitle(getString(R.string.ko_setting_modify_my_header_icon));
        mActionBar.setBackButtonListener(true, this);

        Button saveButton = (Button) findViewById(R.id.button1);
        clipImageView = (ClipImageView) findViewById(R.id.iv3);
        clipView = (ClipView) findViewById(R.id.view);
        clipView.setRound(true);
        // The mask depends on the view's measured size, which is known only after layout, so it is
        // drawn from a global layout listener that removes itself after the first pass.
        ViewTreeObserver vto = clipView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = clipView.getWidth();
                int height = clipView.getHeight();
                // 绘制半透明遮罩，并在中间挖出圆形的裁剪区域
                clipView.clipHeight = clipView.clipWidth = width - 200;
                // clipWidth and clipHeight were just set to the view width minus 200; for a 1080
                // pixel wide view that is 880, giving a ring of radius 440. A 2 pixel anti-aliased
                // outline in lineColor is stroked over the dimmed backdrop.
                clipView.paint.reset();
                clipView.paint.setColor(clipView.lineColor);
                clipView.paint.setStrokeWidth(2f);
                clipView.paint.setStyle(Paint.Style.STROKE);
                clipView.paint.setAntiAlias(true);
                clipView.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                clipView.canvas = new Canvas(clipView.bitmap);
                clipView.canvas.drawColor(0x66000000);
                clipView.canvas.drawCircle(width / 2f, height / 2f, clipView.clipHeight / 2f, clipView.paint);
                // DST_IN with a zero-alpha paint clears the destination wherever the path is
                // filled, so the disc 2 pixels inside the ring becomes fully transparent. In the
                // 880 example the hole has radius 438, and the outline stays visible around it.
                clipView.paint.reset();
                clipView.paint.setAlpha(0);
                clipView.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                clipView.paint.setAntiAlias(true);
                clipView.paint.setDither(true);
                clipView.paint.setStrokeWidth(1f);
                Path path = new Path();
                path.addCircle(width / 2f, height / 2f, clipView.clipHeight / 2f - 2f, Path.Direction.CCW);
                clipView.canvas.drawPath(path, clipView.paint);
                // Removing the listener keeps later layout passes from allocating the mask bitmap
                // again.
                clipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        clipView.setLineHeight(5);
        clipView.setLineWidth(5);
        clipImageView.setLineHeight(5);
        clipImageView.setLineWidth(5);
        clipImageView.setImageBitmap(bitmap);
        saveButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // The crop is taken from a snapshot of whatever the image view draws at click
                // time, not from the decoded source bitmap.
                Bitmap bmp = Bitmap.createBitmap(clipImageView.getWidth(), clipImageView.getHeight(), Bitmap.Config.ARGB_8888);
                clipImageView.draw(new Canvas(bmp));
                // The clip square is centred in the view: for a 1080 by 1600 view and a clip of
                // 880, x = ceil(200 / 2) = 100 and y = ceil(720 / 2) = 360.
                int x = (int) Math.ceil((clipImageView.getWidth() - clipImageView.clipWidth) / 2f);
                int y = (int) Math.ceil((clipImageView.getHeight() - clipImageView.clipHeight) / 2f);
                int width = clipImageView.clipWidth;
                int height = clipImageView.clipHeight;

                // Bitmap.createBitmap rejects a width or height of zero or less, so an unset clip
                // size is raised to 1 pixel.
                if (height <= 0) {
                    height = 1;
                }
                if (width <= 0) {
                    width = 1;
                }
                Bitmap smallBitMap = Bitmap.createBitmap(bmp, x, y, width, height);
                // Both files come from the same crop, one scaled by picZoom to 600 by 600 and the
                // other to 130 by 130; the HD file is the one the caller decodes and uploads.
                ImageUploadUtils.savePhoto(new File(savePathHd), ImageUploadUtils.picZoom(smallBitMap, 600, 600), true, 100);
                ImageUploadUtils.savePhoto(new File(savePathSmall), ImageUploadUtils.picZoom(smallBitMap, 130, 130), true, 50);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        // When realPath is non-empty it takes precedence over imagePath. The avatar screen sends
        // realPath only from its album branch, and that value may be empty if the media query
        // found no path.
        String imagePath = getIntent().getStringExtra("imagePath");
        savePathHd = getIntent().getStringExtra("pathSaveHD");
        savePathSmall = getIntent().getStringExtra("pathSaveSmall");
        // The width and height come from the default display and only bound the sampled decode.
        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        int displayHeigh = getWindowManager().getDefaultDisplay().getHeight();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("realPath"))) {
            bitmap = ImageUploadUtils.decodeSampledBitmapFromFile(getIntent().getStringExtra("realPath"), displayWidth, displayHeigh);
            if (ImageUploadUtils.readPictureDegree(getIntent().getStringExtra("realPath")) != 0) {
                bitmap = ImageUploadUtils.rotaingImageBitmap(ImageUploadUtils.readPictureDegree(getIntent().getStringExtra("realPath")), bitmap);
            }
        } else {
            bitmap = ImageUploadUtils.decodeSampledBitmapFromFile(imagePath, displayWidth, displayHeigh);
            if (ImageUploadUtils.readPictureDegree(imagePath) != 0) {
                bitmap = ImageUploadUtils.rotaingImageBitmap(ImageUploadUtils.readPictureDegree(imagePath), bitmap);
            }
        }
        // This must follow the decode, because initActionBar passes bitmap to the image view.
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The checks skip a bitmap that is absent or already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
