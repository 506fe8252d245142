/*
 * Passes a click on to onNoDoubleClick only when more than one second has gone by since the last
 * click it let through.
 */
package cn.elreza.ko.mobile.common;

import android.view.View;

import java.util.Calendar;

//防双击
public abstract class SafeClickListener implements View.OnClickListener {
    private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The test is strict, so a click exactly 1000 ms after the last accepted one is dropped.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }

    }

    public abstract void onNoDoubleClick(View v);

}
