package cn.elreza.ko.mobile.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画廊式ViewPager: neighbouring pages stay drawn beside the current one (children are not
 * clipped), and ScalePageTransformer shrinks and fades them.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
        init();
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Full size and opacity for the centred page, shrinking to MIN_SCALE and fading to MIN_ALPHA
     * one page width away.
     */
    public static class ScalePageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.6f;

        @Override
        public void transformPage(View page, float position) {
            float distance = Math.min(1f, Math.abs(position));
            float scale = 1f - (1f - MIN_SCALE) * distance;
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
        }
    }
}
