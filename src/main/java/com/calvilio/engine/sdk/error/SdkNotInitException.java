/*
 * Unchecked SDK error whose message is "sdk not be init", appended to any base message with no
 * separator.
 */
package com.calvilio.engine.sdk.error;

public class SdkNotInitException extends CalviLioBaseException {
    @Override
    public String getMessage() {
        String base = super.getMessage();
        return base == null ? "sdk not be init" : base + "sdk not be init";
    }
}
