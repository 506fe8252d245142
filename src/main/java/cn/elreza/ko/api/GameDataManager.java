/*
 * Caches the platform arena configuration, per-game configurations keyed by game id, and
 * avatar-frame grading data fetched from the servers, and answers lookups against them.
 * requestArenaInfo and requestGameInfo return a held copy at once when one exists; otherwise they
 * issue a GET whose callback stores the result before notifying the caller. requestArenaInfo also
 * runs loadAvatarFrames on every call. The query methods read only held data: getArenaLevel takes
 * the mmr property from arenaInfo, and the reward, product and exchange-count lookups resolve
 * against that level or the gameInfos map. They return null or 0 until the matching request has
 * completed.
 */
package cn.elreza.ko.api;

import android.content.Context;

import cn.elreza.ko.bnet.request.RawRequest;
import cn.elreza.ko.bnet.request.ResultWorker;
import cn.elreza.ko.data.GameConfig;
import cn.elreza.ko.data.GradingInfo;
import cn.elreza.ko.data.PlatformConfig;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.net.KORequest;
import cn.elreza.ko.net.KORequestWorker;
import cn.elreza.ko.net.NetRequestCacheManager;
import cn.elreza.ko.net.Response;
import cn.elreza.ko.net.ServerConfigsManager;
import cn.elreza.ko.net.SimpleRequestCallback;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 游戏数据管理类
 */
public class GameDataManager {

    static final Logger logger = Logger.getLogger(GameDataManager.class);
    /**
     * 平台斗技场配置数据加载监听器
     */
    public interface ArenaInfoCallback {
        void onArenaInfoLoaded(PlatformConfig arenaInfo);
    }

    /**
     * 游戏数据配置加载监听器
     */
    public interface GameDataCallback {
    }

    /**
     * 单例
     */
    private static GameDataManager instance = new GameDataManager();

    private GameDataManager() {
    }

    public static GameDataManager getInstance() {
        return instance;
    }

    /**
     * 平台配置数据
     */
    public PlatformConfig arenaInfo;

    /**
     * 游戏配置数据，key 是游戏Id
     */
    private HashMap<Integer,GameConfig> gameInfos = new HashMap<Integer,GameConfig>();


    /**
     * 头像框信息
     */
    public GradingInfo[] avatarFrames;

    /**
     * Fetches the grade table only while avatarFrames is null or empty. A null response body
     * leaves the old value in place. Errors and failures are only logged, so a later
     * requestArenaInfo call tries again.
     */
    private void loadAvatarFrames(Context context){
        if(avatarFrames==null||avatarFrames.length==0){
            KORequest get = new KORequest("json/grade/battlegrade");
            // The path is relative, and the host is set separately to the SNS server.
            get.host = ServerConfigsManager.getServerConfigs().snsKoboxServer;
            // Parameters are sent unencrypted and not as a JSON body, and the response is read
            // without decryption or decoding.
            get.buildRequestParams2Json = false;
            get.isParamRequireEncrypt = false;
            KORequestWorker worker = new KORequestWorker(NetRequestCacheManager.CACHE_POLICY_BY_DATE);
            worker.isResponseEncrypted = false;
            worker.isResponseNeedDecoded = false;
            worker.doGetRequest(context, get, GradingInfo[].class, new SimpleRequestCallback() {
                @Override
                public void onResponseSucceed(Response response) {
                    if(response.data!=null) {
                        avatarFrames = (GradingInfo[]) response.data;
                    }
                }

                @Override
                public void onRequestError(final int errorCode, final String errorMsg) {
                    super.onRequestError(errorCode, errorMsg);
                    logger.w("AvatarFrameConfig onRequestError");
                }

                @Override
                public void onResponseFailure(Response response) {
                    super.onResponseFailure(response);
                    logger.w("AvatarFrameConfig onResponseFailure");
                }
            });

        }
    }

