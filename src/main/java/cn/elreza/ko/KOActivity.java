/*
 * Base activity that watches the request workers registered with it and cancels them all when it
 * is destroyed. It also records whether it is currently resumed. Workers are added and removed
 * through the attachable interface. The watch list ignores duplicates and logs a warning whenever
 * it holds five or more. onDestroy also passes null for both server config arguments, after the
 * workers are cancelled.
 */
package cn.elreza.ko;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.KORequestWorkerAttachable;
import cn.elreza.ko.net.ServerConfigsManager;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class KOActivity extends FragmentActivity implements KORequestWorkerAttachable {

    private static final Logger logger = Logger.getLogger(KOActivity.class);

    /**
     * Workers still being watched. Each one gets cancelRequest(this) in onDestroy, and the list is
     * then emptied.
     */
    private List<KORequestWorker<?>> requestWorkers = new ArrayList<>();

    /**
     * False from onPause until the next onResume, and true in between. It is read through
     * isActivityResumed().
     */
    protected boolean resumed;

    public final boolean isActivityResumed() {
        return resumed;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void addRequestWorker2WatchList(KORequestWorker<?> requestWorker) {
        if (!requestWorkers.contains(requestWorker)) {
            requestWorkers.add(requestWorker);
            // Logs only once the list holds at least five workers. For example, the fourth add is
            // silent and the fifth logs size=5.
            if (requestWorkers.size() >= 5) {
                logger.ww("ReqWatchList(size=%d): %s is added.", requestWorkers.size(), requestWorker.toString());
            }
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestWorkers != null) {
			for (KORequestWorker<?> watcher : requestWorkers) {
				watcher.cancelRequest(this);
			}
			requestWorkers.clear();
		}
		ServerConfigsManager.setServerConfigs(null, null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressWarnings("rawtypes")
	@Override
    public void removeRequestWorkerFromWatchList(KORequestWorker<?> requestWorker) {
        if (requestWorkers.contains(requestWorker)) {
            requestWorkers.remove(requestWorker);
            // Checked after the removal, so removing from a list of five leaves size 4 and logs
            // nothing. It logs only while five or more remain.
            if (requestWorkers.size() >= 5) {
                logger.ww("ReqWatchList(size=%d): %s is removed.", requestWorkers.size(), requestWorker.toString());
            }
        }
    }
    
}
