/*
 * Drives the feedback screen reached from Settings, using the stack, app and server that
 * FromHomeTest supplies. One test submits twice. The first submit is empty and only raises a tip.
 * The second is an advice with text and a QQ number; it must be reported exactly once to
 * eventStatReport.do, and Settings must be back on top. The other test sends a delete key through
 * the field's input connection and checks that the whole selection goes, not just one character.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;

/** Settings → feedback: an empty text is refused, a text is sent to the stat host and the screen closes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingFeedbackActivityTest extends FromHomeTest {

    @Test
    public void anEmptyFeedbackIsRefusedAndATextIsSent() throws Exception {
        SettingActivity.clearInputMethodViews(AppHost.top(stack));
        AppHost.go(app, stack, 1);
        AppHost.top(stack).findViewById(R.id.activity_setting_feedback).performClick();
        AppHost.go(app, stack, 1);
        Activity feedback = AppHost.top(stack);
        assertEquals("SettingFeedbackActivity", feedback.getClass().getSimpleName());

        // With nothing typed, submitting must stop at the please-input tip; the later check for
        // exactly one report fails if this submit sends anything.
        feedback.findViewById(R.id.feedback_activity_btn_submit).performClick();
        assertEquals(app.getString(R.string.ko_tip_please_input_feedback), ShadowToast.getTextOfLatestToast());

        // The advice type chosen here shows up as the prefix of the reported link checked below.
        feedback.findViewById(R.id.feedback_activity_btn_type_advice).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_activity_et_content)).setText("More races, please");
        ((EditText) feedback.findViewById(R.id.feedback_activity_et_qq)).setText("12345");
        feedback.findViewById(R.id.feedback_activity_btn_submit).performClick();
        // Waits up to 10 s of app time until Settings is back on top, which means the feedback
        // screen closed after a successful send.
        AppHost.go(app, stack, 10, () -> AppHost.top(stack) instanceof SettingActivity);

        assertEquals(app.getString(R.string.ko_tip_feedback_succes), ShadowToast.getTextOfLatestToast());
        assertEquals("SettingActivity", AppHost.top(stack).getClass().getSimpleName());
        List<com.google.gson.JsonObject> sent = server.received("wc4/eventStatReport.do");
        assertEquals(1, sent.size());
        // The link starts with the type's label followed by the typed content, so a wrong type or
        // lost text both fail here.
        assertTrue(sent.get(0).get("link").getAsString().startsWith("建议：More races, please"));
    }

    @Test
    public void theDeleteKeyRemovesTheSelectedText() throws Exception {
        SettingActivity.clearInputMethodViews(AppHost.top(stack));
        AppHost.go(app, stack, 1);
        AppHost.top(stack).findViewById(R.id.activity_setting_feedback).performClick();
        AppHost.go(app, stack, 1);
        EditText content = (EditText) AppHost.top(stack).findViewById(R.id.feedback_activity_et_content);
        content.setText("More races, please!!");
        // "More races, please!!" has 20 characters, so the range 18 to 20 selects just the two
        // exclamation marks.
        content.setSelection(18, 20);
        // One KEYCODE_DEL with a selection removes the selected range, so both marks go at once,
        // not only the last one.
        content.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("More races, please", content.getText().toString());
    }
}
