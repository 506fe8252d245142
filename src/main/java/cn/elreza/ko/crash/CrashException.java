/*
 * Unchecked exception with a no-argument constructor and a message-only constructor.
 */
package cn.elreza.ko.crash;

/**
 * 拉起Crash异常对象
 */
public final class CrashException extends RuntimeException {

    public CrashException() {
        super();
    }

    public CrashException(String detailMessage) {
        super(detailMessage);
    }
}
