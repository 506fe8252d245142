/*
 * Shows a spinner with a status line, installs a crash handler on the thread running onCreate,
 * then reads the charge order passed in the launching intent. When no order can be read, it
 * returns RESULT_OK with the intent carrying a "ChargeOrderResult" text and closes. Otherwise it
 * stays open on the spinner. The other lifecycle overrides only defer to the superclass.
 */
package com.calvilio.pay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.pay.util.IntentUtil;

public class BaiduSignleGamePayActivity extends Activity {

    /**
     * Parsed in onCreate; when it comes back null the activity finishes at once.
     */
    ChargeOrder chargeOrder;

    protected Activity getContext() {
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());// layout
        ProgressBar progressBar = new ProgressBar(getContext());
        TextView textView = new TextView(this);
        layout.addView(progressBar);
        layout.addView(textView);
        textView.setText("CALVILIO PAY init...");

        setContentView(layout);
        // onCreate runs on the main thread, so this handler covers crashes there; it prints the
        // stack trace and a line to standard error.
        Thread.currentThread().setUncaughtExceptionHandler(UNCAUGHTEXCEPTIONHANDLER);
        init();
        chargeOrder = IntentUtil.getCharOrderFromIntent(getIntent());
        if (chargeOrder == null) {
            // The result reuses the launching intent, so the caller gets its own extras back plus
            // the message.
            setResult(RESULT_OK, getIntent().putExtra("ChargeOrderResult", "ChargeOrder is null"));
            finish();
            return;
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static, so one handler instance is shared by every activity of this class.
     */
    static Thread.UncaughtExceptionHandler UNCAUGHTEXCEPTIONHANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public final void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            System.err.println("sorry,Carsh,exit(0)");
        }
    };

    private void init() {

    }

    /**
     * Long toast shown through the application context rather than this activity.
     */
    protected void show(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
}
