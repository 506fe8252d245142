/*
 * Shows the recommendation banners in a looping pager. It pads the real pages with two copies at
 * each end and jumps without animation to the matching real page when the user lands on a copy.
 * bindData sets pageCount from the Recommendation content and creates the adapter once, starting
 * at page 2, the first real banner; later calls rebind the already built pages in place.
 * toRealPosition is the single mapping from padded page index to banner index, used both when
 * pages are built and when they are rebound.
 */
package cn.elreza.ko.mobile.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.mobile.vo.Recommendation;
import cn.elreza.ko.mobile.widgets.LooperViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Banner推荐大图
 */
public final class BannerPagerHolder extends BaseHolder {

    LooperViewPager pager;
    public LooperPagerAdapter pagerAdapter;
    /**
     * Holds Integer.MAX_VALUE until bindData replaces it with the real number of banners.
     */
    int pageCount = Integer.MAX_VALUE;

    public final class LooperPagerAdapter extends PagerAdapter {
        @Override
        public final int getCount() {
            // Two extra pages are added on each side, so 5 banners give 9 pages.
            return pageCount + 4;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        /**
         * With pageCount 5, pages 0 and 1 show banners 3 and 4, pages 2 to 6 show banners 0 to 4,
         * and pages 7 and 8 show banners 0 and 1. A single banner maps every page to 0.
         */
        private int toRealPosition(int position) {
            if (pageCount == 1) {
                return 0;
            }
            if (position == 0) {
                return pageCount - 2;
            }
            if (position == 1) {
                return pageCount - 1;
            }
            if (position == pageCount + 2) {
                return 0;
            }
            if (position == pageCount + 3) {
                return 1;
            }
            return position - 2;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            HomeBannerHolder bannerHolder = new HomeBannerHolder(context, container);
            // Holders are kept by padded page position so that notifyDataSetChanged can rebind
            // them later.
            holders.put(position, bannerHolder);
            int realPosition = toRealPosition(position);
            bannerHolder.setGame(((Recommendation) data).content.get(realPosition), realPosition);
            container.addView(bannerHolder.view);
            return bannerHolder.view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        private SparseArray<HomeBannerHolder> holders = new SparseArray<HomeBannerHolder>();

        /**
         * Rebinds the existing banner views in place with the new content and then notifies the
         * superclass.
         */
        @Override
        public final void notifyDataSetChanged() {
            if (holders != null) {
                // The loop index serves as the padded page key and is mapped through
                // toRealPosition; it is bounded by both the number of stored holders and the page
                // count.
                for (int i = 0; i < holders.size() && i < getCount(); i++) {
                    HomeBannerHolder bannerHolder = holders.get(i);
                    int realPosition = toRealPosition(i);
                    bannerHolder.setGame(((Recommendation) BannerPagerHolder.this.data).content.get(realPosition), realPosition);
                }
            }
            super.notifyDataSetChanged();
        }
    }

    public BannerPagerHolder(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public final View createView(ViewGroup parent) {
        // The pager view is tagged with this holder so it can be recovered from the view.
        View pagerView = LayoutInflater.from(context).inflate(R.layout.ko_home_top_recomnd_view, null, false);
        pagerView.setTag(this);
        return pagerView;
    }

    @Override
    public final void bindViews(View rootView) {
        pager = (LooperViewPager) rootView.findViewById(R.id.home_top_recomd_view_pager);
        // Touches anywhere on the root are forwarded to the pager, so swipes beside it also scroll
        // it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return pager.dispatchTouchEvent(event);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at 2 to match the first page set in bindData.
            private int currentPosition = 2;

            @Override
            public final void onPageScrollStateChanged(int state) {
                // Landing on page pageCount+2, the copy of banner 0, jumps without animation to
                // page 2; landing on page 1, the copy of the last banner, jumps to pageCount+1.
                // With 5 banners these jumps are 7 to 2 and 1 to 6.
                if (currentPosition == pageCount + 2) {
                    pager.setCurrentItem(2, false);
                }
                if (currentPosition == 1) {
                    pager.setCurrentItem(pageCount + 1, false);
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scrolling onto the last padding page also resets the pager to page 2.
                if (position == pageCount + 3) {
                    pager.setCurrentItem(2, false);
                }
            }

            @Override
            public final void onPageSelected(int position) {
                currentPosition = position;
            }
        });
    }

    @Override
    public final void bindData(Object data) {
        // An empty list leaves pageCount at 0 and returns before any adapter is created.
        pageCount = ((Recommendation) data).content.size();
        if (pageCount == 0) {
            return;
        }
        if (pagerAdapter == null) {
            pagerAdapter = new LooperPagerAdapter();
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(2);
            // The offscreen limit covers every padded page, so all pages are instantiated and
            // kept, giving notifyDataSetChanged a holder to rebind for each.
            pager.setOffscreenPageLimit(pageCount + 4);
            pager.setDuringTime(4000);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
    }
}
