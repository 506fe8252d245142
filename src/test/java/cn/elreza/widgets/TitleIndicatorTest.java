/*
 * Exercises TitleIndicator with a fixed two-tab list. The tests cover one draw pass, repeated init
 * calls with the same or fewer tabs, a click after re-init, and the selected title's text size.
 * Each test builds a fresh indicator on the lazily loaded application and uses a new ViewPager for
 * each init.
 */
package cn.elreza.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arenalibrary.R;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TitleIndicatorTest {

    private final Application app = AppHost.app();
    private final List<PageIndicator.TabInfo> tabs = Arrays.asList(
            new PageIndicator.TabInfo(0, "a", null), new PageIndicator.TabInfo(1, "b", null));

    @Test
    public void drawPaintsTheSelectionBand() {
        TitleIndicator indicator = new TitleIndicator(app);
        indicator.init(0, tabs, new ViewPager(app));
        final List<Path> painted = new ArrayList<>();
        // A Canvas subclass that records each path passed to drawPath instead of drawing it;
        // exactly one recorded path means onDraw painted the band once.
        indicator.onDraw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                painted.add(path);
            }
        });
        assertEquals(1, painted.size());
    }

    @Test
    public void aClickAfterASecondInitSelectsTheClickedTab() {
        TitleIndicator indicator = new TitleIndicator(app);
        indicator.init(0, tabs, new ViewPager(app));
        // The second init replaces the setup from the first, and a click on child 1 must still
        // select it.
        indicator.init(0, tabs, new ViewPager(app));
        indicator.getChildAt(1).performClick();
        assertTrue(indicator.getChildAt(1).isSelected());
    }

    @Test
    public void aSecondInitWithFewerTabsSelectsItsTab() {
        TitleIndicator indicator = new TitleIndicator(app);
        indicator.init(1, tabs, new ViewPager(app));
        // The first init selects index 1, which is valid for two tabs; the re-init with a one-tab
        // sublist and index 0 must leave child 0 selected.
        indicator.init(0, tabs.subList(0, 1), new ViewPager(app));
        assertTrue(indicator.getChildAt(0).isSelected());
    }

    @Test
    public void theSelectedTabsTitleKeepsASizeWithoutTheSizeAttributes() {
        TitleIndicator indicator = new TitleIndicator(app);
        indicator.init(0, tabs, new ViewPager(app));
        assertTrue(((TextView) indicator.getChildAt(0).findViewById(R.id.tab_title)).getTextSize() > 0);
    }
}
