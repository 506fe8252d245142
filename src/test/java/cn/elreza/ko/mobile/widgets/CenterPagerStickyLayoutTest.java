/*
 * Builds a CenterPagerStickyLayout in code: a 600 px header and a 1000 px container holding a
 * ScrollView with 3000 px of content, laid out at 320×1600. onFinishInflate is called by hand
 * because no inflater runs here. An upward drag is then sent, and the layout itself must have
 * scrolled.
 */
package cn.elreza.ko.mobile.widgets;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.elreza.ko.mobile.arenalibrary.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CenterPagerStickyLayoutTest {

    /** The user drags up over the list shown under the header: the header scrolls away first. */
    @Test
    public void anUpwardDragOverTheShownListScrollsTheHeaderAway() {
        Context context = RuntimeEnvironment.getApplication();
        CenterPagerStickyLayout layout = new CenterPagerStickyLayout(context, null);
        View top = new View(context);
        top.setId(R.id.id_stickynavlayout_topview);
        layout.addView(top, new LinearLayout.LayoutParams(-1, 600));
        FrameLayout content = new FrameLayout(context);
        content.setId(R.id.ko_center_pager_fragment_container);
        ScrollView list = new ScrollView(context);
        list.setId(R.id.id_stickynavlayout_innerscrollview);
        list.addView(new View(context), new FrameLayout.LayoutParams(-1, 3000));
        content.addView(list);
        layout.addView(content, new LinearLayout.LayoutParams(-1, 1000));
        layout.onFinishInflate();
        layout.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 320, 1600);

        long now = SystemClock.uptimeMillis();
        // The finger starts at y=900, inside the list below the 600 px header, and moves up 100 px
        // per event, 300 px in all.
        int[] ys = {900, 800, 700, 600};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events are 20 ms apart on the same down time, so together they form one gesture.
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, 100, ys[i], 0));
        }
        // A positive scrollY means the outer layout took the drag, not just the inner ScrollView.
        assertTrue(layout.getScrollY() > 0);
    }
}
