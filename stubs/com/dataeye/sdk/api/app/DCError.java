/*
 * Stand-in for DataEye's app analytics SDK (com.dataeye.sdk.api.app.DCError; not served here). Only
 * the member the project calls. Errors are kept in memory and sent nowhere.
 */
package com.dataeye.sdk.api.app;

import java.util.ArrayList;
import java.util.List;

public class DCError {
    private static final List<String> titles = new ArrayList<String>();
    private static final List<Throwable> errors = new ArrayList<Throwable>();

    public static synchronized void reportError(String title, Throwable error) {
        titles.add(title);
        errors.add(error);
    }
}
