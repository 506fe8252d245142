/*
 * Shows a game's screenshots in a swipeable pager, reading a SlideInfo and a starting index from
 * the intent extras. One ImageView page is built up front for each slide, and the adapter loads
 * that slide's image into it each time the page is attached. A row of indicator dots has one dot
 * per slide, or a single dot when there are no slides. IndicatorPageListener paints the dot for
 * the selected page as focused, and tapping any picture closes the activity.
 */
package cn.elreza.ko.mobile.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elreza.ko.common.ImageLoader2;
import cn.elreza.ko.entry.SlideInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.common.SafeClickListener;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * desc   : 游戏截图浏览界面
 * </pre>
 */
public class PictureBrowserActivity extends KoCoreBaseActivity {


    private static final Logger logger = Logger.getLogger(PictureBrowserActivity.class);

    private SlideInfo gameInfo;
    private ViewPager viewPager;
    private PictureAdapter pagerAdapter;
    private ViewGroup indexGroup;
    /**
     * Defaults to 1, so one dot is drawn even when no slides arrived, while the pager then has no
     * pages.
     */
    private int pageCount = 1;
    private ImageView[] indexDots;
    private IndicatorPageListener pageChangeListener;
    /**
     * Read from the "screenshot" extra only when a SlideInfo extra is present; otherwise paging
     * starts from 0.
     */
    private int screenshotIndex = 0;

    /**
     * Moves the pager to the position and then asks the adapter to refresh its pages.
     */
    private void showPage(int position) {
        viewPager.setCurrentItem(position);
        pagerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(IntentKeys.slideInfoKey)) {
                gameInfo = (SlideInfo) bundle.getSerializable(IntentKeys.slideInfoKey);
                screenshotIndex = bundle.getInt("screenshot");
            }
        }
        setContentView(R.layout.ko_game_show_reference_pictures);
        // The window spans the full width but is only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewPager = (ViewPager) findViewById(R.id.vshow_pic);
        indexGroup = (LinearLayout) findViewById(R.id.game_show_reference_pic_image_index_group);

        if (gameInfo != null && gameInfo.getSlides() != null && gameInfo.getSlides().length > 0) {
            pageCount = gameInfo.getSlides().length;
        }

        // Clears whatever children the layout gives the dot container before exactly pageCount
        // dots are added.
        indexGroup.removeAllViews();
        indexDots = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            indexDots[i] = new ImageView(this);
            indexGroup.addView(indexDots[i]);
        }
        List<ImageView> pageViews = new ArrayList<ImageView>();
        // No pages are created when the SlideInfo extra or its slides are missing.
        int slideCount = (gameInfo != null && gameInfo.getSlides() != null) ? gameInfo.getSlides().length : 0;
        for (int i = 0; i < slideCount; i++) {
            ImageView imgView = new ImageView(this);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            pageViews.add(imgView);
        }
        pagerAdapter = new PictureAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        pageChangeListener = new IndicatorPageListener(indexDots);
        // The listener is attached before the showPage calls, so the selections they cause also
        // repaint the dots.
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Moves to page 1 first and then to the requested index.
        showPage(1);
        showPage(screenshotIndex);
        // With a single slide no selection change happens, so the dots are painted directly.
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }


    /**
     * Keeps one prebuilt ImageView per slide and attaches or detaches it by position. Each time a
     * page is instantiated, its image is requested again.
     */
    private final class PictureAdapter extends PagerAdapter {

        private List<ImageView> pageViews;

        public PictureAdapter(List<ImageView> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = pageViews.get(position);
            // The slide at the same position supplies the image source, with a placeholder
            // drawable and a corner radius taken from a dimension resource.
            ImageUtils.getInstance().showImageRounded(
                    gameInfo.getSlides()[position],
                    imageView,
                    R.drawable.ko_item_default_bg_big_shape,
                    getResources().getDimensionPixelSize(R.dimen.ko_dimen_8px));
            // Tapping the picture closes the browser.
            imageView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so plain identity
            // identifies the page.
            return view == object;
        }
    }

    private final class IndicatorPageListener implements ViewPager.OnPageChangeListener {

        private ImageView[] indexDots;

        public IndicatorPageListener(ImageView[] indexDots) {
            this.indexDots = indexDots;
        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is first set to the normal drawable, and only the dot at the selected
            // position is then switched to the focused one. A position outside the dot range
            // leaves every dot normal.
            for (int i = 0; i < indexDots.length; i++) {
                Drawable normalDot = ImageLoader2.getDrawable2(PictureBrowserActivity.this,
                        "ico_info_photopage.png");
                indexDots[i].setImageDrawable(normalDot);
                if (position == i) {
                    Drawable focusedDot = ImageLoader2.getDrawable2(PictureBrowserActivity.this,
                            "ico_info_photopage_foc.png");
                    indexDots[i].setImageDrawable(focusedDot);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
}
