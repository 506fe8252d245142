/*
 * Response worker for plain JSON results: every public constructor clears isResponseEncrypted, so
 * responses are not treated as encrypted, optionally under a caller-given cache policy.
 */
package cn.elreza.ko.bnet.request;

import cn.elreza.ko.net.KORequestWorker;

/**
 * json格式的响应结果
 */
public final class ResultWorker<RESULT> extends KORequestWorker<RESULT> {

    public ResultWorker() {
        this(true);
        isResponseEncrypted = false;
    }

    private ResultWorker(boolean isNormalStatus) {
        super(isNormalStatus);
    }

    /**
     * 构造方法
     */
    public ResultWorker(int cachePolicy) {
        super(cachePolicy);
        isResponseEncrypted = false;
    }
}
