package com.calvilio.engine.sdk.error;

public class SdkNotInitException extends CalviLioBaseException {
    /**
     * Appends a fixed tag to the base message so this case reads apart from others.
     */
    @Override
    public String getMessage() {
        return super.getMessage() + "sdk not be init";
    }
}
