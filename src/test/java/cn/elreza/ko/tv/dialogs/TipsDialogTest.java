/*
 * Checks that a TipsDialog set to intercept the back key is still showing after onBackPressed,
 * using a Robolectric activity as its context.
 */
package cn.elreza.ko.tv.dialogs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tips dialog as a screen shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TipsDialogTest {

    @Test
    public void interceptedBackKeyKeepsTheDialogOpen() {
        TipsDialog dialog = new TipsDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setInterruptBackKey(true);
        // The dialog has to be shown before the back press, because an unshown dialog reports
        // isShowing as false anyway.
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
