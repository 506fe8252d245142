/*
 * Process-wide singleton that fetches the logged-in user's bag from the server and keeps one
 * product cache per game id. It notifies listeners for each game whose products changed. init()
 * stores the application context; when the tab index differs from the current one, it clears the
 * caches and issues a fresh request, while requestBag() requests without clearing. Nothing is sent
 * when no user is logged in. Responses arrive in BagRequestCallback, which merges products into
 * the per-game caches and collects changed games in bagGameIds. It then calls every listener's
 * onBagChange once for each changed game.
 */
package cn.elreza.ko.bag;

import android.content.Context;
import android.os.Handler;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.ProductCache;
import cn.elreza.ko.data.ProductItem;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetRequestCacheManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class BagManager {

	private static final Logger logger = Logger.getLogger(BagManager.class);

	private static BagManager instance = new BagManager();

	private Context mContext;

	private Handler mHandler;

	/**
	 * Starts at 0, so a first init with tab 0 neither clears anything nor sends a request. Any
	 * other index triggers a reload.
	 */
	private int currentTab;

	/**
	 * 背包数据
	 */
	private HashMap<Integer, ProductCache> bagItems;

	/**
	 * 本地背包游戏id列表
	 */
	private List<Integer> bagGameIds;

	/**
	 * 背包变化监听
	 */
	private Vector<BagChangeListener> listeners;
	/**
	 * 等待局部刷新
	 */
	private List<Integer> pendingGameIds;

	private BagManager() {
		currentTab = 0;
		bagItems = new HashMap<>();
		bagGameIds = new ArrayList<>();
		listeners = new Vector<>();
		pendingGameIds = new ArrayList<>();
	}

	public static BagManager getInstance() {
		return instance;
	}

	public final void init(Context context, int tabIndex) {
		// Only the first call stores the context and creates the Handler, so the Handler is bound
		// to the looper of that first calling thread.
		if (mContext == null) {
			mContext = context.getApplicationContext();
			mHandler = new Handler();
		}
		if (currentTab != tabIndex) {
			currentTab = tabIndex;
			bagItems.clear();
			pendingGameIds.clear();
			pendingGameIds.clear();
			// The filter is empty, so the request carries an empty gameID list and nothing is
			// added to pendingGameIds.
			requestMyBag(new int[]{});
		}
	}

	public final void addListener(BagChangeListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public final void requestBag(int type) {
		requestMyBag(type != 0 ? new int[]{} : new int[]{});
	}

	public final ProductCache getBag() {
		// Returns the cache stored under game id 0. A non-empty map without key 0 also yields
		// null.
		return !bagItems.isEmpty() ? bagItems.get(0) : null;
	}

	public final void removeListener(BagChangeListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	private void requestMyBag(int[] productFilter) {
		StringBuilder sb = new StringBuilder();
		sb.append("requestMyBag gameId:").append(Arrays.toString(productFilter));
		// Each requested id is queued once and stays pending until a response reports a change for
		// that game.
		for (int gameId : productFilter) {//等待局部刷新
			if (!pendingGameIds.contains(gameId)) {
				pendingGameIds.add(gameId);
			}
		}

		boolean isLogin = UserAccountManager.getAccountDirectory().isLogin();
		// Without a login nothing is sent, but the ids queued above stay pending.
		if (!isLogin) {
			logger.w("user is not login");
		} else {
			String pf = "/arena/mix/store/bag/list.do";
			String snsUrl = ServerConfigsManager.getServerConfigs().snsKoboxServer;
			String fullUrl = snsUrl + pf;
			KORequest request = new KORequest(fullUrl, false);
			List<String> gameStringIds = new ArrayList<>();
			// Ids are sent as strings. For example, filter {7, 9} becomes gameID ["7", "9"].
			for (int id : productFilter) {
				gameStringIds.add("" + id);
			}
			request.put("gameID", gameStringIds);
			{
				int userId = UserAccountManager.getAccountDirectory().getLoginUserId();
				String token = UserAccountManager.getAccountDirectory().getLoginUserToken();
				request.put("userID", userId);
				request.put("token", token);

			}
			request.isParamRequireEncrypt = false;
			request.getFullUrl();
			KORequestWorker<ProductCache> requestWorker = new KORequestWorker<>(NetRequestCacheManager.CACHE_POLICY_NONE);
			requestWorker.isResponseEncrypted = false;
			// The reply is parsed as ProductCache and handled by a new BagRequestCallback, which
			// reaches the manager state through getInstance().
			requestWorker.doPostRequest(mContext, request, ProductCache.class, new BagRequestCallback());
		}
	}

	public interface BagChangeListener {
		public void onBagChange(ProductCache mycache);
	}

	static final class BagRequestCallback extends SimpleRequestCallback {

		public BagRequestCallback() {
		}

		@Override
		public void onResponseSucceed(Object retValue) {
			Response response = (Response) retValue;
			// A missing response or missing data ends handling with no state change and no
			// listener call.
			if (response == null || response.data == null) {
				return;
			}
			BagManager manager = getInstance();
			ProductItem[] products = ((ProductCache) response.data).products;

			// Emptied first so that it holds only the games changed by this response.
			if (!manager.bagGameIds.isEmpty()) {//清理
				manager.bagGameIds.clear();
			}

			if (products != null && products.length > 0) {
				ProductItem p;
				for (int i = 0, count = products.length; i < count; i++) {
					p = products[i];
					int gameId = p.gameId;
					// Creates a cache the first time a game id is seen. bagItems is only cleared
					// again by init() on a tab change.
					ProductCache cache = manager.bagItems.get(gameId);
					if (cache == null) {
						cache = new ProductCache(gameId);
						manager.bagItems.put(gameId, cache);
					}
					boolean isNewProduct = false;
					ProductItem pp = cache.findProductById(p.productId);
					if (pp != null) {
						// An existing product is replaced only when its count or lastBugTime
						// differs. For example, stored count 2 and received 3: the old item is
						// removed, the new one is added, and the game is marked changed if add
						// reports success. An identical entry leaves the game unreported.
						if (pp.count != p.count) {
							cache.items.remove(pp);
							isNewProduct = cache.items.add(p);
						} else if (pp.lastBugTime != p.lastBugTime) {//不同时重新购买
							cache.items.remove(pp);
							isNewProduct = cache.items.add(p);
						}
					} else {
						isNewProduct = cache.items.add(p);
					}

					if (isNewProduct) {
						if (!manager.bagGameIds.contains(gameId))
							manager.bagGameIds.add(gameId);
					}
				}
			}
			if (!manager.bagGameIds.isEmpty()) {
				for (int i = 0, count = manager.bagGameIds.size(); i < count; i++) {
					int bagGameId = manager.bagGameIds.get(i);
					//删除等待
					if (manager.pendingGameIds.contains(bagGameId)) {
						// Removes by index, because remove() with an int would remove by position,
						// not by value. For example, pending [5, 8] with game 5 changed leaves
						// [8].
						int index = manager.pendingGameIds.indexOf(bagGameId);
						manager.pendingGameIds.remove(index);
					}
					//刷新背包
					ProductCache myCache = manager.bagItems.get(bagGameId);
					if (myCache != null) {
						// Every non-null listener receives the same game cache. A game with no
						// cache is skipped.
						if (!manager.listeners.isEmpty()) {
							for (BagChangeListener listener : manager.listeners) {
								if (listener != null) {
									listener.onBagChange(myCache);
								}
							}
						}
					}
				}
				// Cleared after notifying, so the next response starts from an empty change list.
				manager.bagGameIds.clear();
			}
		}

		@Override
		public void onResponseFailure(Object retValue) {
			Response response = (Response) retValue;
			new StringBuilder("onResponseFailure code:").append(response.code);
			super.onResponseFailure((Response) retValue);
		}

		@Override
		public void onRequestError(int errorTask, String errorDescription) {
			super.onRequestError(errorTask, errorDescription);
		}

	}
}
