/*
 * Holds the per-source state for EventBus: the source, its latest value or error, its listeners
 * and an optional timer. The constructor either delivers to the given listener at once or wraps
 * delivery in a HandlerTimer that EventBus starts and stops.
 */
package cn.elreza.ko.tv.dispatch;

import cn.elreza.ko.common.HandlerTimer;
import cn.elreza.ko.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ListenerSlot {

    static final Logger logger = Logger.getLogger(ListenerSlot.class);

    ResultSource source;
    Object value;
    List<EventBus.Listener> listeners = new ArrayList<>();
    String error = null;

    HandlerTimer timer;

    public ListenerSlot(final ResultSource source, final EventBus.Listener listener) {
        this.source = source;
        // A count of zero delivers at once; otherwise delivery is scheduled on a timer
        if (source.resultCount() == 0) {
            this.source.deliver(listener);
        } else {
            // The count goes straight to HandlerTimer. The timer's task calls deliver again with
            // the same listener, which is EventBus's Relay.
            timer = new HandlerTimer(source.resultCount(), new Runnable() {
                @Override
                public void run() {
                    ListenerSlot.this.source.deliver(listener);
                }
            });
        }
    }

    public final int listenerCount() {
        // Returns 0 when the list is null, so loops that use it as a bound are safe to call.
        return listeners != null ? listeners.size() : 0;
    }
}
