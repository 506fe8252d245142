package com.calvilio.callback;

import cn.elreza.ko.net.KORequestWorker;

/**
 * Sends ApiRequests and parses the reply's data into RESULT, as KORequestWorker does: replies
 * are expected encrypted, and nothing is cached.
 */
public class ApiRequestWorker<RESULT> extends KORequestWorker<RESULT> {

    public ApiRequestWorker() {
        super();
    }
}
