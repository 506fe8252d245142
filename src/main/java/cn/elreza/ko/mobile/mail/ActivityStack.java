/*
 * Keeps a registry of activities through weak references, so it does not keep collected activities
 * reachable. The map is keyed by class name and holds the most recently pushed instance of each
 * class. The list holds every push in order. push writes to both structures, getActivity reads the
 * map, and finishOthers walks the list. Map entries are never removed, and list entries are
 * removed only after their reference has been cleared.
 */
package cn.elreza.ko.mobile.mail;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityStack {
    private static ActivityStack instance;
    /**
     * A second push of the same class replaces this entry, while the list keeps both references.
     */
    private HashMap<String, WeakReference<Activity>> activityMap = new HashMap();
    private List<WeakReference<Activity>> activityList = new ArrayList();

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the class was never pushed or when its last pushed instance has been
     * collected.
     */
    public final Activity getActivity(String className) {
        WeakReference weakReference = this.activityMap.get(className);
        return weakReference == null ? null : (Activity) weakReference.get();
    }

    public final void push(Activity activity) {
        WeakReference weakReference = new WeakReference(activity);
        this.activityMap.put(activity.getClass().getName(), weakReference);
        this.activityList.add(weakReference);
    }

    /**
     * First drops cleared references. Then it finishes the activity registered under className and every
     * activity pushed after it. Earlier activities are left running. If className has no live activity,
     * nothing is finished.
     */
    public final void finishOthers(String className) {
        int index = 0;
        // After a removal, i is stepped back so the element that shifted into slot i is checked
        // too. Example: for [A, cleared, cleared, B], both cleared slots go and the list becomes
        // [A, B].
        for (int i = 0; i < this.activityList.size(); i++) {
            WeakReference weakReference = this.activityList.get(i);
            if (weakReference == null || weakReference.get() == null) {
                this.activityList.remove(i);
                i--;
            }
        }
        if (getActivity(className) != null) {
            boolean found = false;
            while (index < this.activityList.size()) {
                WeakReference weakReference2 = this.activityList.get(index);
                if (weakReference2 != null) {
                    Activity activity = (Activity) weakReference2.get();
                    if (activity != null) {
                        if (found) {
                            activity.finish();
                        } else if (activity == getActivity(className)) {
                            found = true;
                            activity.finish();
                        }
                    }
                }
                index++;
            }
        }
    }
}
