/*
 * Routes results from ResultSource objects to listeners, keeping one ListenerSlot per source class
 * in a shared map. activate creates the slot, which delivers at once or through its timer. Every
 * delivery passes through the inner Relay, which caches the latest value or error in the slot and
 * passes it to the slot's listeners. registerListener adds a listener and replays any cached
 * result, creating the slot on demand. unregisterListener stops the timer and drops the slot once
 * no listeners remain. All state lives in the lazily created singleton.
 */
package cn.elreza.ko.tv.dispatch;

import android.os.Handler;

import cn.elreza.ko.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class EventBus {

    private static EventBus instance = null;
    private static final Logger logger = Logger.getLogger(EventBus.class);
    /**
     * Keyed by the source's runtime class, so two instances of one ResultSource subclass share a
     * slot. Only the instance that created the slot is asked to deliver.
     */
    public HashMap<Class<? extends ResultSource>, ListenerSlot> slots = new HashMap<>();

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private Relay relay = new Relay();
    /**
     * Non-null only while activate builds a new slot. Relay queues deliveries here instead of
     * handling them, because the slot is not yet in the map.
     */
    private ArrayList<Runnable> pending = null;

    /**
     * Creates the slot on first use and starts its timer if one exists and is idle. A zero-count
     * source delivers inside the ListenerSlot constructor; that delivery is held until the put
     * below.
     */
    public final void activate(ResultSource resultSource) {
        if (slots != null && resultSource != null) {
            ListenerSlot slot = slots.get(resultSource.getClass());
            if (slot == null) {
                ArrayList<Runnable> delivered = pending = new ArrayList<>();
                try {
                    slot = new ListenerSlot(resultSource, relay);
                    slots.put(resultSource.getClass(), slot);
                } finally {
                    // Cleared in finally so that a constructor that throws cannot leave later
                    // deliveries stuck in the queue.
                    pending = null;
                }
                // Queued deliveries run only after pending is cleared, so Relay now finds the
                // slot, stores the value and passes it on. Handled earlier, such a delivery would
                // find no slot and be dropped.
                for (Runnable delivery : delivered) {
                    delivery.run();
                }
            }
            // Zero-count sources have no timer, so nothing is started for them.
            boolean isRunning = (slot.timer != null && slot.timer.running);
            if (!isRunning && slot.timer != null) {
                slot.timer.start();
            }
        }
    }

    public final void registerListener(final ResultSource resultSource, final Listener listener) {
        if (slots != null && resultSource != null) {
            final ListenerSlot slot = slots.get(resultSource.getClass());
            if (slot != null) {
                if (slot.listeners == null) {
                    slot.listeners = new ArrayList<>();
                }
                if (listener != null) {
                    // The contains check stops a listener from being added twice, so one delivery
                    // calls it once.
                    if (!slot.listeners.contains(listener)) {
                        slot.listeners.add(listener);

                    }
                    // A cached value wins over a cached error. Relay.onError keeps the old value,
                    // so an error that arrives after data is not replayed to new listeners.
                    if (slot.value != null) {
                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one. The value is replayed later, while a cached error
                        // is replayed synchronously below.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onData(slot.source.getClass(), slot.value);
                            }
                        });
                    } else if (slot.error != null) {
                        listener.onError(slot.source.getClass(), slot.error);
                    }
                }
            } else {
                // With no slot yet, activate creates one and the recursive call then finds it. The
                // listener is added and gets any result delivered while the slot was being built.
                activate(resultSource);
                registerListener(resultSource, listener);
                logger.e("registerListener error config = null");
            }
        }
    }

    public final void unregisterListener(ResultSource resultSource, Listener listener) {
        if (slots != null && resultSource != null) {
            ListenerSlot slot = slots.get(resultSource.getClass());
            if (slot != null) {
                if (slot.listeners != null) {
                    slot.listeners.remove(listener);
                }
                // Once the slot is removed, the next activate or registerListener builds a new
                // one, which again triggers an immediate delivery for a zero-count source.
                if (slot.listenerCount() <= 0) {
                    finish(resultSource);
                    slots.remove(resultSource.getClass());
                }
            }
        }
    }

    private void finish(ResultSource resultSource) {
        if (slots != null && resultSource != null) {
            ListenerSlot slot = slots.get(resultSource.getClass());
            if (slot != null) {
                if (slot.timer != null) {
                    slot.timer.stop();
                }
            }
        }
    }

    /**
     * Subclasses must implement onData; onError does nothing unless overridden.
     */
    public static abstract class Listener {

        public abstract void onData(Class<? extends ResultSource> resultSourceClass, Object data);

        public void onError(Class<? extends ResultSource> resultSourceClass, String error) {
        }
    }

    /**
     * The single listener handed to every new ListenerSlot. It turns source callbacks into slot
     * state and passes them to the registered listeners.
     */
    private final class Relay extends Listener {

        @Override
        public final void onData(final Class<? extends ResultSource> resultSourceClass, final Object data) {
            if (pending != null) {
                pending.add(new Runnable() {
                    @Override
                    public void run() {
                        onData(resultSourceClass, data);
                    }
                });
                return;
            }
            if (slots != null) {
                ListenerSlot slot = slots.get(resultSourceClass);
                if (slot != null) {
                    // Storing the value and clearing the error lets registerListener replay the
                    // newest data to listeners added later.
                    slot.value = data;
                    slot.error = null;
                    for (int index = 0; index < slot.listenerCount(); index++) {
                        slot.listeners.get(index).onData(resultSourceClass, data);
                    }
                }
            }
        }

        @Override
        public final void onError(final Class<? extends ResultSource> resultSourceClass, final String error) {
            if (pending != null) {
                pending.add(new Runnable() {
                    @Override
                    public void run() {
                        onError(resultSourceClass, error);
                    }
                });
                return;
            }
            super.onError(resultSourceClass, error);
            ListenerSlot slot = slots.get(resultSourceClass);
            if (slot != null) {
                // Sets the error without clearing the value, so registerListener still replays an
                // older value if one exists.
                slot.error = error;
                for (int i = 0; i < slot.listenerCount(); i++) {
                    slot.listeners.get(i).onError(resultSourceClass, error);
                }
            }
        }
    }
}
