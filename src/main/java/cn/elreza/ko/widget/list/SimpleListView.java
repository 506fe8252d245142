/*
 * ListView that drives selection from the D-pad itself and keeps the chosen row near the vertical
 * middle. Up and down key events are intercepted before the input method, and only their key-up
 * moves an internal position counter. onKeyUp clamps that counter to the adapter's range and
 * applies it with setSelectionFromTop. dispatchKeyEvent drops events while the view lacks focus,
 * and drops an event identical to the one it saw just before. setAdapter resets the counter to
 * zero.
 */
package cn.elreza.ko.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SimpleListView extends ListView {
    /**
     * Index driven by onKeyUp; it is kept apart from ListView's own selection and reset only by
     * setAdapter.
     */
    private int mCurrentPosition;
    private KeyEvent lastKeyEvent;

    public SimpleListView(Context context) {
        super(context);
        init();
    }

    public SimpleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusableInTouchMode(true);
    }

    /**
     * Remembers each event so the next call can compare against it; returns true when the same
     * event arrives twice in a row.
     */
    private boolean isEventSelf(KeyEvent event) {
        boolean result = isSameKeyEvent(lastKeyEvent, event);
        lastKeyEvent = event;
        return result;
    }

    public static boolean isSameKeyEvent(final KeyEvent pre, final KeyEvent cur) {
        // Events match when action, key code, down time and event time all agree; a previous event
        // with down time 0 never matches.
        return (pre != null && cur != null && pre.getDownTime() != 0 && pre.getAction() == cur.getAction() &&
                pre.getDownTime() == cur.getDownTime() && pre.getKeyCode() == cur.getKeyCode() &&
                pre.getEventTime() == cur.getEventTime());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (hasFocus() && !isEventSelf(event)) {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Up and down presses return true in both phases, but only key-up moves the selection;
        // key-down does nothing.
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // 1. 键抬起，先触发一次键抬起的处理逻辑（ListView的键抬起事件处理与键的处理是分离的），
                // 完成选中位置移动
                onKeyUp(event.getKeyCode(), event);

            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 2. 键按下
            }
        } else {
            result = super.dispatchKeyEventPreIme(event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        System.out.println("onKeyUp" + mCurrentPosition);
        if (getAdapter() != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (mCurrentPosition > 0) {
                        mCurrentPosition--;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Clamped at both ends: with 5 items and position 4, a down press leaves it at
                    // 4.
                    if (mCurrentPosition < getAdapter().getCount() - 1) {
                        mCurrentPosition++;
                    }
                    break;
                default:
                    return super.onKeyUp(keyCode, event);
            }
            result = true;

            // With 7 visible children of height 60, halfCount is 3, so the selected row is placed
            // 180 pixels from the top.
            int selectIndex = mCurrentPosition;
            int halfCount = getChildCount() / 2;
            int height = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
            // 默认焦点停留在中间位置
            setSelectionFromTop(selectIndex, height * halfCount);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        mCurrentPosition = 0;
        if (adapter != null && adapter.getCount() > 0) {
            setSelection(0);
        }
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (getOnItemSelectedListener() != null) {
            // The listener hears of every programmatic selection with id 0 and the currently
            // focused child, which can be null.
            getOnItemSelectedListener().onItemSelected(this, getFocusedChild(), position, 0);
        }
    }

}
