/*
 * Shows a circular avatar with an optional frame image and a grading-star strip over it, all
 * inflated from one layout into this RelativeLayout. Construction inflates the three child views.
 * When XML attributes are present, it also sizes the avatar, sets its border and optional selector
 * tint, and sizes the star strip from the avatar width. Afterwards callers set the avatar by
 * resource or URL and call showAvatarFrame to show or hide the frame and star together.
 * showGradingStar picks the star image from the grading number.
 */
package cn.elreza.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.util.ImageUtils;

/**
 * 头像框
 */
public class AvatarFrameImageView extends RelativeLayout {
    private static final Logger LOG = Logger.getLogger(AvatarFrameImageView.class);

    /**
     * Child views found once in init; every public method writes through them, so they exist
     * before any setter can run.
     */
    private CircularImageView mAvatarImageView;
    private ImageView mFrameImageView, mFrameStarView;

    /**
     * Read from the avatarSelector attribute; false by default and when no attribute set is given,
     * and only used in init to decide whether the selector colours are applied.
     */
    private boolean hasSelector;

    public AvatarFrameImageView(Context context) {
        super(context);
        // With no attribute set, init skips all attribute sizing, so the avatar and star keep the
        // sizes given in the inflated layout.
        init(context, null, R.style.AvatarFrameDefaultStyle);
    }

    public AvatarFrameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarFrameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot true puts the layout's views under this view, so the findViewById calls
        // below can find them.
        layoutInflater.inflate(R.layout.view_avatar_frame, this, true);
        mAvatarImageView = (CircularImageView) findViewById(R.id.avatar_iv);
        mFrameImageView = (ImageView) findViewById(R.id.avatar_frame_iv);
        mFrameStarView = (ImageView) findViewById(R.id.avatar_frame_grading_star);

        if (attrs != null) {
            // The style resource is the fallback when neither the XML nor defStyleAttr supplies a
            // value; the dimension defaults below apply only when none of these sets the
            // attribute.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarFrameImageView, defStyleAttr, R.style.AvatarFrameDefaultStyle);
            //头像宽度
            int avatarWidthDefault = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_240px);
            int avatarWidth = a.getDimensionPixelOffset(R.styleable.AvatarFrameImageView_avatarWidth, avatarWidthDefault);
            //头像高度
            int avatarHeight = a.getDimensionPixelOffset(R.styleable.AvatarFrameImageView_avatarWidth, avatarWidthDefault);
            //头像边框
            int borderWidthDefault = context.getResources().getDimensionPixelSize(R.dimen.ko_dimen_10px);
            int borderWidth = a.getDimensionPixelOffset(R.styleable.AvatarFrameImageView_avatarBorderWidth, borderWidthDefault);
            //头像选择效果
            hasSelector = a.getBoolean(R.styleable.AvatarFrameImageView_avatarSelector, false);
            //头像占位图片
            Drawable drawable1 = a.getDrawable(R.styleable.AvatarFrameImageView_avatarDefaultImg);
            if (drawable1 != null) {
                mAvatarImageView.setImageDrawable(drawable1);
            }

            //头像布局设置
            RelativeLayout.LayoutParams avatarLytParams = (LayoutParams) mAvatarImageView.getLayoutParams();
            avatarLytParams.width = avatarWidth;
            avatarLytParams.height = avatarHeight;
            mAvatarImageView.setLayoutParams(avatarLytParams);
            //设置边框
            mAvatarImageView.setBorderWidth(borderWidth);
            //是否需要设置选择效果
            if (hasSelector) {
                // Colours are ARGB, so both are partly transparent, and the selector stroke uses
                // the same width as the avatar border.
                mAvatarImageView.setSelectorColor(0xaa222222);//设置内部圆颜色
                mAvatarImageView.setSelectorStrokeColor(0x99c0c6c7);//设置边框颜色
                mAvatarImageView.setSelectorStrokeWidth(borderWidth);//设置边框宽度
            }

            //段位星星布局设置
            RelativeLayout.LayoutParams starLytParams = (LayoutParams) mFrameStarView.getLayoutParams();
            // Dividing before multiplying keeps int steps: for an avatar width of 240 px the star
            // strip is 180 px wide, 45 px high, and sits 30 px above the bottom edge.
            starLytParams.width = avatarWidth / 4 * 3;
            starLytParams.height = starLytParams.width / 4;
            starLytParams.bottomMargin = (starLytParams.height / 3) * 2;
            mFrameStarView.setLayoutParams(starLytParams);
            // Recycled only inside the attrs branch, since the TypedArray exists only there.
            a.recycle();
        }
    }

    /**
     * Maps grades 1 to 5 onto their star drawables; any other value leaves the id at 0, and that
     * id is what the star view is given.
     */
    private void showGradingStar(int grading) {
        int grade_resid = 0;
        switch (grading) {
            case 1:
                grade_resid = R.drawable.avatar_frame_grading_1;
                break;
            case 2:
                grade_resid = R.drawable.avatar_frame_grading_2;
                break;
            case 3:
                grade_resid = R.drawable.avatar_frame_grading_3;
                break;
            case 4:
                grade_resid = R.drawable.avatar_frame_grading_4;
                break;
            case 5:
                grade_resid = R.drawable.avatar_frame_grading_5;
                break;

        }
        mFrameStarView.setImageResource(grade_resid);
    }

    public void setAvatarOnclickListener(OnClickListener l) {
        mAvatarImageView.setOnClickListener(l);
    }

    /**
     * An empty or null URL clears and hides both frame and star. INVISIBLE keeps their layout
     * space, so the avatar does not move. Otherwise the frame URL goes to ImageUtils and the star
     * follows the grading.
     */
    public void showAvatarFrame(String urlFrame, int grading) {
        if (TextUtils.isEmpty(urlFrame)) {
            mFrameImageView.setImageDrawable(null);
            mFrameStarView.setImageDrawable(null);
            mFrameImageView.setVisibility(View.INVISIBLE);
            mFrameStarView.setVisibility(View.INVISIBLE);
        } else {
            ImageUtils.getInstance().showImage(urlFrame, mFrameImageView);
            showGradingStar(grading);
            mFrameImageView.setVisibility(VISIBLE);
            mFrameStarView.setVisibility(VISIBLE);
        }
    }

    /**
     * Takes a drawable resource id and replaces the current avatar image directly.
     */
    public void showAvatarImage(int id) {
        mAvatarImageView.setImageResource(id);
    }

    /**
     * Hands the URL and the avatar view to the shared ImageUtils instance, which does the loading.
     */
    public void showAvatarImage(String urlAvatar) {
        ImageUtils.getInstance().showImage(urlAvatar, mAvatarImageView);
    }
}