    /**
     * 获取平台斗技场等级a1->a2->a3->a4->M,P,L
     * （1）若用户的Rank经验在a1~a2之间，则起始经验为a1，结束经验为a2，经验达到a2时按照当前的Rank发奖；
     * 2）若用户的Rank经验在a2~a3之间，则起始经验为a2，结束经验为a3，经验达到a3时按照当前的Rank发奖；
     * （以此运行下去）
     * （n）若用户的Rank经验在an~∞之间，则起始经验为an，结束经验为∞。
     *
     * @param avatarIndex
     * @return
     */
    public PlatformConfig.ProgressPercent getGradeInfo(int avatarIndex) {
        // A fresh result object is returned untouched when arena info or its activity list is
        // missing. avatarIndex is the experience value, as notifyUserGameInfo passes it. Example
        // with thresholds 100, 300, 600 and avatarIndex 250: the first pass sets current=150, and
        // the second returns total=300-250+150=200, scale=2, giving 150 of 200 within the 100–300
        // band.
        PlatformConfig.ProgressPercent progress = new PlatformConfig.ProgressPercent();
        if (arenaInfo != null) {
            PlatformConfig config = arenaInfo;
            if (config.activities != null && config.activities.length > 0) {
                // The array is sorted in place inside the shared arenaInfo, so its order stays
                // changed for later readers. The loop relies on this order being ascending by
                // threshold.
                Arrays.sort(config.activities);
                // Starting value for experience below the first threshold. For example,
                // avatarIndex 50 with a first threshold of 100 gives current=50, total=100,
                // scale=1.
                progress.current = avatarIndex;
                for (int i = 0; i < config.activities.length; i++) {
                    PlatformConfig.PlatformActivity level = config.activities[i];
                    if (level != null && level.endTime != null) {
                        // 经验未达到该等级
                        if (level.endTime.getValue() > avatarIndex) {
                            // current already holds avatarIndex minus the previous threshold, so
                            // total works out to the width of this band: the current threshold
                            // minus the previous threshold.
                            progress.total = level.endTime.getValue() - avatarIndex + progress.current;
                            progress.scale = i + 1;
                            return progress;
                        }
                        // 经验恰好达到该等级
                        if (level.endTime.getValue() == avatarIndex) {
                            // Reaching a threshold exactly moves the user into the next band with
                            // zero progress. For example, avatarIndex 300 with thresholds 100,
                            // 300, 600 gives scale=3, current=0, total=600-300=300.
                            progress.scale = i + 2;
                            if (i < config.activities.length - 1 && config.activities[i + 1] != null
                                    && config.activities[i + 1].endTime != null) {
                                progress.total = config.activities[i + 1].endTime.getValue() - level.endTime.getValue();
                                progress.current = 0;
                                return progress;
                            }
                            // Landing exactly on the last threshold, or on one whose next entry is
                            // null or has no endTime, counts as the open-ended top band.
                            progress.total = Integer.MAX_VALUE;
                            progress.current = 0;
                            return progress;
                        }
                        // This becomes the experience above the threshold just passed. Entries
                        // that are null or have no endTime are skipped and leave current as it
                        // was.
                        progress.current = avatarIndex - level.endTime.getValue();
                    }
                }
                // Experience above every threshold: this is the open-ended last band, so `total`
                // is `Integer.MAX_VALUE`, and `current` is the experience above the last threshold.
                progress.scale = config.activities.length + 1;
                progress.total = Integer.MAX_VALUE;
                return progress;
            }
        }
        return progress;
    }

    /**
     * 获取平台斗技场等级
     */
    public int getArenaLevel() {
        // A result of 0 means arena info is not loaded or has no mmr property;
        // getGameRewardForLevel treats 0 as having no level.
        int roomLevel = 0;
        // 获取平台配置
        if (arenaInfo != null) {
            // 获取属性值
            if (arenaInfo.propertyDefine != null && arenaInfo.propertyDefine.mmr != null) {
                roomLevel = arenaInfo.propertyDefine.mmr.getValue();
            }
        }
        return roomLevel;
    }

    /**
     * 获取当前级别的对应的等级属性信息
     *
     * @return
     */
    public PlatformConfig.PlatformProperty getCurrentGradeReward() {
        PlatformConfig.PlatformProperty property = null;
        //获取当前级别的斗会等级
        int roomLevel = getArenaLevel();
        // 获取平台配置
        if (arenaInfo != null) {
            // 获取属性值
            property = arenaInfo.findProperty(roomLevel);
        }
        return property;
    }

