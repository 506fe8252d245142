package com.calvilio.callback;

import cn.elreza.ko.net.SimpleRequestCallback;

/**
 * The KORequestWorker callback of the CalviLio SDK calls. Made without a context, so errors are
 * only logged, not shown; subclasses turn the Response into their ApiResponseFormatter's
 * onSuccess or onFail.
 *
 * @param <T> the class the reply's data is parsed into
 */
public abstract class ResponseCallbackWrapper<T> extends SimpleRequestCallback<T> {

    public ResponseCallbackWrapper() {
        super();
    }
}
