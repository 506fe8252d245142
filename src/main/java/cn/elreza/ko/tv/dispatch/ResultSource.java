/*
 * Result producer: a count of zero means immediate delivery, otherwise timed delivery.
 */
package cn.elreza.ko.tv.dispatch;

public abstract class ResultSource {
    public abstract int resultCount();
    public abstract void deliver(EventBus.Listener listener);

}
