/*
 * Provides the client's currency operations: opening a separate payment app for top-ups, and HTTP
 * calls for order checks, item exchange, the item bag, the diamond balance, product info, spending
 * and key redemption. pay() registers a broadcast receiver and a 3-second timeout, then starts a
 * payment activity through one of three launch paths chosen from the channel and pay type in the
 * shared CalviLioConfig.argsFromKO. The result comes back as a broadcast and is delivered once to
 * the caller's ApiResponseFormatter. Each network method builds an ApiRequest, posts it through a
 * new ApiRequestWorker, maps the worker's three callbacks onto onSuccess or onFail, and returns
 * the worker.
 */
package com.calvilio.currency.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.Response;

import com.google.gson.Gson;
import com.calvilio.callback.ApiRequest;
import com.calvilio.callback.ApiRequestWorker;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.callback.ResponseCallbackWrapper;
import com.calvilio.currency.sdk.bean.Bag;
import com.calvilio.currency.sdk.bean.CDKey;
import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.ChargeResult;
import com.calvilio.currency.sdk.bean.ExchangeOrder;
import com.calvilio.currency.sdk.bean.OrderResult;
import com.calvilio.currency.sdk.bean.Product;
import com.calvilio.user.sdk.CalviLioConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.android.util.common.Config;

/**
 * A single shared instance is obtained through getInstance(); the class has no per-instance
 * fields, so all state it reads or changes lives in CalviLioConfig and KORequest statics.
 */
public class CalviLioCurrency {
    private static final Logger logger = Logger.getLogger(CalviLioCurrency.class);

	public static final String SDK_VERSION_NAME = "v1.2.2";
    /**
     * Product ID that getMyDiamond and getMyDiamondCent look for in the bag's product list.
     */
    public final static int DIAMOND_ID = 100;

	/**
	 * The holder class is initialized only on the first getInstance() call, so the instance is
	 * created lazily and exactly once, without locking.
	 */
	private static class InstanceHolder {
		static final CalviLioCurrency instance = new CalviLioCurrency();
	}

	public static CalviLioCurrency getInstance() {
		return InstanceHolder.instance;
	}

