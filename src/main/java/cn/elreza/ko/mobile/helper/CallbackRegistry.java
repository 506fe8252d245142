/*
 * Process-wide list of no-argument listeners that callers add to through the public list and fire
 * together with notifyListeners. The single instance is created on the first getInstance call and
 * shared by every later caller, so listeners stay registered until clearListeners empties the
 * list.
 */
package cn.elreza.ko.mobile.helper;

import cn.elreza.ko.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CallbackRegistry {
    private static final Logger logger = Logger.getLogger(CallbackRegistry.class);
    private static CallbackRegistry instance = null;
    /**
     * Callers add and remove entries directly; duplicates are kept and are called once per entry.
     */
    public List<Listener> listeners;

    public static CallbackRegistry getInstance() {
        if (instance == null) {
            instance = new CallbackRegistry();
        }
        return instance;
    }

    private CallbackRegistry() {
        listeners = new ArrayList<>();
    }

    /**
     * The list is copied before the loop, so listeners added during a callback are not called
     * in this pass.
     */
    public final void notifyListeners() {
        List<Listener> snapshot = new ArrayList<>(listeners);
        for (int i = 0, size = snapshot.size(); i < size; i++) {
            snapshot.get(i).onEvent();
        }
    }

    public final void clearListeners() {
        listeners.clear();
    }

    public interface Listener {
        void onEvent();
    }
}