    /**
     * 获取游戏配置
     *
     * @param gameId 游戏 ID
     * @return 游戏配置
     */
    public GameConfig getGameInfo(int gameId) {
        // Returns null when nothing is cached for the id. A null value stored by a failed decode
        // also comes back as null.
        if (gameInfos != null && !gameInfos.isEmpty() ) {
            return gameInfos.get(gameId);
        }
        return null;
    }

    /**
     * 根据游戏 ID 和商品 ID 获取游戏商品
     *
     * @param gameId   游戏 ID
     * @param gameProductId 商品 ID
     * @return 游戏商品，如果找不到配置则返回 null
     */
    public GameConfig.GameProduct getGameProduct(int gameId, int gameProductId) {
        GameConfig.GameProduct gameProduct = null;
        // 从缓存中获取游戏配置数据
        GameConfig gameConfig = getGameInfo(gameId);
        if (gameConfig != null) {
            gameProduct = gameConfig.findProduct(gameProductId);
        }
        return gameProduct;
    }

    /**
     * 根据游戏ID获取第一个商品信息
     *
     * @param gameId 游戏 ID
     * @return 游戏商品，如果找不到配置则返回 null
     */
    public GameConfig.GameProduct getFirstProduct(int gameId) {
        GameConfig.GameProduct product = null;
        // 从缓存中获取游戏配置数据
        GameConfig gameConfig = getGameInfo(gameId);
        if (gameConfig != null) {
            // Delegates to findGoldProduct on the cached config. The result stays null until
            // requestGameInfo has stored this game.
            product = gameConfig.findGoldProduct();
        }
        return product;
    }

    /**
     * 获取当前等级属性
     *
     * @param gameId
     * @return
     */
    public GameConfig.GameProperty getGameRewardForLevel(int gameId) {
        GameConfig.GameProperty gameProperty = null;
        //等级为0时不处理
        int roomLevel = getArenaLevel();
        // With no arena level there is nothing to look up, so null is returned without touching
        // the game config.
        if (roomLevel == 0) return gameProperty;
        //获取游戏信息
        GameConfig gameConfig = getGameInfo(gameId);
        if (gameConfig != null) {
            //获取属性对象
            gameProperty = gameConfig.findProperty(roomLevel);
        }
        return gameProperty;
    }

    public GameConfig.GameExtra getProductAt(int gameId, int index) {
        GameConfig.GameExtra gameExtra = null;
        GameConfig gameConfig = getGameInfo(gameId);
        // An index at or past the end of extras yields null; the index must be non-negative.
        if (gameConfig != null && gameConfig.scores!=null
                && gameConfig.scores.extras!=null
                && gameConfig.scores.extras.length > index) {
            gameExtra = gameConfig.scores.extras[index];
        }
        return gameExtra;
    }
    /**
     * 获取商品兑换次数
     *
     * @param gameId   游戏 ID
     * @param gameProductId 商品 ID
     * @return 商品兑换次数
     */
    public int getExchangeCount(int gameId, int gameProductId) {
        // Returns 0 both when nothing is cached and when the product has no exchangeCount, so
        // callers cannot tell these cases from a real count of zero.
        int exchangeCount = 0;
        // 从缓存中获取游戏配置数据
        GameConfig gameConfig = getGameInfo(gameId);
        if (gameConfig != null) {
            // 从游戏配置中获取对应游戏商品
            GameConfig.GameProduct gameProduct = gameConfig.findProduct(gameProductId);
            if (gameProduct != null && gameProduct.exchangeCount != null) {
                // Logged through GameConfig's logger at error level on every lookup that finds a
                // count.
                GameConfig.LOG.e("gameProduct.exchangeCount=" + gameProduct.exchangeCount);
                // 返回商品兑换次数
                exchangeCount = gameProduct.exchangeCount.getValue();
            }
        }
        return exchangeCount;
    }

