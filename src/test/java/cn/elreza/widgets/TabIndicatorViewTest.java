/*
 * Checks that a TabIndicatorView whose tabs are created before it is attached to an activity has
 * its first tab selected once the main looper has run.
 */
package cn.elreza.widgets;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.elreza.ko.mobile.arenalibrary.R;

/** The tab bar as a screen sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabIndicatorViewTest {

    @Test
    public void tabsSetUpBeforeAttachSelectTheFirstOnceShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TabIndicatorView tabs = new TabIndicatorView(activity);
        tabs.initTabs(2);
        activity.setContentView(tabs);
        // Advances the paused main looper by 300 ms so that work posted during init or attach runs
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(((ViewGroup) tabs.findViewById(R.id.tab_indicator_lyt_container)).getChildAt(0).isSelected());
    }
}
