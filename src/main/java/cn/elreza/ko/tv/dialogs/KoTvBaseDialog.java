/*
 * Base dialog for the TV screens that shows only on a live host, reports page entry and exit to
 * KoReporter by simple class name, and turns KO key events into Android key events. show() checks
 * the weakly held construction context before showing and reporting entry, while dismiss() reports
 * exit on every call. handleKOKeyEvent builds a full KeyEvent and drops an exact repeat of the
 * previous action and key code, tracked in two instance fields. It then injects direction keys
 * through Instrumentation on a new thread and sends other keys through the normal dialog dispatch.
 */
package cn.elreza.ko.tv.dialogs;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.elreza.ko.common.KeyCodes;
import cn.elreza.ko.gp.vo.KOCombKeyEvent;
import cn.elreza.ko.gp.vo.KOKeyEvent;
import cn.elreza.ko.gp.vo.KOMotionEvent;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.report.KoReporter;
import cn.elreza.ko.widget.dialog.KOWidgetDialog;

import java.lang.ref.WeakReference;

public class KoTvBaseDialog extends KOWidgetDialog {
    private static final Logger LOG = Logger.getLogger(KoTvBaseDialog.class);
    /**
     * Weak reference to the constructor's context, read only by show() to decide whether the host
     * is still usable.
     */
    private WeakReference<Context> weakReference = null;

    public KoTvBaseDialog(Context context) {
        super(context);
        weakReference = new WeakReference<Context>(context);
    }

    public KoTvBaseDialog(Context context, int theme) {
        super(context, theme);
        weakReference = new WeakReference<Context>(context);
    }

    /**
     * Returns false only for an Activity that is finishing or, on API levels above JELLY_BEAN_MR1,
     * destroyed; any other Context, and null from a cleared reference, counts as valid.
     */
    private boolean isValidContext(Context context) {
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : false) || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Exit is reported on every call, after the window is dismissed, even if show() never
        // displayed the dialog.
        super.dismiss();
        KoReporter.onPageExit(getClass().getSimpleName());
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Deprecated
    public int getGameType() {
        return 0;
    }

    /**
     * 处理KO组合键事件
     *
     * @return true - 已处理 | false - 未处理
     */
    public boolean handleKOCombKeyEvent(KOCombKeyEvent event) {
        // Default: no combination key is consumed, so callers see false.
        return false;
    }

    /**
     * 处理KO键盘事件
     *
     * @return true - 已处理 | false - 未处理
     */
    public boolean handleKOKeyEvent(final KOKeyEvent event) {
        // 1.基本参数
        boolean handled = true;
        // The two-argument constructor sets only action and key code; its down and event times
        // come back as zero, which the fallbacks below replace.
        KeyEvent ev = new KeyEvent(event.action, event.keyCode);
        long when = ev.getDownTime();
        long eventTime = ev.getEventTime();
        int repeatCount = ev.getRepeatCount();
        int metaState = ev.getMetaState();
        int scanCode = ev.getScanCode();
        int source = ev.getSource();
        int flags = ev.getFlags();
        // 2.容错处理
        if (source == KeyEvent.KEYCODE_UNKNOWN) {
            // A source of zero, compared here through KEYCODE_UNKNOWN, whose value is 0, becomes
            // keyboard plus D-pad plus joystick.
            source = InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD | InputDevice.SOURCE_JOYSTICK;
        }
        if (eventTime == 0) {
            // A zero event time becomes the current uptime, and a zero down time then copies it,
            // so a fresh event has equal down and event times.
            eventTime = SystemClock.uptimeMillis();
        }
        if (when == 0) {
            when = eventTime;
        }
        if (scanCode == KeyEvent.KEYCODE_UNKNOWN) {
            // A zero scan code is replaced by a fixed value before the event is built.
            scanCode = 9572;
        }
        // 3.模拟并分发事件
        final KeyEvent injected = new KeyEvent(when, eventTime, event.action, event.keyCode, repeatCount, metaState, event.deviceId,
                scanCode, flags | KeyEvent.FLAG_FROM_SYSTEM, source);
        int nowkeyaction = injected.getAction();
        int nowkeyCode = injected.getKeyCode();
        // Drops an event whose action and key code both match the previous one and reports it
        // handled; e.g. two ACTION_DOWN of the same key in a row pass only the first, while DOWN
        // then UP both pass. With the initial field values, a first ACTION_UP for key code 0 is
        // also dropped.
        if (nowkeyaction == lastHKeyAction && nowkeyCode == lastHKeyCode) {
            return handled;// 过滤同一个按键连续操作
        }
        // Recorded before dispatch for every event that passes the filter, so a failed injection
        // still counts as the last key.
        lastHKeyAction = nowkeyaction;
        lastHKeyCode = nowkeyCode;
        // 4.分发按键事件
        LOG.d("handleKOKeyEvent: " + event);
        if (KeyCodes.isDirectionKey(injected.getKeyCode())) {// 方向键直接injectKeyEvent
            // Direction keys go through Instrumentation.sendKeySync on a new thread, because that
            // call blocks until delivery and may not run on the main thread; the method returns
            // true without waiting for the result.
            new Thread() {
                public final void run() {
                    try {
                        Instrumentation instrumentation = new Instrumentation();
                        instrumentation.sendKeySync(injected);
                    } catch (Exception e) {
                        // Any exception from the injection is only logged; the caller has already
                        // received true.
                        LOG.w("handleKOKeyEvent " + e.toString());
                    }
                }
            }.start();
        } else {
            // Other keys go straight to the dialog's own dispatch, and its result becomes the
            // return value.
            handled = super.dispatchKeyEvent(injected);
        }
        return handled;
    }

    /**
     * 处理KO体感事件
     *
     * @return true - 已处理 | false - 未处理
     */
    public boolean handleKOMotionEvent(final KOMotionEvent event) {
        return false;
    }

    /**
     * 是否中断继续分发
     *
     * @return 返回值：true/false
     */
    protected boolean interruptDispatchingKeyMotionEvent() {
        // Default answer for subclasses that do not override it.
        return true;
    }

    public boolean needMotion2Key() {
        return false;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDetachedFromWindow() {

    }

    /**
     * State of the duplicate filter in handleKOKeyEvent; it starts as key code 0 with ACTION_UP
     * and is only updated there.
     */
    private int lastHKeyCode = 0;
    private int lastHKeyAction = KeyEvent.ACTION_UP;

    protected ViewGroup mContentContainerView;
    protected View mContentView;

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up on every start: the window's content frame and its first child, which is the
        // view given to setContentView, or null if none was set.
        mContentContainerView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        mContentView = mContentContainerView.getChildAt(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        LOG.d("onWindowAttributesChanged:" + params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return super.onWindowStartingActionMode(callback);
    }

    public void reset() {

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    /**
     * 仅当宿主Context仍然有效时才显示
     */
    @Override
    public void show() {
        // A cleared reference yields null, which isValidContext accepts, so only a finishing or
        // destroyed Activity blocks both the show and the entry report.
        if (weakReference != null && isValidContext(weakReference.get())) {
            super.show();
            KoReporter.onPageEntry(getClass().getSimpleName());
        }
    }

    protected boolean useBuiltInFocusManager() {
        return true;
    }
}
