/*
 * Gives VerticalScrollTextView a 200-character text and then a three-character one, and checks
 * through getTextCreatedCount that one line results. So each setScrollText call must replace the
 * earlier text, not add lines to it.
 */
package cn.elreza.ko.mobile.widgets;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VerticalScrollTextViewTest {

    /** A short text set after a long one takes one line, not the lines of both. */
    @Test
    public void freshScrollTextReplacesTheOldText() {
        VerticalScrollTextView view = new VerticalScrollTextView(RuntimeEnvironment.getApplication(), null);
        char[] longText = new char[200];
        Arrays.fill(longText, 'a');
        view.setScrollText(new ArrayList<>(Arrays.asList(new String(longText))));
        view.setScrollText(new ArrayList<>(Arrays.asList("new")));
        assertEquals(1, view.getTextCreatedCount());
    }
}