    /**
     * 绑定schemeId打开指定应用
     */
    private Intent bindSchemeIntent(Context pContext, String pSchemeId, Intent pIntent){
        // Only a non-empty scheme that isn't "unknown" (in any letter case) is applied; otherwise
        // the intent is returned unchanged.
        if (!TextUtils.isEmpty(pSchemeId) && !"unknown".equalsIgnoreCase(pSchemeId)){
            pIntent.setData(Uri.parse(pSchemeId + "://" + pSchemeId));
            Object[] logParams = new Object[1];
            logParams[0] = Uri.parse(pSchemeId + "://" + pSchemeId);
            // Asks the package manager which default-category activities accept the intent with
            // that URI.
            List<ResolveInfo> list = pContext.getPackageManager().queryIntentActivities(pIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0) {
                // With exactly one match the intent is pinned to that package; with several
                // matches it stays unpinned and the system chooses.
                if (list.size() == 1) {
                    pIntent.setPackage(list.get(0).activityInfo.packageName);
                }
            } else {
                // When nothing accepts the URI the data is removed again, so the intent falls back
                // to its explicit class name alone.
                pIntent.setData(null);
            }
        }
        return pIntent;
    }
    /**
     * Launch path for the plugin-host channel or pay type 4: the intent goes to a proxy activity
     * in the host package, which reads the target pay activity from an extra; if the proxy can't
     * be resolved it falls back to startPayActivityOrigin.
     */
    private void startPayInPluginHost(Context pContext, ChargeOrder pChargeOrder){
        String pluginHostPkgName = getPluginHostPackage();
        // Fixed host package used when the configuration gives none.
        if (TextUtils.isEmpty(pluginHostPkgName)) {
            pluginHostPkgName = "com.baidu.appsearch";
        }
        Intent intent = new Intent();
        intent.setClassName(pluginHostPkgName, "com.calvilio.pay.ui.CalviLioPayActivity");
        // setComponent replaces the class name set just above, so the proxy activity in the host
        // package becomes the real target.
        ComponentName componentName = ComponentName.unflattenFromString(pluginHostPkgName + "/com.baidu.android.gporter.proxy.activity.ShortcutActivityProxy");
        intent.setComponent(componentName);
        // Builds the target-info text as "gpt_info:" followed by a JSON object naming the pay
        // activity, a false reschedule flag and the package that holds the activity.
        StringBuilder info = new StringBuilder();
        info.append("gpt_info:");
        info.append("{");
        info.append("\"gpt_extra_target_activity\":\"");
        info.append("com.calvilio.pay.ui.CalviLioPayActivity");
        info.append("\",");
        info.append("\"gpt_target_reschedule\":");
        info.append(false);
        info.append(",");
        info.append("\"gpt_extra_target_pacakgename\":\"");
        info.append("cn.elreza.ko.mobile.arena");
        info.append("\"");
        info.append("}");
        intent.putExtra("gpt_shortcut_target_info",info.toString());
        intent.putExtra("ChargeOrder", pChargeOrder.toJson());
        putCommonExtras(intent);
        Object[] logParams = new Object[1];
        logParams[0] = intent.toString();
        // resolveActivity returns null when no installed activity matches, and in that case the
        // direct launch path is used instead of the proxy.
        if (pContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            pContext.startActivity(intent);
        } else {
            startPayActivityOrigin(pContext,pChargeOrder, CalviLioConfig.argsFromKO.koChannel);
        }
    }
    /**
     * Direct launch path: an explicit intent to the pay activity in the plugin package, with the
     * channel applied as a URI scheme by bindSchemeIntent.
     */
    private void startPayActivityOrigin(Context pContext,ChargeOrder pChargeOrder, String pChannel){
        Intent intent = new Intent();
        String pluginPkgName = getPluginPackage();
        // Default plugin package used when the configuration gives none.
        if (TextUtils.isEmpty(pluginPkgName)){
            pluginPkgName ="cn.elreza.ko.mobile.arena";
        }

        intent.setClassName(pluginPkgName, "com.calvilio.pay.ui.CalviLioPayActivity");
        StringBuilder info = new StringBuilder();
        info.append("startPayActivity pChargeOrder:");
        info.append(pChargeOrder.toJson());
        intent.putExtra("ChargeOrder", pChargeOrder.toJson());
        putCommonExtras(intent);
        intent = bindSchemeIntent(pContext,pChannel, intent);
        StringBuilder info1 = new StringBuilder();
        info1.append("startPayActivity intent:");
        info1.append(intent.toString());
        // startActivity throws if no activity matches; pay() catches that and retries through
        // startPayActivityInArena.
        pContext.startActivity(intent);
    }
    /**
     * Copies the client identity statics from KORequest and the build mode into the intent, so the
     * pay screen sees which app and version started it; every launch path calls this.
     */
    private void putCommonExtras(Intent pIntent){
        pIntent.putExtra("PID",KORequest.pid);
        pIntent.putExtra("VersionCode", KORequest.versionCode);
        pIntent.putExtra("VersionName", KORequest.versionName);
        pIntent.putExtra("Channel", KORequest.channel);
        pIntent.putExtra("BuildMode", Config.getBuildMode());
    }
    /**
     * Normalizes a null or empty configured host package to "", so callers only need the isEmpty
     * check.
     */
    private String getPluginHostPackage(){
        String hostPkgName = TextUtils.isEmpty(CalviLioConfig.argsFromKO.pluginHostPkgName)?"":CalviLioConfig.argsFromKO.pluginHostPkgName;
        return hostPkgName;
    }
    /**
     * Second launch path, used by pay() when the direct launch throws.
     */
    private void startPayActivityInArena(Context pContext, ChargeOrder pChargeOrder, String pChannel){
        getPluginPackage();
        String pluginHostPkgName = getPluginHostPackage();
        Intent intent = new Intent();
        // With no host package the intent has only an action, and the system resolves whichever
        // activity declares it.
        if (TextUtils.isEmpty(pluginHostPkgName)){
            intent = new Intent("cn.elreza.ko.pay.action"); //KO的Action
        } else {
            // With a host package the intent targets a proxy activity in the host, and the action
            // carries the "package/activity" pair the proxy is meant to open.
            intent.setComponent(new ComponentName(pluginHostPkgName, "cn.elreza.ko.plugin.framework.TranslucentProxyActivity"));
            intent.setAction("cn.elreza.ko.mobile.arena/com.calvilio.pay.ui.CalviLioPayActivity");
        }
        intent.putExtra("pay_activity_action","com.calvilio.currency.pay");
        StringBuilder info = new StringBuilder();
        info.append("pChargeOrder:");
        info.append(pChargeOrder.toJson());
        intent.putExtra("ChargeOrder", pChargeOrder.toJson());
        putCommonExtras(intent);
        pContext.startActivity(intent);
    }
    /**
     * Same normalization as getPluginHostPackage, applied to the plugin package.
     */
    private String getPluginPackage(){
        String pkgName = TextUtils.isEmpty(CalviLioConfig.argsFromKO.pluginPkgName)?"":CalviLioConfig.argsFromKO.pluginPkgName;
        return pkgName;
    }
	/**
	 * 充值
     * @param pChargeOrder 充值订单
     */
    public void pay(final Context pContext, ChargeOrder pChargeOrder, final ApiResponseFormatter<ChargeResult> pCallback) {
        // Context and callback are required and checked eagerly; a null order is instead reported
        // through the callback.
        if (pContext == null) {
            throw new NullPointerException("pContext is null");
        }

        if (pCallback == null) {
            throw new NullPointerException("pCallback is null");
        }

        // With a null order nothing is registered or scheduled, and the caller gets onFail(-1).
        if (pChargeOrder != null) {
            // The handler runs on the main looper; it holds the timeout, and clearing its queue is
            // how every branch cancels that timeout.
            final Handler handler = new Handler(pContext.getMainLooper());
            final BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent pIntent) {
                    // RESULT_CODE 0 is success, 1 is an interim notice, and any other value,
                    // including -1 when the extra is missing, is a failure.
                    int resultCode = pIntent.getIntExtra("RESULT_CODE", -1);
                    if (resultCode == 0) {
                        String data = pIntent.getStringExtra("ChargeOrderResult");
                        pCallback.onSuccess(data, ChargeResult.fromJson(data));
                    } else if (resultCode == 1) {

                        // Code 1 only cancels the timeout and keeps the receiver registered, so a
                        // later broadcast can still deliver the final 0 or failure result.
                        handler.removeCallbacksAndMessages(null);
                        return;
                    } else {
                        pCallback.onFail(pIntent.getIntExtra("RESULT_CODE", -1), pIntent.getStringExtra("ChargeOrderResult"));
                    }
                    // Final results cancel the timeout and unregister the receiver, so the
                    // callback fires at most once from this receiver.
                    handler.removeCallbacksAndMessages(null);
                    pContext.unregisterReceiver(this);
                }
            };

