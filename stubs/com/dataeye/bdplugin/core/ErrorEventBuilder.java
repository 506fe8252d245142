/*
 * Stand-in for the core of DataEye's game analytics plugin (com.dataeye.bdplugin.core; not served
 * here), which the project's com.dataeye.bdplugin classes call. Only the members they use.
 * It keeps what it is given in memory and sends nothing.
 */
package com.dataeye.bdplugin.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ErrorEventBuilder {

    /** The error event's fields: time, title (the subject) and content (the stack trace). */
    public static Map<String, String> build(String subject, Throwable t) {
        Map<String, String> event = new HashMap<String, String>();
        event.put("errorTime", "" + CommonUtils.getTimestamp());
        event.put("title", subject == null || subject.length() == 0 ? "" : CommonUtils.sanitize(subject));
        if (t == null) {
            event.put("content", "");
        } else {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            event.put("content", trace.toString());
        }
        return event;
    }
}