    /**
     * 请求游戏配置信息
     *
     * @param context   上下文
     * @param gameId    游戏 ID
     * @param gameVersion 游戏版本号
     */
    public void requestGameInfo(final Context context, final int gameId, int gameVersion, final SimpleRequestCallback callback) {
        // A cached config skips the network. In that case the callback receives the GameConfig
        // object itself, while the network path passes the Response.
        if (null != gameInfos && !gameInfos.isEmpty() && gameInfos.containsKey(gameId) && null != gameInfos.get(gameId)) {
            if (null != callback) {
                callback.onResponseSucceed(gameInfos.get(gameId));
            }
            return;
        }
        // gameID is sent as a string, and gameVersion as an int.
        RawRequest getParamsRequest = new RawRequest(ServerConfigsManager.getServerConfigs().openServer, "/rocket/wc6", "getGameInfo");
        getParamsRequest.put("gameID", String.valueOf(gameId));
        // 请求参数增加游戏版本号
        getParamsRequest.put("gameVersion", gameVersion);
        new ResultWorker(NetRequestCacheManager.CACHE_POLICY_BY_DATE).doGetRequest(context, getParamsRequest, GameConfig.class, new SimpleRequestCallback() {
            @Override
            public void onResponseSucceed(Response response) {
                if (null != response) {
                    if (response.data != null) {
                        ((GameConfig) response.data).gameId = gameId;
                    }
                    // The id is set on the decoded config because the server response is keyed
                    // only by the requested gameId. A null body is still stored under the key, and
                    // the cache check above treats a stored null as absent, so the next call
                    // requests again.
                    gameInfos.put(gameId, (GameConfig) response.data);
                } else {
                    logger.w("onResponseSucceed is null");
                }
                if (null != callback) {
                    callback.onResponseSucceed(response);
                }
            }

            @Override
            public void onRequestError(int errorCode, String errorMsg) {
                super.onRequestError(errorCode, errorMsg);
                logger.w("onRequestError:" + errorCode + ";msg=" + errorMsg);
                if (null != callback) {
                    callback.onRequestError(errorCode, errorMsg);
                }
            }

            @Override
            public void onResponseFailure(Response response) {
                super.onResponseFailure(response);
                logger.w("onResponseFailure:" + response.code + ";msg=" + response.message);
                if (null != callback) {
                    callback.onResponseFailure(response);
                }
            }
        });

    }

    /**
     * 请求斗会配置信息
     *
     * @param context  上下文
     * @param callback 加载回调
     */
    public void requestArenaInfo(Context context, final ArenaInfoCallback callback) {
        // 已加载则直接返回
        if (arenaInfo != null) {
            // Once arenaInfo is set, this method never fetches it again; each call only
            // re-delivers it and re-checks avatar frames.
            if (callback != null) {
                callback.onArenaInfoLoaded(arenaInfo);
            }
            loadAvatarFrames(context);
            return;
        }

        // 未加载则请求
        RawRequest getParamsRequest = new RawRequest(ServerConfigsManager.getServerConfigs().openServer, "/rocket/wc6", "getArenaInfo");
        new ResultWorker(NetRequestCacheManager.CACHE_POLICY_BY_DATE).doGetRequest(context, getParamsRequest, PlatformConfig.class, new SimpleRequestCallback() {
            @Override
            public void onResponseSucceed(Response response) {
                if (response != null) {
                    // A null body leaves arenaInfo null, so the next call requests again. The
                    // error and failure paths also report null and leave arenaInfo unchanged.
                    arenaInfo = (PlatformConfig) response.data;
                    if (callback != null) {
                        callback.onArenaInfoLoaded(arenaInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onArenaInfoLoaded(null);
                    }
                }
            }

            @Override
            public void onRequestError(int errorCode, String errorMsg) {
                super.onRequestError(errorCode, errorMsg);
                logger.w("onRequestError:" + errorCode + ";msg=" + errorMsg);
                if (callback != null) {
                    callback.onArenaInfoLoaded(null);
                }
            }

            @Override
            public void onResponseFailure(Response response) {
                super.onResponseFailure(response);
                logger.w("onResponseFailure:" + response.code + ";msg=" + response.message);
                if (callback != null) {
                    callback.onArenaInfoLoaded(null);
                }
            }
        });
        // The avatar-frame request starts right after the arena request is issued, without waiting
        // for its result.
        loadAvatarFrames(context);
    }

}