            // 超时未收到支付结果则视为找不到支付服务
            handler.postDelayed(new Runnable() {

                // If no broadcast cancels this within 3000 ms, the receiver is unregistered and
                // the caller gets onFail(-2) saying the payment service could not be found.
                @Override
                public void run() {

                    logger.ee("无法找到支付服务，请安装竞技台！");
                    pContext.unregisterReceiver(receiver);
                    pCallback.onFail(-2, "无法找到支付服务，请安装竞技台！");
                }
            }, 3000);

            // Registered before any activity is started, so a result broadcast sent right away is
            // not missed.
            pContext.registerReceiver(receiver, new IntentFilter("com.calvilio.currency.pay.result"));

            // Any channel other than the plugin channel (compared ignoring case), with a pay type
            // other than 4, takes the direct-launch path; everything else goes through the plugin
            // host.
            if (!"BaiduPlugin".equalsIgnoreCase(CalviLioConfig.argsFromKO.koChannel) && pChargeOrder.payType != 4) {
                if (pChargeOrder.payType == 7){
                    // Pay type 7 overwrites the shared channel in CalviLioConfig; the change stays
                    // for later calls and is used as the URI scheme in this launch.
                    CalviLioConfig.argsFromKO.koChannel = "Plugin_189store";
                } else if ("Domy".equalsIgnoreCase(CalviLioConfig.argsFromKO.koChannel) || "hiveview".equalsIgnoreCase(CalviLioConfig.argsFromKO.koChannel)) {
                    // For two specific channels the order is forced to pay type 10, and
                    // excludePayTypes "all" is sent along with it.
                    pChargeOrder.payType = 10;
                    /** 这里把所有的计费都排除掉*/
                    pChargeOrder.excludePayTypes = "all";
                }
                // Tries the direct launch first and the action or proxy launch second; only if
                // both throw is the timeout cancelled, the receiver removed and onFail(-2)
                // reported right away.
                try {
                    startPayActivityOrigin(pContext,pChargeOrder, CalviLioConfig.argsFromKO.koChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.ee("startPayActivity(origin) error : %s", e.getMessage());
                    //try to start pay activity in Arena
                    try {
                        startPayActivityInArena(pContext, pChargeOrder, CalviLioConfig.argsFromKO.koChannel);
                    } catch (Exception e2) {
                        logger.ee("startPayActivity(Arena) error : %s", e2.getMessage());
                        handler.removeCallbacksAndMessages(null);
                        pContext.unregisterReceiver(receiver);
                        pCallback.onFail(-2, "无法找到支付服务，请安装竞技台！");
                    }
                }
            } else {
                // startPayInPluginHost already falls back to the direct launch; an exception from
                // either is turned into onFail(-2) after the same cleanup.
                try {
                    startPayInPluginHost(pContext, pChargeOrder);
                } catch (Exception e) {
                    logger.ee("startPayActivity(Baidu Plugin) error : %s", e.getMessage());
                    handler.removeCallbacksAndMessages(null);
                    pContext.unregisterReceiver(receiver);
                    pCallback.onFail(-2, "无法找到支付服务，请安装百度竞技台插件！");
                }
            }
        } else {
            logger.ee("CalviLioCurrency.pay start null");
            pCallback.onFail(-1, "充值订单为空");
        }
    }

    /**
	 *
	 * @param pChargeOrderID 充值订单id
	 */
	public ApiRequestWorker<?> checkOrder(Context pContext, int pUserID, String token, int pGameID, String pChargeOrderID, final ApiResponseFormatter<OrderResult> pCallback) {
		// Only the callback is checked; the other arguments go into the request as given.
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}

		// The only method here that uses doGetRequest; the others post.
		ApiRequest localParams = new ApiRequest(3, 3, "clientCheckOrder.do");
		localParams.put("userID", pUserID);
		localParams.put("token", token);
		localParams.put("orderID", pChargeOrderID);
		localParams.put("gameID", pGameID);

		ApiRequestWorker client = new ApiRequestWorker();
		client.doGetRequest(pContext, localParams, OrderResult.class, new ResponseCallbackWrapper() {

			private void handleResponse(Response<OrderResult> pResponse) {
				// A response counts as a found order only when it carries an OrderResult with a
				// non-empty orderID; any other successful reply becomes onFail(-1, order not found
				// or not finished).
				if (pResponse.data != null && !TextUtils.isEmpty(pResponse.data.orderID)) {
					pCallback.onSuccess(pResponse.rawJson, pResponse.data);
				} else {
					pCallback.onFail(-1, "订单未找到或尚未完成");
				}
			}

			// Transport-level errors pass the worker's code and message straight to the caller.
			@Override
			public void onRequestError(int code, String message) {
				pCallback.onFail(code, message);
			}

			// A reply the server marks as failed reports its own code and message.
			@Override
			public void onResponseFailure(Response pResponse) {
				pCallback.onFail(pResponse.code, pResponse.message);
			}

			// The worker delivers an untyped object; the cast matches the OrderResult class passed
			// to doGetRequest.
			@Override
			public void onResponseSucceed(Object pResponse) {
				handleResponse((Response<OrderResult>) pResponse);
			}
		});
		return client;
	}

	/**
	 * 购买商品
     */
	public ApiRequestWorker<?> exchange(Context pContext, int pUserID, String token, final int pGameID, ExchangeOrder exchangeOrder, final ApiResponseFormatter<Bag> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// The whole ExchangeOrder is serialized with Gson and sent as the single "data" parameter.
		Gson gson = new Gson();
		String p = gson.toJson(exchangeOrder);
		ApiRequest request = new ApiRequest(3, 4, "exchange.do");
		request.put("userID", pUserID);
		request.put("token", token);
		request.put("data", p);
		request.put("gameID", pGameID);

		ApiRequestWorker client = new ApiRequestWorker();
		client.doPostRequest(pContext, request, Bag.class, new ResponseCallbackWrapper() {

			// The parsed Bag is passed on as is, so the caller may receive null data.
			private void handleResponse(Response<Bag> pResponse) {
				pCallback.onSuccess(pResponse.rawJson, pResponse.data);
			}

			@Override
			public void onRequestError(int code, String message) {
				pCallback.onFail(code, message);
			}

			@Override
			public void onResponseFailure(Response pResponse) {
				pCallback.onFail(pResponse.code, pResponse.message);
			}

			@Override
			public void onResponseSucceed(Object pResponse) {
				handleResponse((Response<Bag>) pResponse);
			}
		});
		return client;
	}

	/**
	 * 获取背包
     *
     */
	public ApiRequestWorker<?> getMyBag(Context pContext, final int pUserID, String token, final int pGameID, final ApiResponseFormatter<Bag> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Posts the bag query; getMyDiamond and getMyDiamondCent reuse this call with game ID 0.
		ApiRequest request = new ApiRequest(3, 4, "getMyPacket.do");
		request.put("userID", pUserID);
		request.put("token", token);
		request.put("gameID", pGameID);

		ApiRequestWorker client = new ApiRequestWorker();
		client.doPostRequest(pContext, request, Bag.class, new ResponseCallbackWrapper() {

			private void handleResponse(Response<Bag> pResponse) {
				// A fresh Bag is always returned, so callers get an empty product list rather than
				// null when the reply has no products; this relies on a new Bag having a non-null
				// products list.
				Bag data = new Bag();
				if (pResponse.data != null && pResponse.data.products != null) {
					data.products.addAll(pResponse.data.products);
				}
				pCallback.onSuccess(pResponse.rawJson, data);
			}

			@Override
			public void onRequestError(int code, String message) {
				pCallback.onFail(code, message);
			}

			@Override
			public void onResponseFailure(Response pResponse) {
				pCallback.onFail(pResponse.code, pResponse.message);
			}

			@Override
			public void onResponseSucceed(Object pResponse) {
				handleResponse((Response<Bag>) pResponse);
			}
		});
		return client;
	}

	/**
	 * Wraps getMyBag and reduces the bag to one number, the diamond count.
	 */
	public ApiRequestWorker<?> getMyDiamond(Context pContext, final int pUserID, String token, final ApiResponseFormatter<Integer> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		return getMyBag(pContext, pUserID, token, 0, new ApiResponseFormatter<Bag>() {

			@Override
			public void onSuccess(String json, Bag result) {
				handleBag(json, result);
			}

			@Override
			public void onFail(int code, String msg) {
				pCallback.onFail(code, msg);
			}

			private void handleBag(String pJson, Bag pResult) {
				// The count stays 0 when no product matches; if several products have ID 100, the
				// last one wins, e.g. counts 3 then 5 give 5.
				int count = 0;
				if (pResult != null && pResult.products != null) {
					for (Product p : pResult.products) {
						if (p.productID == DIAMOND_ID) {
							count = p.count;
						}
					}
				}
				// The JSON passed on is built here, not taken from the server; a count of 5 gives
				// {"count":5}.
				pCallback.onSuccess("{\"count\":" + count + "}", count);
			}
		});
	}


    /**
     * Same as getMyDiamond but reads the diamondCent field of the diamond product.
     */
    public ApiRequestWorker<?> getMyDiamondCent(Context pContext, final int pUserID, String token, final ApiResponseFormatter<Integer> pCallback) {
        if (pCallback == null) {
            throw new NullPointerException("pCallback is null");
        }
        return getMyBag(pContext, pUserID, token, 0, new ApiResponseFormatter<Bag>() {

            @Override
            public void onSuccess(String json, Bag result) {
                handleBag(json, result);
            }

            @Override
            public void onFail(int code, String msg) {
                pCallback.onFail(code, msg);
            }

            private void handleBag(String pJson, Bag pResult) {
                int count = 0;
                if (pResult != null && pResult.products != null) {
                    for (Product p : pResult.products) {
                        if (p.productID == DIAMOND_ID) {
                            count = p.diamondCent;
                        }
                    }
                }
                // A value of 250 is reported as {"diamondCent":250}.
                pCallback.onSuccess("{\"diamondCent\":" + count + "}", count);
            }
        });
    }

	/**
	 * 获取商品信息
     *
     */
	public ApiRequestWorker<?> getProduct(Context pContext, int pUserID, String token, final int pProductID, final int pGameID, final ApiResponseFormatter<Product> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Unlike the other POST calls, this request is built with 4, 4; the product is looked up
		// by ID for the given game.
		ApiRequest request = new ApiRequest(4, 4, "getProductInfo.do");
		request.put("userID", pUserID);
		request.put("token", token);
		request.put("productID", pProductID);
		request.put("gameID", pGameID);

		ApiRequestWorker client = new ApiRequestWorker();
		client.doPostRequest(pContext, request, Product.class, new ResponseCallbackWrapper() {

			private void handleResponse(Response<Product> pResponse) {
				// The parsed Product is passed through, null included.
				pCallback.onSuccess(pResponse.rawJson, pResponse.data);
			}

			@Override
			public void onRequestError(int code, String message) {
				pCallback.onFail(code, message);
			}

			@Override
			public void onResponseFailure(Response pResponse) {
				pCallback.onFail(pResponse.code, pResponse.message);
			}

			@Override
			public void onResponseSucceed(Object pResponse) {
				handleResponse((Response<Product>) pResponse);
			}
		});
		return client;
	}

	/**
	 * 确认消费
     *
     */
	public ApiRequestWorker<?> spend(Context pContext, final int pUserID, String token, final int pGameID, Bag pBag, final ApiResponseFormatter<Bag> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}

		Gson gson = new Gson();
		// The Bag to spend is serialized with Gson and sent in "data", like the order in
		// exchange().
		String p = gson.toJson(pBag);

		ApiRequest request = new ApiRequest(3, 4, "spend.do");
		// The user ID is sent as a string here, while most other methods put the int.
		request.put("userID", String.valueOf(pUserID));
		request.put("token", token);
		request.put("gameID", pGameID);
		request.put("data", p);

		ApiRequestWorker client = new ApiRequestWorker();
		client.doPostRequest(pContext, request, Bag.class, new ResponseCallbackWrapper() {

			// As in getMyBag, the result is copied into a new non-null Bag.
			private void handleResponse(Response<Bag> pResponse) {
				Bag data = new Bag();
				if (pResponse.data != null && pResponse.data.products != null) {
					data.products.addAll(pResponse.data.products);
				}
				pCallback.onSuccess(pResponse.rawJson, data);
			}

			@Override
			public void onRequestError(int code, String message) {
				pCallback.onFail(code, message);
			}

			@Override
			public void onResponseFailure(Response pResponse) {
				pCallback.onFail(pResponse.code, pResponse.message);
			}

			@Override
			public void onResponseSucceed(Object pResponse) {
				handleResponse((Response<Bag>) pResponse);
			}
		});
		return client;
	}

	/**
	 * 获取游戏点卡列表
     */
	public ApiRequestWorker<?> getMyCDKey(Context pContext, final int pUserID, String token, final ApiResponseFormatter<ArrayList<CDKey>> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Takes no game ID; only user and token identify the key list.
		ApiRequest request = new ApiRequest(3, 4, "getKeyStatus.do");
		request.put("userID", String.valueOf(pUserID));
		request.put("token", token);

		ApiRequestWorker client = new ApiRequestWorker();
		// The reply is parsed as a CDKey array and turned into an ArrayList for the caller.
		client.doPostRequest(pContext, request, CDKey[].class, new ResponseCallbackWrapper() {

			private void handleResponse(Response<CDKey[]> pResponse) {
				// An empty list is returned when the reply carries no array.
				ArrayList<CDKey> data = new ArrayList();
				if (pResponse.data != null) {
					data.addAll(Arrays.asList(pResponse.data));
				}
				pCallback.onSuccess(pResponse.rawJson, data);
			}

			@Override
			public void onRequestError(int code, String message) {
				pCallback.onFail(code, message);
			}

			@Override
			public void onResponseFailure(Response pResponse) {
				pCallback.onFail(pResponse.code, pResponse.message);
			}

			@Override
			public void onResponseSucceed(Object pResponse) {
				handleResponse((Response<CDKey[]>) pResponse);
			}
		});
		return client;
	}

	/**
	 * 使用点卡
     */
	public ApiRequestWorker<?> useCDKey(Context pContext, int pUserID, String token, final int pGameID, String pKey, final ApiResponseFormatter<Bag> pCallback) {
		if (pCallback == null) {
			throw new NullPointerException("pCallback is null");
		}
		// Redeems one key for the given game; the reply is parsed as the resulting Bag.
		ApiRequest request = new ApiRequest(3, 4, "keyPay.do");
		request.put("userID", pUserID);
		request.put("token", token);
		// String.valueOf turns a null key into the text "null" rather than throwing.
		request.put("keyCode", String.valueOf(pKey));
		request.put("gameID", pGameID);

		ApiRequestWorker client = new ApiRequestWorker();
		client.doPostRequest(pContext, request, Bag.class, new ResponseCallbackWrapper() {

			private void handleResponse(Response<Bag> pResponse) {
				// The Bag is passed on without copying, so it may be null.
				pCallback.onSuccess(pResponse.rawJson, pResponse.data);
			}

			@Override
			public void onRequestError(int code, String message) {
				pCallback.onFail(code, message);
			}

			@Override
			public void onResponseFailure(Response pResponse) {
				pCallback.onFail(pResponse.code, pResponse.message);
			}

			@Override
			public void onResponseSucceed(Object pResponse) {
				handleResponse((Response<Bag>) pResponse);
			}
		});
		return client;
	}
}
