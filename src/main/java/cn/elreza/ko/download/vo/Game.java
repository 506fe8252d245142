/*
 * Holds one game's catalog, download and install data as a serializable value object, and works
 * out the file name and path a download is saved under. Integer constants classify each game by
 * type and status. getGameDownloadSaveFileName picks a name from the type, status, package name,
 * ID and plugin flag. getGameDownloadSaveFilePath joins that name with mFilePath, and
 * isAvailableToPlay checks that the file exists. compareTo orders lists by new flag, installed
 * status, last play time and create time, while equals treats two instances as the same game by
 * positive ID, package name or file name. Most string getters turn null or empty into "", so
 * callers get a non-null value.
 */
package cn.elreza.ko.download.vo;

import android.content.Context;
import android.text.TextUtils;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.util.I18NUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Game implements Serializable, Comparable<Game> {

    /**
     * Fixed so that Game objects stored with Java serialization can still be read after compatible
     * class changes; changing this value makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -5506820074013956083L;
    private static final Logger LOG = Logger.getLogger(Game.class);

    /**
     * 表示未安装。
     */
    public static final int STATUS_UNINSTALLED = -1;

    /**
     * 表示待下载状态。
     */
    public static final int STATUS_WAITING = 0;

    /**
     * 表示正在下载。
     */
    public static final int STATUS_DOWNLOADING = 1;

    /**
     * 表示已经下载好，等待安装
     */
    public static final int STATUS_DOWNLOADED = 2;

    /**
     * 表示正在解压。
     */
    public static final int STATUS_ZIPING = 3;

    /**
     * 表示已经安装。
     */
    public static final int STATUS_INSTALLED = 4;

    /**
     * 表示是本地游戏。
     */
    public static final int STATUS_LOCAL = 5;

    /**
     * 表示正在安装。
     */
    public static final int STATUS_INSTALLING = 6;

    /**
     * 下载暂停
     */
    public static final int STATUS_PAUSE_DOWNLOAD = 7;

    /**
     * apk游戏卸载中
     */
    public static final int STATUS_UNINSTALLING = 8;

    /**
     * apk游戏安装超时
     */
    public static final int STATUS_INSTALL_TIME_OUT = 9;

    /**
     * 代表装机必备任务
     */
    public static final int SPECIAL_TASK_UPDATE = 999;

    public static final int MAX_STATUS = 8;

    /**
     * 游戏类型
     */
    public static final int TYPE_MAME4ALL = 0;
    public static final int TYPE_MAME4DROID = 1;
    public static final int TYPE_NES = 2;
    public static final int TYPE_SNES = 3;
    public static final int TYPE_GBA = 4;
    public static final int TYPE_FBA = 5;
    public static final int TYPE_PSP = 6;
    public static final int TYPE_APK = 7;
    public static final int TYPE_OPK = 8;
    public static final int TYPE_HTML = 9;

    /**
     * 非模拟器游戏apk,apk分为游戏类的apk以及应用类的apk
     */
    public static final int APK_TYPE_GAME = 0;
    public static final int APK_TYPE_APP = 1;

    /**
     * Upper bound of the type range 0..MAX_TYPE that isAvailableToPlay accepts, so TYPE_HTML (9)
     * is the last accepted value.
     */
    public static final int MAX_TYPE = 9;

    /**
     * Lies below 0, so isAvailableToPlay returns false for a game with this type.
     */
    public static final int TYPE_NON_EMU = -1;

    /**
     * 对战游戏类型
     */
    public static final int BATTLE_GAME_TYPE_FLIGHT_1V1 = 0;
    public static final int BATTLE_GAME_TYPE_LEVEL = 1;
    public static final int BATTLE_GAME_TYPE_TWO_MAN_STAGE = 2;

    /**
     * 游戏合作类型
     */
    public static final int GAME_COOPERATION_TYPE_BATTLE = 0;
    public static final int GAME_COOPERATION_TYPE_JOINT = 1;
    public static final int GAME_COOPERATION_TYPE_INDEPENDENT = 2;
    public static final int GAME_COOPERATION_TYPE_NEW_JOINT = 3;

    /**
     * 玩法教学类型
     */
    public static final int TEACH_TYPE_IMAGE_TEACH = 0;
    public static final int TEACH_TYPE_PLAY_TEACH = 1;

    /**
     * 当前游戏是否需要会员
     */
    private int openType;

    /**
     * ID
     */
    private int mID;
    /**
     * 名称
     */
    private String mName;
    /**
     * 类型
     */
    private int mType;
    /**
     * 英文名称
     */
    private String mNameEn;
    /**
     * 缩略图
     */
    private String mIconUrl;
    /**
     * 大图
     */
    private String mHDIconUrl;
    /**
     * 桌面图标
     */
    public String mDeskIcon;

    /**
     * ios
     */
    private String iconA;
    private String iconB;
    private String iconC;
    private String iconImage;
    /**
     * 游戏截图列表
     */
    private String[] mScreenshots;
    /**
     * 游戏文件名
     */
    private String mFileName;
    /**
     * 游戏文件路径
     */
    private String mFilePath;
    /**
     * 下载链接
     */
    private String mFileUrl;

    private long mFileSize;

    /**
     * 安装包的评分
     */
    private float mRate;

    /**
     * 语言国籍
     */
    private String mLanguage;
    /**
     * APK版本号
     */
    private int mVersionCode;

    /**
     * 游戏状态
     */
    private int mStatus = -1;
    /**
     * MD5
     */
    private String mMD5;
    /**
     * csm CID
     */
    private String mFileCid;

    /**
     * 操作摇杆的个数
     */
    private int mButtonNum;

    /**
     * 教程的链接
     */
    private String mGuideUrl;

    /**
     * 游戏的标签， 逗号分割字符串
     */
    private String mTags;
    /**
     * 游戏描述
     */
    private String mDescription;

    /**
     * 游戏副标题
     */
    private String mSubTitle;

    /**
     * 游戏发布时间
     */
    private String mReleaseTime;

    /**
     * 游戏包名
     */
    private String mPackageName;

    /**
     * 是否已经回收
     */
    private boolean mRecycled;

    /**
     * 标记是否是新游戏，用于显示new状态
     */
    private boolean mIsNew;

    private long mSourceSize;

    /**
     * compareTo uses this only when both games have a positive value, so 0 leaves the ordering to
     * create time.
     */
    private long mLastPlayTime;
    /**
     * In compareTo a positive value puts a game ahead of one whose create time is 0 or negative.
     */
    private long mCreateTime;
    /**
     * 游戏的下载时长
     */
    private long mDownloadDuration;

    /**
     * 游戏联机类型
     */
    private int onlineType = 1;

    /**
     * 游戏背景
     */
    private String mLobbyBg = "";

    /**
     * 游戏Logo
     */
    private String mLogoIcon = "";

    /**
     * 安装进度
     */
    private int mInstallProgress;

    /**
     * 游戏是否拥有启动参数的列表项
     */
    public boolean hasLauncher = false;

    /**
     * Starts at 1, which getGameScreen documents as portrait; GameInfo.toGame overwrites it, with
     * 0 when the JSON has no gameScreen key.
     */
    private int gameScreen = 1;

    private StandInfo standInfo;
    @SerializedName("recommendID")
    private int recommendID;
    private String searchURL;
    private String gameSlogan;

    private int mVsServer;

    private int jackpot = 100000;//默认彩池10W个

    /**
     * @return 查看游戏获取排序优先级
     */
    private static int getSortIndex(Game game) {
        // Maps status to a rank: installed or local 1, downloaded 2, waiting or paused 3,
        // unzipping or installing 4, downloading 5, and 0 for uninstalled, uninstalling, install
        // time-out or any other value. For example STATUS_INSTALLING (6) ranks 4.
        int priority = 0;
        switch (game.getStatus()) {
            case STATUS_INSTALLED://已安装或本地游戏
            case STATUS_LOCAL:
                priority = 1;
                break;
            case STATUS_DOWNLOADED://下载完成未安装
                priority = 2;
                break;
            case STATUS_DOWNLOADING://下载中
                priority = 5;
                break;
            case STATUS_PAUSE_DOWNLOAD://已预约或下载暂停
            case STATUS_WAITING:
                priority = 3;
                break;
            case STATUS_ZIPING://解压中或安装中
            case STATUS_INSTALLING:
                priority = 4;
                break;
            default://未安装及其他
                priority = 0;
                break;
        }
        return priority;
    }

    /**
     * Builds a per-game key by appending the ID, so ID 42 gives "firstInstall42" and the same ID
     * always gives the same key.
     */
    public static String getFirstInstallSpKey(int gameId) {
        return "firstInstall" + gameId;
    }

    /**
     * Picks the saved file name by type. PSP uses the package name, but while not installed its
     * last extension is swapped for .zip, so "kof.iso" becomes "kof.zip". APK uses the numeric ID
     * with .zip when isPlugin is 1, else .apk, so ID 123 gives "123.apk". Other types use the
     * package name, or nameEn plus ".zip" when the package name is empty.
     */
    public String getGameDownloadSaveFileName() {
        String saveFileName = "";
        if (getType() == TYPE_PSP) {// 如果是PSP游戏，下载下来的游戏为zip
            saveFileName = mPackageName;
            if (getStatus() != STATUS_INSTALLED) {
                if (!TextUtils.isEmpty(mPackageName)) {
                    int index = mPackageName.lastIndexOf(".");
                    // index > 0 excludes a name with no dot and one whose only dot is its first
                    // character, so ".iso" keeps its name instead of becoming a bare ".zip".
                    if (index > 0) {
                        saveFileName = mPackageName.substring(0, index) + ".zip";
                    }
                }
            }
        } else if (getType() == TYPE_APK) {
            // Split-package games (isPlugin 1) are saved as a zip named by ID;
            // getOldGameDownloadSaveFileName has no such branch, so the two names differ only for
            // plugin APKs.
            if (getIsPlugin() == 1) {
                saveFileName = getID() + ".zip";
            } else {
                saveFileName = getID() + ".apk";
            }
        } else {
            if (TextUtils.isEmpty(mPackageName)) {
                saveFileName = getNameEn() + getFileEnd();
            } else {
                saveFileName = mPackageName;
            }
        }
        return saveFileName;
    }

    /**
     * Same rules as getGameDownloadSaveFileName, except that every APK maps to "<ID>.apk" whatever
     * isPlugin holds. For a plugin game with ID 123 this gives "123.apk", where the current name
     * is "123.zip".
     */
    public String getOldGameDownloadSaveFileName() {
        String saveFileName = "";
        if (getType() == TYPE_PSP) {// 如果是PSP游戏，下载下来的游戏为zip
            saveFileName = mPackageName;
            if (getStatus() != STATUS_INSTALLED) {
                if (!TextUtils.isEmpty(mPackageName)) {
                    int index = mPackageName.lastIndexOf(".");
                    if (index > 0) {
                        saveFileName = mPackageName.substring(0, index) + ".zip";
                    }
                }
            }
        } else if (getType() == TYPE_APK) {
            saveFileName = getID() + ".apk";
        } else {
            if (TextUtils.isEmpty(mPackageName)) {
                saveFileName = getNameEn() + getFileEnd();
            } else {
                saveFileName = mPackageName;
            }
        }
        return saveFileName;
    }

    /**
     * Only the non-APK, non-PSP branches of the name builders call this, so there it always yields
     * ".zip".
     */
    private String getFileEnd() {
        return getType() == Game.TYPE_APK ? ".apk" : ".zip";
    }

    /**
     * Joins getFilePath(), which is "" when unset, with the current save name and returns the
     * absolute form; isAvailableToPlay tests this same path.
     */
    public String getGameDownloadSaveFilePath() {
        File file = new File(getFilePath(), getGameDownloadSaveFileName());
        return file.getAbsolutePath();
    }

    /**
     * Counterpart for getOldGameDownloadSaveFileName, built the same way as
     * getGameDownloadSaveFilePath.
     */
    public String getOldGameDownloadSaveFilePath() {
        File file = new File(getFilePath(), getOldGameDownloadSaveFileName());
        return file.getAbsolutePath();
    }

    /**
     * Rules, in order: a new game comes first when only one is new. Then, if the statuses differ,
     * the installed game goes after the other. Then the later
     * positive last-play time comes first. Then the later positive create time comes first, or the
     * only one that has one. Otherwise the result is 0.
     */
    @Override
    public int compareTo(Game game) {
        // True when exactly one of the two games is new: the first clause rules out both being new
        // and the second rules out neither being new.
        if (!(game.isNew() && isNew()) && (game.isNew() || isNew())) {
            if (game.isNew()) {
                return 1;
            } else {
                return -1;
            }
        }
        //1.优先安装状态
        int gameStatus = game.getStatus();

        // When the statuses differ but neither game is installed, this step decides nothing and
        // the comparison moves on to play and create times; equal statuses also fall through.
        if (gameStatus != mStatus) {
            // An installed game goes after any other status, uninstalled included.
            {
                if (mStatus == Game.STATUS_INSTALLED) {
                    return 1;
                } else if (gameStatus == Game.STATUS_INSTALLED) {
                    return -1;
                }
            }
        }

        //2.游戏最近玩过优先
        if (getLastPlayTime() > 0 && game.getLastPlayTime() > 0) {
            // Example: this game played at 2000 and the other at 1000 gives a diff of 1000, so
            // this one sorts first (-1). If either time is 0 the whole step is skipped, and the
            // game that has a time gains nothing.
            long lastPlayDiff = getLastPlayTime() - game.getLastPlayTime();
            if (lastPlayDiff > 0) {
                return -1;
            } else if (lastPlayDiff < 0) {
                return 1;
            }
        }

        //3.新规则最新发布和更新的,最上面
        if (getCreateTime() > 0 && game.getCreateTime() > 0) {
            // Example: create times 500 and 800 give -300, so the other game sorts first (1).
            long createDiff = getCreateTime() - game.getCreateTime();
            if (createDiff > 0) {
                return -1;
            } else if (createDiff < 0) {
                return 1;
            }
        } else {
            // Reached when at least one create time is not positive. The side with a positive time
            // wins, and if neither has one the result drops to 0.
            if (getCreateTime() > 0) {
                return -1;
            } else if (game.getCreateTime() > 0) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * 是否代表同一个游戏
     */
    @Override
    public boolean equals(Object o) {
        // Checks in this order: both IDs positive and equal; then, if both package names are
        // non-empty, their equality decides; else, if this file name is non-empty, it is compared
        // with the other's raw file name. Different positive IDs do not by themselves make the
        // result false, so games 1 and 2 with the same package name are equal.
        if (o instanceof Game) {
            Game game = (Game) o;
            if (mID > 0 && game.getID() > 0 && mID == game.getID()) {
                return true;
            }
            if (!TextUtils.isEmpty(mPackageName) && !TextUtils.isEmpty(game.getPackageName())) {
                return mPackageName.equals(game.getPackageName());
            } else if (!TextUtils.isEmpty(mFileName)) {
                return mFileName.equals(game.mFileName);
            }
        }
        // Falls back to Object identity when o is not a Game, or when the IDs do not match and
        // neither the package-name test nor the file-name test applies.
        return super.equals(o);
    }

    /**
     * Because every Game returns the same value, equal games always hash alike, and all of them
     * share a single hash bucket.
     */
    @Override
    public int hashCode() {
        // equals may match on ID, package name or file name alone, so no field-based hash agrees
        // with it.
        return 0;
    }

    /**
     * 判断该游戏是否已经下载，安装，解压，可以游玩
     */
    public boolean isAvailableToPlay() {
        // mStatus is not checked directly, though for PSP games it decides which file name is
        // tested; only the type range and the existence of the file count.
        if (TextUtils.isEmpty(getGameDownloadSaveFilePath()))
            return false;

        // Rejects TYPE_NON_EMU (-1) and any type above TYPE_HTML (9).
        if (mType < 0 || mType > MAX_TYPE)
            return false;

        File pathFile = new File(getGameDownloadSaveFilePath());
        return pathFile.exists();
    }

    /**
     * 是否会员免费游戏
     */
    public int getOpenType() {
        return this.openType;
    }

    @SerializedName("historyNum")
    private int historyNum;

    public int getHistoryNum() {
        return this.historyNum;
    }

    public void setHistoryNum(int num) {
        this.historyNum = num;
    }

    public int getRecommendID() {
        return this.recommendID;
    }

    public void setRecommendID(int recommendID) {
        this.recommendID = recommendID;
    }

    private int newUser;

    /**
     * Only the value 1 gives true; 0, 2 or a negative value give false.
     */
    public boolean isNewUser() {
        return this.newUser == 1;
    }

    public int getNewUser() {
        return this.newUser;
    }

    public void setNewUser(int newUser) {
        this.newUser = newUser;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    /**
     * get玩法方式
     *
     * @return 玩法方式 0:图解玩法; 1:视频玩法;
     */
    public int getPlayType() {
        return this.mPlayType;
    }

    private int mPlayType;

    /**
     * set玩法方式
     */
    public void setPlayType(int playType) {
        this.mPlayType = playType;
    }

    private String mAppkey;

    /**
     * get游戏的服务器列表对应的集合的key
     */
    public String getAppKey() {
        return TextUtils.isEmpty(this.mAppkey) ? "" : this.mAppkey;
    }

    /**
     * set游戏的服务器列表对应的集合的key
     */
    public void setAppKey(String appKey) {
        this.mAppkey = appKey;
    }

    private int mApkType;

    /**
     * @return 游戏apk的类型 APK_TYPE_GAME=0:游戏类apk; APK_TYPE_APP=1：应用类apk
     */
    public int getApkType() {
        return this.mApkType;
    }

    public void setApkType(int type) {
        this.mApkType = type;
    }

    /**
     * 获得游戏列表背景的Url地址
     */
    public String getLobbyBg() {
        return TextUtils.isEmpty(this.mLobbyBg) ? "" : this.mLobbyBg;
    }

    /**
     * 设置游戏列表背景的Url地址
     */
    public void setLobbyBg(String url) {
        this.mLobbyBg = url;
    }

    /**
     * 设置 游戏Logo的Url地址
     */
    public void setLogoIcon(String url) {
        this.mLogoIcon = url;
    }

    /**
     * 获得游戏联机类型,  0 默认分组， 1 不分组
     */
    public int getOnlineType() {
        return this.onlineType;
    }

    /**
     * 设置游戏联机类型,  0 默认分组， 1不分组
     */
    public void setOnlineType(int onlineType) {
        this.onlineType = onlineType;
    }

    private RaceInfo mRaceInfo;

    public RaceInfo getRaceInfo() {
        return this.mRaceInfo;
    }

    public void setRaceInfo(RaceInfo raceInfo) {
        this.mRaceInfo = raceInfo;
    }

    public static final class RaceInfo implements Serializable {
        /**
         * 赛事id
         */
        @SerializedName("raceID")
        public int raceId;
        /**
         * 赛事标题
         */
        @SerializedName("raceTitle")
        public String raceTitle;
        /**
         * 赛事图片
         */
        @SerializedName("raceIcon")
        public String raceIcon;
        /**
         * 赛事入口类型 0:预约中，1：已预约，2：观赛
         */
        @SerializedName("tagType")
        public int tagType;
        /**
         * 赛事标语，多个标语轮播
         */
        @SerializedName("slogans")
        public ArrayList<String> slogans;
    }

    // 是否是赛事类游戏
    private int isRace;

    public int getIsRace() {
        return this.isRace;
    }

    public boolean isRaceGame() {
        return this.isRace == 1;
    }

    public void setIsRace(int isRace) {
        this.isRace = isRace;
    }

    /**
     * 游戏是竖屏还是横屏 0表示横屏，1表示竖屏
     */
    public int getGameScreen() {
        return this.gameScreen;
    }

    public void setGameScreen(int gameScreen) {
        this.gameScreen = gameScreen;
    }

    //分包游戏
    private int isPlugin;

    /**
     * getGameDownloadSaveFileName reads this, and the value 1 switches an APK game's saved file
     * from .apk to .zip.
     */
    public int getIsPlugin() {
        return isPlugin;
    }

    public void setIsPlugin(int isPlugin) {
        this.isPlugin = isPlugin;
    }

    private int mBXCombo;

    public int getBXCombo() {
        return mBXCombo;
    }

    public void setBXCombo(int BXCombo) {
        this.mBXCombo = BXCombo;
    }

    private int isInBlacklist;

    public int getIsInBlacklist() {
        return isInBlacklist;
    }

    public void setIsInBlacklist(int isInBlacklist) {
        this.isInBlacklist = isInBlacklist;
    }

    //标签包
    public StandInfo getStandInfo() {
        return this.standInfo;
    }

    public void setStandInfo(StandInfo standInfo) {
        this.standInfo = standInfo;
    }

    /**
     * Same shape as RaceInfo except that the id is a String read from "standID". Both nested
     * classes are Serializable because a serialized Game carries them as fields.
     */
    public static final class StandInfo implements Serializable {
        /**
         * 标签包id
         */
        @SerializedName("standID")
        public String standId;
        /**
         * 标签包标题
         */
        @SerializedName("standTitle")
        public String standTitle;
        /**
         * 标签包图片
         */
        @SerializedName("standIcon")
        public String standIcon;
        /**
         * 入口类型
         */
        @SerializedName("tagType")
        public int tagType;
        /**
         * 标语，多个标语轮播
         */
        @SerializedName("slogans")
        public ArrayList<String> slogans;
    }

    public String getSearchURL() {
        return TextUtils.isEmpty(searchURL) ? "" : searchURL;
    }

    public void setSearchURL(String searchURL) {
        this.searchURL = searchURL;
    }

    /**
     * 1 表示不联机
     */
    public boolean isInBlacklist() {
        return this.isInBlacklist == 1;
    }

    /**
     * 获得游戏标题String，为空时取副标题
     *
     * @return 游戏标题     String
     */
    public String getGameSlogan() {
        // This getter has a side effect: an empty slogan is replaced by the current subtitle and
        // stored. A later setSubTitle then no longer changes the result until setGameSlogan is
        // called, and if the subtitle is also empty the stored value becomes "".
        if (TextUtils.isEmpty(gameSlogan)) {
            gameSlogan = this.getSubTitle();
        }
        return gameSlogan;
    }

    public void setGameSlogan(String gameSlogan) {
        this.gameSlogan = gameSlogan;
    }

    public String getGuideUrl() {
        return TextUtils.isEmpty(this.mGuideUrl) ? "" : this.mGuideUrl;
    }

    public String getDeskIcon() {
        return TextUtils.isEmpty(this.mDeskIcon) ? "" : this.mDeskIcon;
    }

    public void setDeskIcon(String deskIcon) {
        this.mDeskIcon = deskIcon;
    }

    public String getName() {
        return TextUtils.isEmpty(this.mName) ? "" : this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getNameEn() {
        return TextUtils.isEmpty(this.mNameEn) ? "" : this.mNameEn;
    }

    public void setNameEn(String nameEn) {
        this.mNameEn = nameEn;
    }

    public String getFileName() {
        return TextUtils.isEmpty(this.mFileName) ? "" : this.mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getFilePath() {
        return TextUtils.isEmpty(this.mFilePath) ? "" : this.mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public long getFileSize() {
        return this.mFileSize;
    }

    public void setFileSize(long fileSize) {
        this.mFileSize = fileSize;
    }

    public String getIconUrl() {
        return TextUtils.isEmpty(this.mIconUrl) ? "" : this.mIconUrl;
    }

    public void setIconUrl(String url) {
        this.mIconUrl = url;
    }

    public String getHDIconUrl() {
        // Falls back to the raw mIconUrl, not getIconUrl(), so with both URLs unset this returns
        // null rather than "".
        return TextUtils.isEmpty(this.mHDIconUrl) ? this.mIconUrl : this.mHDIconUrl;
    }

    public void setHDIconUrl(String hdIconUrl) {
        this.mHDIconUrl = hdIconUrl;
    }

    public void setGameStatus(int status) {
        this.gameStatus = status;
    }

    public int getGameStatus() {
        return this.gameStatus;
    }

    /**
     * Kept apart from mStatus and starts at 1; compareTo, the sort rank and the save-name logic
     * read only mStatus.
     */
    private int gameStatus = 1;

    public int getStatus() {
        return this.mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public String getMD5() {
        return TextUtils.isEmpty(this.mMD5) ? "" : this.mMD5;
    }

    public void setMD5(String md5) {
        this.mMD5 = md5;
    }

    public String getFileCid() {
        return TextUtils.isEmpty(this.mFileCid) ? "" : this.mFileCid;
    }

    public void setFileCid(String fileCid) {
        this.mFileCid = fileCid;
    }

    public float getRate() {
        return this.mRate;
    }

    public void setRate(float rate) {
        this.mRate = rate;
    }

    public String getLanguage() {
        return TextUtils.isEmpty(this.mLanguage) ? "" : this.mLanguage;
    }

    public void setLanguage(String item) {
        this.mLanguage = item;
    }

    public int getVersionCode() {
        return this.mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public int getButtonNum() {
        // Treats 0, the unset default, as 4, so a game parsed without a button count reports 4.
        return mButtonNum == 0 ? 4 : this.mButtonNum;
    }

    public void setButtonNum(int buttonNum) {
        this.mButtonNum = buttonNum;
    }

    public String getFileUrl() {
        return TextUtils.isEmpty(this.mFileUrl) ? "" : this.mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.mFileUrl = fileUrl;
    }

    public void setGuideUrl(String guideUrl) {
        this.mGuideUrl = guideUrl;
    }

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        this.mID = id;
    }

    /**
     * 获得经过国际化的名称
     */
    public String getNameI18N(Context context) {
        // Returns the raw fields, so unlike getName and getNameEn it can return null when the
        // chosen name was never set.
        return I18NUtils.isChineseSystem(context) ? mName : mNameEn;
    }

    public String getTags() {
        return TextUtils.isEmpty(this.mTags) ? "" : this.mTags;
    }

    public void setTags(String tags) {
        this.mTags = tags;
    }

    public String screenshotsToString() {
        // Joins the entries with ";" and stringToSreenshots splits on the same character, so a
        // screenshot URL that contains ";" would come back as two entries.
        if (mScreenshots != null) {
            return TextUtils.join(";", mScreenshots);
        }
        return "";
    }

    public void stringToSreenshots(String string) {
        // A null or empty input leaves the current array untouched instead of clearing it.
        if (!TextUtils.isEmpty(string)) {
            mScreenshots = TextUtils.split(string, ";");
        }
    }

    public String getPackageName() {
        return mPackageName == null ? "" : mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getSubTitle() {
        return TextUtils.isEmpty(this.mSubTitle) ? "" : this.mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
    }

    public String getDescription() {
        return TextUtils.isEmpty(this.mDescription) ? "" : this.mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getReleaseTime() {
        return TextUtils.isEmpty(this.mReleaseTime) ? "" : this.mReleaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.mReleaseTime = releaseTime;
    }

    public int getInstallProgress() {
        return mInstallProgress;
    }

    public void setInstallProgress(int progress) {
        this.mInstallProgress = progress;
    }

    /**
     * Drives the first rule of compareTo: a new game sorts ahead of a non-new one whatever their
     * statuses or times.
     */
    public boolean isNew() {
        return mIsNew;
    }

    public void setIsNew(boolean isNew) {
        this.mIsNew = isNew;
    }

    public boolean isRecycled() {
        return mRecycled;
    }

    public String[] getScreenshots() {
        return mScreenshots;
    }

    public void setScreenshots(String[] screenshots) {
        this.mScreenshots = screenshots;
    }

    public void setRecycled(boolean recycled) {
        this.mRecycled = recycled;
    }

    public long getSourceFileSize() {
        return mSourceSize;
    }

    public void setSourceFileSize(long size) {
        this.mSourceSize = size;
    }

    public long getLastPlayTime() {
        return mLastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.mLastPlayTime = lastPlayTime;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public long getDownloadDuration() {
        return mDownloadDuration;
    }

    public void setDownloadDuration(long duration) {
        this.mDownloadDuration = duration;
    }

    public String getIconA() {
        return TextUtils.isEmpty(iconA) ? "" : iconA;
    }

    public void setIconA(String iconA) {
        this.iconA = iconA;
    }

    public String getIconB() {
        return TextUtils.isEmpty(iconB) ? "" : iconB;
    }

    public void setIconB(String iconB) {
        this.iconB = iconB;
    }

    public String getIconC() {
        return TextUtils.isEmpty(iconC) ? "" : iconC;
    }

    public void setIconC(String iconC) {
        this.iconC = iconC;
    }

    public String getIconImage() {
        return TextUtils.isEmpty(iconImage) ? "" : iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public int getVsServer() {
        return mVsServer;
    }

    public void setVsServer(int vsServer) {
        this.mVsServer = vsServer;
    }

    public int getJackpot() {
        return jackpot;
    }

    public void setJackpot(int jackpot) {
        this.jackpot = jackpot;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // %n gives the platform line separator; fields are appended raw, so unset strings print as
        // "null".
        final String newline = String.format("%n");
        sb.append("mID = ").append(mID).append(newline);
        sb.append("mName = ").append(mName).append(newline);
        sb.append("mType = ").append(mType).append(newline);
        sb.append("mNameEn = ").append(mNameEn).append(newline);
        sb.append("mFileName = ").append(mFileName).append(newline);
        sb.append("mFilePath = ").append(mFilePath).append(newline);
        sb.append("mFileSize = ").append(mFileSize).append(newline);
        sb.append("mIconUrl = ").append(mIconUrl).append(newline);
        sb.append("mGuideUrl = ").append(mGuideUrl).append(newline);
        sb.append("mButtonNum = ").append(mButtonNum).append(newline);
        sb.append("mFileUrl = ").append(mFileUrl).append(newline);
        sb.append("mStatus = ").append(mStatus).append(newline);
        sb.append("mMD5 = ").append(mMD5).append(newline);
        sb.append("mFileCid= ").append(mFileCid).append(newline);
        sb.append("mRate = ").append(mRate).append(newline);
        sb.append("mLanguage = ").append(mLanguage).append(newline);
        sb.append("screenshotsToString = ").append(screenshotsToString()).append(newline);
        sb.append("mTags = ").append(mTags).append(newline);
        sb.append("mDescription = ").append(mDescription).append(newline);
        sb.append("mReleaseTime = ").append(mReleaseTime).append(newline);
        sb.append("mSubTitle = ").append(mSubTitle).append(newline);
        sb.append("packageName = ").append(mPackageName).append(newline);
        sb.append("mDeskIcon = ").append(mDeskIcon).append(newline);
        sb.append("isPlugin = ").append(isPlugin).append(newline);
        sb.append("mLobbyBg=").append(mLobbyBg).append(newline);
        sb.append("gameScreen").append(gameScreen).append(newline);
        return sb.toString();
    }
}
