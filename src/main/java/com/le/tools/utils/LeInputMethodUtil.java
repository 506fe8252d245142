/*
 * Shows, hides or queries the soft keyboard for a view, using the InputMethodManager from that
 * view's context.
 */
package com.le.tools.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class LeInputMethodUtil {
    public static void openInputMethod(View view){
        InputMethodManager ims = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        ims.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void closeInputMethod(View view){
        InputMethodManager ims = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive serves as the test for whether anything needs hiding; hiding uses the view's
        // application window token.
        boolean isOpen = ims.isActive();
        if(isOpen){
            ims.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
        }
    }

    public static boolean isInputMethodShowing(View view){
        InputMethodManager ims = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return ims.isActive();
    }
}
