/*
 * Singleton that drives a native lobby library through ko_battle_jni and keeps the client-side
 * session as a bitmask in mState. The expected order is init, which registers an Impko_lobby_t
 * with JNI, then enterLobby, which authenticates, fetches districts and starts login, then the
 * room and game calls once onEnterLobbyRsp has set STATE_LOGINSUCCESS. Native events arrive
 * through the ICalviLioEngineRaceListener methods, which update the room ID, round ID, master ID,
 * user list and state bits before forwarding to EngineListenerProxy. HTTP calls through
 * ApiRequestWorker load districts and battle fields and report scores when the native game result
 * comes back empty.
 */
package com.calvilio.engine.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import cn.elreza.battle.sdk.internal.Impko_lobby_t;
import cn.elreza.battle.sdk.jni.ko_battle_jni;
import cn.elreza.battle.sdk.jni.ko_buf_t;
import cn.elreza.battle.sdk.jni.ko_lobby_auth_t;
import cn.elreza.battle.sdk.jni.ko_lobby_dist_ping_t;
import cn.elreza.battle.sdk.jni.ko_lobby_ping_report_t;
import cn.elreza.battle.sdk.jni.ko_lobby_room_users_t;
import cn.elreza.battle.sdk.jni.ko_lobby_score_t;
import cn.elreza.battle.sdk.jni.ko_str_t;
import cn.elreza.ko.net.Response;

import com.calvilio.callback.ApiRequest;
import com.calvilio.callback.ApiRequestWorker;
import com.calvilio.callback.ApiResponseFormatter;
import com.calvilio.callback.ResponseCallbackWrapper;
import com.calvilio.currency.sdk.bean.BattleFields;
import com.calvilio.engine.sdk.bean.CalviLioAuth;
import com.calvilio.engine.sdk.bean.CalviLioDistrict;
import com.calvilio.engine.sdk.bean.CalviLioLobbyUserDetail;
import com.calvilio.engine.sdk.bean.CalviLioLoginRsp;
import com.calvilio.engine.sdk.bean.CalviLioRoom;
import com.calvilio.engine.sdk.bean.CalviLioRoomDelay;
import com.calvilio.engine.sdk.bean.CalviLioRoomUser;
import com.calvilio.engine.sdk.bean.CalviLioRoomUserState;
import com.calvilio.engine.sdk.bean.CalviLioScore;
import com.calvilio.engine.sdk.AbstractUserDetailCache.DetailCallback;
import com.calvilio.engine.sdk.error.NotEntryLobbyException;
import com.calvilio.engine.sdk.error.SdkNotInitException;
import com.calvilio.engine.sdk.listener.RoomUsersChangedListenerWrapper;
import com.calvilio.engine.sdk.net.PingUtil;
import com.calvilio.engine.sdk.protocol.CalviLioBundle;
import com.calvilio.engine.sdk.proxy.EngineListenerProxy;
import com.calvilio.engine.sdk.bean.CalviLioBattleDetail;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.android.util.common.Config;
import org.android.util.common.LOG;
import org.android.util.jni.JNIHelper;

public final class CalviLioEngine implements ICalviLioEngineRaceListener {

	/**
	 * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call, without explicit
	 * locking.
	 */
	private static class InstanceHolder {
		static final CalviLioEngine INSTANCE = new CalviLioEngine();
	}

	/**
	 * 获取引擎的实例
	 * 
	 * @return 引擎的实例
	 */
	public static CalviLioEngine getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/** 进入游戏房间的类型：随机开始房间 */
	public static final int RANDOM_ENTER_ROOM = 0;

	/** 状态：引擎未初始化 */
	public static final int STATE_NONE = 0;
	/** 状态：引擎已经初始化 */
	public static final int STATE_INITED = 1;
	/** 状态：引擎已经进入游戏大厅 */
	public static final int STATE_LOGINED = 2;
	/** 状态：引擎已经进入游戏房间 */
	public static final int STATE_ENTRYED_ROOM = 4;
	/** 状态：引擎已经准备开始 */
	public static final int STATE_READIED = 8;
	/** 状态：游戏是否开始 */
	public static final int STATE_GAME_STARTED = 16;
	/** 状态：游戏是否登陆成功 */
	public static final int STATE_LOGINSUCCESS = 64;
	/** 状态：游戏是否观战 */
	public static final int STATE_GAME_WATCH = 32;

	/** 房间内用户状态: 未准备*/
	public static final int ROOM_USER_STATE_NONE    = 0;
	/** 房间内用户状态: 准备中*/
	public static final int ROOM_USER_STATE_READY   = 1;
	/** 房间内用户状态: 游戏中*/
	public static final int ROOM_USER_STATE_PLAYING = 2;
	
	/** 引擎当前的状态 */
	public static int mState = STATE_NONE;
	
	/**
	 * Set by init and used as the Context for score requests and as the package name sent in
	 * enterLobby, so both depend on init having run.
	 */
	private Application application;

	// C++ impko_lobby_t
	private Impko_lobby_t lobby;
	/** 引擎接口事件监听 */
	EngineListenerProxy mICalviLioEngineListenerProxy;
	/** 匹配引擎地区列表 */
	CalviLioDistrict[] mCalviLioArea;
	/** 同房间的用户列表 */
	CalviLioRoomUserState[] mCalviLioRoomUserState;
	/** 游戏结果 */
	CalviLioScore mMatchVSSCore;
	/** 大厅用户列表 */
	LobbyUserCache mCalviLioUserListManager;
	/** 同房间用户信息 */
	RoomUsersChangedListenerWrapper mRoomUsersChangedWrapper;
	
	/**
	 * Stored by enterLobby, sent with the district and score requests, and returned by
	 * getUserToken.
	 */
	private String token;
	/**
	 * Written only by onRoomMasterChanged; isRoomMaster compares it with userID, and
	 * isRoomOtherUserReadyed skips the user with this ID.
	 */
	private int roomMasterID = 0;
	
	static {
		// Runs at class load, before any instance exists: a configured path containing a separator
		// is loaded as a file with System.load, otherwise it is treated as a library name for
		// System.loadLibrary.
		if (CalviLioEngineConfigBuilder.getDefault().getSoLibraryPath()
				.contains(File.separator)) {
			System.load(CalviLioEngineConfigBuilder.getDefault()
					.getSoLibraryPath());
		} else {
			System.loadLibrary(CalviLioEngineConfigBuilder.getDefault()
					.getSoLibraryPath());
		}
	}

	private CalviLioEngine() {
		super();
	}

	/** 上次登录时间 */
	protected long lastLoginTime;

	/**
	 * 不存在的房间ID
	 */
	private final int notExistRoomID = -999;
	/**
	 * 无房间ID
	 */
	private final int noneRoomID = 0;
	/**
	 * 无场ID
	 */
	private final int noneFieldID = 0;
	/** 换房间时使用的房间ID */
	private final int changeRoomID = -2;

	/**
	 * 设置用户信息时，用处类型为大厅的Tag
	 */
	protected final int TAG_TYPE_MATCH = 1;
	/**
	 * 设置用户信息时，用处类型为场的Tag
	 */
	protected final int TAG_TYPE_FIELD = 2;
	/**
	 * 设置用户信息时，用处类型为是否在试炼场的Tag
	 */
	protected final int TAG_TYPE_TRAIL = 3;
	/**
	 * 设置用户信息时，用处类型为房间的Tag
	 */
	protected final int TAG_TYPE_ROOM = 4;

	/**
	 * 触动一个任务
	 */
	protected final int CMD_KO_LOBBY_ITF_MODIFY_ACTION_ATTR = 0x00a8;
	/**
	 * 设置场属性
	 */
	protected final int CMD_KO_LOBBY_ITF_MODIFY_FIELD_ATTR = 0x00ab;
	/**
	 * 设置房间属性
	 */
	protected final int CMD_KO_LOBBY_ITF_MODIFY_ROOM_ATTR = 0x00a9;
	/**
	 * 设置大厅属性
	 */
	protected final int CMD_KO_LOBBY_ITF_MODIFY_MATCH_ATTR = 0x00aa;

	/**
	 * 房间属性，1级别值：房间内是否有人 0无人 1有人
	 */
	protected final int TAG_VALUE_MATCH_ROOM_ONLY_UNPLAYING = 0;
	/**
	 * 房间属性，1级别值：房间内是否有人 0无人 1有人
	 */
	protected final int TAG_VALUE_MATCH_ROOM_ONLY_PLAYING = 1;
	/**
	 * 房间属性，1级别值：房间内是否有人 0无人 1有人
	 */
	protected final int TAG_VALUE_MATCH_ROOM_ONLY_SAME_VERSION = 2;
	/**
	 * 房间属性，1级别值：是否可进行试炼场 0否 1是
	 */
	protected final int TAG_VALUE_SET_ROOM_SURPPORT_TRAIL_YES = 1;
	/**
	 * 房间属性，1级别值：是否可进行试炼场 0否 1是
	 */
	protected final int TAG_VALUE_SET_ROOM_SURPPORT_TRAIL_NO = 0;

	/**
	 * 当前用户所在的房间ID
	 */
	private int currentRoomID = notExistRoomID;
	/**
	 * 退出房间前在哪个房间
	 */
	private int lastRoomID = noneRoomID;
	/**
	 * 游戏ID
	 */
	private int currentGameID = noneRoomID;
	/**
	 * 用户ID
	 */
	private int userID;
	/**
	 * 游戏的这一局的ID，收发游戏过程中的数据和游戏结束时，都要上传这个ID
	 */
	private long currentRoundID = 0;
	/**
	 * 当前游戏场次
	 */
	private int currentFieldID = noneFieldID;

	/**
	 * 引擎接口事件监听列表
	 */
	private Vector<ICalviLioEngineListener> listeners = new Vector<ICalviLioEngineListener>();

	public int TAG_KEY_SAMEROOM = 1;
	
	/**
	 * 向匹配大厅进入房间，并且可以设置三个进入房间状态
	 * 
	 * @param pRoomID
	 *            进入房间的房间号
	 * @param pEnterType
	 *            进入房间的方式：1进入场，0进入房间
	 */
	private void enterRoomWithMode(int pRoomID, int pEnterType) {
		// Both guards only log and return, so a call before login is silently dropped;
		// STATE_ENTRYED_ROOM is not set here but later, in onEnterRoom, when the native side
		// confirms.
		if (!isEngineInitialized()) {
			return;
		}

		if (!isLoggedIn()) {
			return;
		}
		ko_battle_jni.ko_lobby_room_in(pRoomID, pEnterType);
		// Asking to enter a room clears the game-started bit at once, before the entry is
		// confirmed.
		mState = mState & ~(STATE_GAME_STARTED);
	}
	
	/**
	 * 获取游戏可用节点列表
	 */
    private void requestDistricts(Context context) {
		if (!isEngineInitialized() ) {
			return;
		}
		// Query parameters carry the game, user and token recorded by enterLobby, so this is only
		// called from there, after those fields are set.
		ApiRequest request =  new ApiRequest(2, 4, "getDistList.do");
	    request.put("gameID",currentGameID);
	    request.put("versionGame",1);
		request.put("userID", userID);
		request.put("token", token);
		request.put("versionGame", 1);
		request.put("versionSDK", 1);
		LOG.d(request.getFullUrl());
		
	    // Only a non-null response replaces the district list, after which the districts are
	    // pinged with no callback just to send the ping report; request errors and failures are
	    // ignored and keep the previous list.
	    new ApiRequestWorker<CalviLioDistrict[]>().doPostRequest(context,request,CalviLioDistrict[].class,new ResponseCallbackWrapper() {
			public void handleResponse(Response<CalviLioDistrict[]> response) {
				if (response != null){
					
						mCalviLioArea = response.data;
						getDistrictPing("", null);
				}
			}

			@Override
			public void onRequestError(int status, String msg) {}

			@Override
			public void onResponseFailure(Response response) {}

			@Override
			public void onResponseSucceed(Object response) {
				handleResponse((Response) response);
			}
		});
    }
    
    /**
     * Fallback score upload over HTTP, reached from onGameResult when the native result has no
     * scores; its outcome is passed to listeners through onGameResult on the proxy.
     */
    private void reportGameScore(CalviLioScore pScore){
    	if(pScore == null){
    		LOG.d("###*** Score is null, not do GameOver **####");
    		return;
    	}
    	ApiRequest reportScoreRequest = new ApiRequest(2, 3, "battle_over.do");
    	reportScoreRequest.put("userid", String.valueOf(userID));
    	reportScoreRequest.put("fieldid", currentFieldID);
    	reportScoreRequest.put("token", String.valueOf(token));
    	reportScoreRequest.put("gameid", String.valueOf(currentGameID));
    	reportScoreRequest.put("roomid", String.valueOf(pScore.roomID));
    	// A score without a positive room ID uses lastRoomID, which survives exitRoom; for example
    	// roomID 0 after leaving room 57 is sent as roomid "57".
    	if (pScore.roomID <= 0) {
    		reportScoreRequest.put("roomid", String.valueOf(lastRoomID));
    	}
    	reportScoreRequest.put("roundid",String.valueOf(currentRoundID));
    	reportScoreRequest.put("scorea",String.valueOf(pScore.a));
    	reportScoreRequest.put("scoreb",String.valueOf(pScore.b));
    	reportScoreRequest.put("scorec",String.valueOf(pScore.c));
    	reportScoreRequest.put("ext0",String.valueOf(pScore.ext0));
    	reportScoreRequest.put("ext1",String.valueOf(pScore.ext1));
    	reportScoreRequest.put("ext2",String.valueOf(pScore.ext2));
    	reportScoreRequest.put("ext3",String.valueOf(pScore.ext3));
    	reportScoreRequest.put("ext4",String.valueOf(pScore.ext4));
    	reportScoreRequest.put("ext5",String.valueOf(pScore.ext5));
    	reportScoreRequest.put("ext6",String.valueOf(pScore.ext6));
    	reportScoreRequest.put("ext7",String.valueOf(pScore.ext7));
    	reportScoreRequest.put("ext8",String.valueOf(pScore.ext8));
    	reportScoreRequest.put("ext9",String.valueOf(pScore.ext9));
    	// The escape flag travels as the string "1" or "0".
    	reportScoreRequest.put("escape", pScore.isEscape?"1":"0");
		LOG.d("requestReportScore url:"+ reportScoreRequest.getFullUrl());
    	new ApiRequestWorker<CalviLioScore[]>().doPostRequest(application,reportScoreRequest, CalviLioScore[].class, new ResponseCallbackWrapper() {

			public void handleResponse(Response<CalviLioScore[]> values) {
				// A status of 0 is reported as code STATE_NONE (0); any other status reports the
				// server's code alongside the data.
				mICalviLioEngineListenerProxy.onGameResult((values.status ==0 )?STATE_NONE:values.code,values.data,"");		
			}
			
			@Override
			public void onRequestError(int code, String message) {
				// Transport errors and failed responses both report null scores with the code and
				// message received.
				mICalviLioEngineListenerProxy.onGameResult(code, null, message);
			}
    	
			@Override
			public void onResponseFailure(Response values) {
				mICalviLioEngineListenerProxy.onGameResult(values.code,null,values.message);
			}
			
			@Override
			public void onResponseSucceed(Object values) {
				handleResponse((Response) values);
			}

		});
    }
    
    /**
     * Sets STATE_LOGINED before the throttle check, so the lobby counts as entered while the
     * asynchronous login is pending; the login outcome comes back through onEnterLobbyRsp.
     */
    private void loginGame(String loginUrl){
    	LOG.d("game_login java start !");
    	if(!isEngineInitialized()){
			return ;
		}

		mState |= CalviLioEngine.STATE_LOGINED;

		ko_str_t usrToken = new ko_str_t();
		usrToken.setData(loginUrl);
		// The size is the Java string length in chars.
		usrToken.setSize(loginUrl.length());

		// STATE_LOGINED is set just above, so this test is always true and the 2-second guard
		// applies to every call. A throttled call clears STATE_LOGINED before returning.
		if (isInThisState(CalviLioEngine.STATE_LOGINED)) {

			long time = System.currentTimeMillis() - lastLoginTime;

			if (time < 2 * 1000l) {
				LOG.w("return fail,Don`t login in 2 second");
				mState &= ~CalviLioEngine.STATE_LOGINED;
				return ;
			}
		}

			// The native login runs on its own thread, and lastLoginTime is stamped there just
			// before the call; for example a second call 1500 ms after the first started is
			// refused, as 1500 < 2000.
			new Thread() {
				@Override
				public void run() {
				lastLoginTime = System.currentTimeMillis();
				LOG.d("game login java before !");
				ko_battle_jni.ko_lobby_game_login(usrToken);
				LOG.d("game login java done !");
			}
			}.start();
    }

	/**
	 * 设置房间重要事件通知开关
	 * 
	 * @param pIsOn
	 *            是否打开：true表示打开，false表示关闭
	 */
	private void setRoomNewsEnabled(boolean pIsOn) {
		if (!isEngineInitialized()) {
			return;
		}
		// The native switch takes a char, 1 for on and 0 for off.
		ko_battle_jni.ko_lobby_news_onoff_room(pIsOn ? (char) 1 : 0);
	}

	/**
	 * 发送游戏结束的输赢结果和分数信息到服务器，使排行榜加入最新的成绩，并通知其他用户此游戏结果
	 * 
	 * @param pScore
	 *            游戏的成绩
	 */
	
	private void sendGameOver(CalviLioScore pScore) {
		// Copies every score field into the native struct; pScore must be non-null.
		ko_lobby_score_t score = new ko_lobby_score_t();
		score.setA(pScore.a);
		score.setB(pScore.b);
		score.setC(pScore.c);
		score.setUserID(pScore.userID);
		score.setExtend_num(pScore.extend_num);
		score.setExtend_0(pScore.ext0);	//扩展信息
		score.setExtend_1(pScore.ext1);
		score.setExtend_2(pScore.ext2);
		score.setExtend_3(pScore.ext3);
		score.setExtend_4(pScore.ext4);
		score.setExtend_5(pScore.ext5);
		score.setExtend_6(pScore.ext6);
		score.setExtend_7(pScore.ext7);
		score.setExtend_8(pScore.ext8);
		score.setExtend_9(pScore.ext9);
		
		// Sent for lastRoomID rather than currentRoomID, so the report still targets the room
		// entered last after exitRoom has reset the current one.
		ko_battle_jni.ko_lobby_over(lastRoomID, score);
	}

	/**
	 * 设置用户列表通知开关
	 * 
	 * @param pIsOn
	 *            是否打开：true表示打开，false表示关闭
	 */
	private void setUserListNewsEnabled(boolean pIsOn) {
		if (!isEngineInitialized()) {
			return;
		}
		ko_battle_jni.ko_lobby_news_onoff_userlist(pIsOn ? (char) 1 : 0);
	}

	/**
	 * 判断引擎初始化状态
	 * 
	 * @return 是否初始化
	 */
	private boolean isEngineInitialized() {
		// Logs a warning on failure, so every guarded public method warns when called before init.
		if (!isInThisState(CalviLioEngine.STATE_INITED)) {
			LOG.w("Engine not init!");
			return false;
		}
		return true;
	}

	/**
	 * 判断登录状态
	 * 
	 * @return 是否已登录成功
	 */
	private boolean isLoggedIn() {
		// Requires STATE_LOGINSUCCESS, which only onEnterLobbyRsp sets, not STATE_LOGINED, which
		// enterLobby sets as soon as it starts login.
		if (!isInThisState(STATE_LOGINSUCCESS)) {
			LOG.w(new NotEntryLobbyException().toString());
			return false;
		}
		return true;
	}

	/**
	 * Pass-through to Impko_lobby_t; callable before init since it touches no instance state.
	 */
	public static void attachGLThread(GLSurfaceView msgView) {
		Impko_lobby_t.attachGLThread(msgView);
	}

	public static void detachGLThread() {
		Impko_lobby_t.detachGLThread();
	}

	/**
	 * 获取SDK版本号
	 * 
	 * @return 版本号
	 */
	public static final int getEngineVersionCode() {
		// Also sent to the server as version_sdk in the auth struct built by enterLobby.
		return 3;
	}

	/**
	 * 获取SDK版本名称
	 * 
	 * @return 版本名称
	 */
	public static final String getEngineVersionName() {
		return "CalviLio Engine v1.2.8";

	}

	/**
	 * 添加事件监听
	 * 
	 * @param pListener
	 *            事件监听
	 */
	public final void addCalviLioEngineListener(ICalviLioEngineListener pListener) {
		// A null listener throws; adding a listener already present only logs a warning, so no
		// listener is registered twice.
		if (pListener == null)
			throw new NullPointerException("onLobbyListener can not be null");
		LOG.d("pListener:" + pListener);
		if (listeners.contains(pListener))
			LOG.w("pListener had be add");
		else
			listeners.add(pListener);
	};

	public final void changeRoom() {
		LOG.d("exchangeRoom");
		// Saved because exitRoom resets currentFieldID to noneFieldID; it is restored after the
		// re-entry request so the new room keeps the old field.
		int oldFieldID = currentFieldID;
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		exitRoom(currentRoomID);
		// Re-enters with changeRoomID (-2) in random mode.
		enterRoomWithMode(changeRoomID, RANDOM_ENTER_ROOM);
		currentFieldID = oldFieldID;
	}

	public final void enterGameInFieldInTrail(int pRoomID,int pFieldID,int pTrailID) {
		LOG.d("enterGameInFieldInTrail   pRoomID    " + pRoomID + " pFieldID " + pFieldID + " pTrailID " + pTrailID);
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		currentFieldID = pFieldID;
		// The field tag is set on the native side before the entry request, in mode 1.
		JNIHelper.setKOLobbyTag(CMD_KO_LOBBY_ITF_MODIFY_FIELD_ATTR,pFieldID);
		enterRoomWithMode(pRoomID, 1);
	}

	public final void enterLobby(int developId,int appid,int gameID,int gameVersionID,int fieldID,int sessionID,String token) {
		LOG.d("enterLobby");
		if (!isEngineInitialized()) {
			return;
		}
		// STATE_LOGINED is set by loginGame, so a second call while a login is running or done
		// returns here.
		if (isInThisState(STATE_LOGINED)) {
			LOG.w("had enter lobby");
			return;
		}
		// A fresh user cache is built for each lobby entry and keyed by gameID; onRoomUsersChanged
		// and getUserDetail rely on it existing.
		mCalviLioUserListManager = new LobbyUserCache(application, gameID);
		CalviLioAuth pAuth = new CalviLioAuth();
		pAuth.develop_id = developId;
		pAuth.version_sdk = (short) getEngineVersionCode();
		pAuth.deviceid = "deviceidstr";
		pAuth.game_id = gameID;
		pAuth.signature = "signature";
		pAuth.version_game = (short) gameVersionID;
		pAuth.field_id = fieldID;
		pAuth.packagename = application.getPackageName();
		pAuth.token = token;
		currentGameID = gameID;
		// The appid argument becomes the engine's userID, which later identifies this user in room
		// lists and score reports.
		this.userID = appid;
		this.token = token;
		ko_lobby_auth_t auth = new ko_lobby_auth_t();
		auth.setVersion_sdk(pAuth.version_sdk);
		auth.setDevelop_id(pAuth.develop_id);
		auth.setGame_id(pAuth.game_id);
		ko_str_t deviceid = new ko_str_t();
		deviceid.setData(pAuth.deviceid);
		deviceid.setSize(pAuth.deviceid.length());
		auth.setDeviceid(deviceid);
		ko_str_t signature = new ko_str_t();
		signature.setSize(pAuth.signature.length());
		signature.setData(pAuth.signature);
		auth.setSignature(signature);
		auth.setVersion_game(pAuth.version_game);
		auth.setVersion_sdk(pAuth.version_sdk);
		auth.setField_id(fieldID);
		auth.setService_id(sessionID);

		ko_str_t packagename = new ko_str_t();
		packagename.setData(pAuth.packagename);
		packagename.setSize(pAuth.packagename.length());
		auth.setPackagename(packagename);
		// A non-zero result reports onError(-1) and returns before any lobby call, leaving mState
		// unchanged.
		if (ko_battle_jni.ko_lobby_auth_set(auth, appid) != 0) {
			LOG.w("ko_lobby_auth_set fail");
			mICalviLioEngineListenerProxy.onError(-1);
			return;
		}
		// Room and user-list news are switched off before entering the lobby.
		setRoomNewsEnabled(false);
		setUserListNewsEnabled(false);
		// Order after auth: native lobby entry, then the asynchronous district request, then the
		// throttled login thread.
		ko_battle_jni.ko_lobby_entry();
		requestDistricts(application);
		loginGame(token);
	}

	public final void enterLobby(int develop_id,int appid, int gameID,
			int gameVersionID, String token) {
		// Field ID 0 and session ID 0 are passed when the caller gives none.
		enterLobby(develop_id,appid, gameID, gameVersionID, noneFieldID, noneRoomID,
				token);
	}

	public final void enterRoom(int pRoomID) {
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		LOG.d("enterRoom" + pRoomID);
		enterRoomWithMode(pRoomID, RANDOM_ENTER_ROOM);
	}

	public final void enterRoomInField(int pRoomID, int pFieldID) {
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		// The field is recorded locally and pushed as a native tag before entering in mode 0.
		currentFieldID = pFieldID;
		JNIHelper.setKOLobbyTag(CMD_KO_LOBBY_ITF_MODIFY_FIELD_ATTR,pFieldID);
		enterRoomWithMode(pRoomID, 0);
	}

	public final void enterRoomInFieldInTrail(int pRoomID,int pFieldID,int pTrailID) {
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		currentFieldID = pFieldID;
		JNIHelper.setKOLobbyTag(CMD_KO_LOBBY_ITF_MODIFY_FIELD_ATTR,pFieldID);
		// Mode 2, with the room attribute tag set to 1 right after the entry request.
		enterRoomWithMode(pRoomID, 2);
		JNIHelper.setKOLobbyTag(CMD_KO_LOBBY_ITF_MODIFY_ROOM_ATTR,1);
	}

	public final void exitLobby() {
		LOG.d("exitLobby");
		if (!isEngineInitialized()) {
			return;
		}
		if (!isInThisState(STATE_LOGINED)) {
			return;
		}
		// A logout failure reports -3 but still tries to leave the lobby; only a leave failure
		// (-2) returns early, leaving all state bits as they were.
		boolean isSuccess = false;
		isSuccess =  (ko_battle_jni.ko_lobby_game_logout() == 0) ? true : false;
		if(!isSuccess)
		 mICalviLioEngineListenerProxy.onError(-3);
		isSuccess = (ko_battle_jni.ko_lobby_leave() == 0) ? true:false;
		if(!isSuccess) {
			mICalviLioEngineListenerProxy.onError(-2);
			return;
		}
		// On success the lobby, login and room bits are cleared while STATE_INITED stays, so
		// enterLobby can be called again without init.
		currentGameID = 0;
		mState = mState & ~STATE_LOGINED;
		mState = mState & ~STATE_LOGINSUCCESS;
		mState = mState & ~STATE_ENTRYED_ROOM;
		mState = mState & ~STATE_READIED;
		mState = mState & ~STATE_GAME_STARTED;
		mICalviLioEngineListenerProxy.onExitLobby();
	}
    
	public final void exitRoom(int pRoomID) {
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		LOG.d("exitRoom" + pRoomID);
		// Returns without leaving when asked for the no-such-room ID (-999), or when currentRoomID
		// is 0.
		if (pRoomID == notExistRoomID || currentRoomID == RANDOM_ENTER_ROOM) {
			LOG.w("exitRoom fail, pRoomID is NOT_EXIST_ROOMID or RANDOM_ENTER_ROOM" + pRoomID);
			return;
		}
		ko_battle_jni.ko_lobby_room_out(pRoomID);
		currentFieldID = noneFieldID;
		currentRoomID = notExistRoomID;
		mState = mState & ~STATE_GAME_STARTED;
		mState = mState & ~STATE_ENTRYED_ROOM;
		mState = mState & ~STATE_READIED;
		// Room-user listeners behind the wrapper receive an empty array, while the cached
		// mCalviLioRoomUserState keeps its last value.
		mRoomUsersChangedWrapper.onRoomUsersChanged(new CalviLioRoomUserState[0]);
	}

	public final void gameCancel() {
		LOG.d("gameCancel");
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		// The round ID is zeroed here and in gameReady and gameStart; a new value arrives only
		// through onGameStart.
		currentRoundID = 0;
		ko_battle_jni.ko_lobby_cancel_ready();
	}

	public final void gameOver(CalviLioScore pScore) {
		gameOver(pScore, true);
	}

	public final void gameOver(CalviLioScore pScore, boolean isLostFriend) {
		LOG.d("gameOver");
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		// Kept so onGameResult can upload it over HTTP if the native result comes back empty;
		// pScore must be non-null because toString is called on it.
		mMatchVSSCore = pScore ; 
		LOG.d("### do New GameOver:  ###"+this.mMatchVSSCore.toString());
		
   		sendGameOver(this.mMatchVSSCore);
	}

	public final void gameReady() {
		LOG.d("gameReady");
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		currentRoundID = 0;
		ko_battle_jni.ko_lobby_ready();
	}

	public final void gameStart() {
		LOG.d("gameStart");
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		currentRoundID = 0;
		ko_battle_jni.ko_lobby_start();
	}

	/**
	 * 获取游戏场列表，引擎未初始化时尝试用Activity所属的Application初始化
	 * 
	 * @param context
	 *            上下文
	 * @param gameID
	 *            游戏ID
	 * @param versionID
	 *            游戏版本ID
	 * @return 发出请求的对象
	 */
	public final ApiRequestWorker<?> getBattleFields(Context context, int gameID, int versionID) {
		// Only an Activity lets this method call init itself, using its Application; any other
		// Context needs init beforehand or the method throws SdkNotInitException.
		if (!isEngineInitialized() && context instanceof Activity) {
			init(((Activity) context).getApplication());
		}
		if (!isEngineInitialized()) {
			throw new SdkNotInitException();
		}
		ApiRequest request = new ApiRequest(2, 3, "getBattleFields.do");
		request.put("gameID", gameID);
		request.put("versionID", versionID);
		LOG.d(request.getFullUrl());
		ApiRequestWorker worker = new ApiRequestWorker<>();
		worker.doPostRequest(context, request, BattleFields[].class, new ResponseCallbackWrapper() {
			public void handleResponse(Response<BattleFields[]> response) {
				// A null response is reported as code 0 with the message "null result" and no
				// fields.
				if (response == null) {
					mICalviLioEngineListenerProxy.onGetBattleFieldsResponse(0, null, "null result");
				} else {
					// Status 0 becomes code 0; otherwise the server's code is passed on with the
					// data.
					mICalviLioEngineListenerProxy.onGetBattleFieldsResponse((response.status == 0) ? 0 : response.code, response.data, "");
				}
			}

			@Override
			public void onRequestError(int status, String msg) {
				mICalviLioEngineListenerProxy.onGetBattleFieldsResponse(status, null, msg);
			}

			@Override
			public void onResponseFailure(Response response) {
				mICalviLioEngineListenerProxy.onGetBattleFieldsResponse(response.code, null, response.message);
			}

			@Override
			public void onResponseSucceed(Object response) {
				handleResponse((Response) response);
			}
		});
		// The worker is returned so the caller keeps a handle on the request.
		return worker;
	}

	public final int getCurrentRoomID() {
		return currentRoomID;
	}

	/**
	 * 获取各个地区节点的延迟
	 * 
	 * @param str
	 *            字符串
	 * @param callback
	 *            回调函数结果
	 */

	public final void getDistrictPing(String str, final ApiResponseFormatter<CalviLioDistrict[]> callback){
			// A null or empty district list fails at once on the calling thread with code 0;
			// otherwise all work happens on a new thread.
			if (mCalviLioArea != null && mCalviLioArea.length > 0) {		
				new Thread()  {  
					public void run() {  
						int areaLength = mCalviLioArea.length;
						// Districts are pinged one after another and each result is written into
						// the shared array in place.
						for(int i = 0; i < areaLength ; i++){
							mCalviLioArea[i].ping = PingUtil.pingLatency(mCalviLioArea[i].distIP);					
						}

						// The callback runs on the background thread, after all pings and before
						// the report is sent to the native side.
						if(callback != null){
							callback.onSuccess("", mCalviLioArea);
						}
						
						if(mCalviLioArea.length > 0){
							ko_lobby_ping_report_t pingreport = new ko_lobby_ping_report_t();
							LOG.i("*****  preparing send ping report *** " + mCalviLioArea.length );
							// Only districts 0 to 7 are logged and put into the report, and
							// dist_count is capped at 8 to match. For example, 10 districts give
							// dist_count 8 and items 0 to 7, and the slots of mDistPings from
							// index 8 on stay null.
							for(int k = 0; k < mCalviLioArea.length && k < 8; k++){
								LOG.i("****  CalviLioArea: index=" + k + " ping=" + mCalviLioArea[k].ping +", distID=" + mCalviLioArea[k].distID);
							}
							pingreport.setDist_count(Math.min(mCalviLioArea.length, 8));
							pingreport.setEngine_type(0);
							pingreport.setNet_type(0);
							pingreport.setOs_type(0);
							pingreport.setPerformance(0);
							ko_lobby_dist_ping_t mDistPings[] = new ko_lobby_dist_ping_t[mCalviLioArea.length];
							for(int k = 0; k < mCalviLioArea.length && k < 8; k++){		
								mDistPings[k] = new ko_lobby_dist_ping_t();
								mDistPings[k].setDelay((int)mCalviLioArea[k].ping);
								mDistPings[k].setDist_id(mCalviLioArea[k].distID);
								pingreport.setItem(k, mDistPings[k]);
							}
							
							LOG.i("*****  before send ping report *** " + mCalviLioArea.length );
							ko_battle_jni.ko_lobby_report_ping(pingreport);  
							LOG.i("*****  after send ping report *** " + mCalviLioArea.length );
						}
					}  
				}.start();
			}else{
				 if (callback != null){
					callback.onFail(0, "area is null");
			 }
			}
	}
	
	public final int getEngineState() {
		return mState;
	}

	/**
	 * Returns 0 when not in a room, when no user list has arrived, or when no user holds pRoleID.
	 */
	public final int getRoleUserID(int pRoleID) {
		if (!isInThisState(STATE_ENTRYED_ROOM)) {
			LOG.w("not entry room");
			return 0;
		}
		if (mCalviLioRoomUserState == null ) {
			LOG.w("No CalviLioRoomUser in room now");
			return 0;
		}
		for (int i = 0; i < mCalviLioRoomUserState.length; i++) {
			if (pRoleID == mCalviLioRoomUserState[i].role_id)
			{
				return mCalviLioRoomUserState[i].user_id;
			}
		}
		return 0;
	}

	public final int getRoomMasterID() {
		return roomMasterID;
	}

	/**
	 * 获取用户的详细信息
	 * 
	 * @param pUserID
	 *            用户的ID
	 * @param callback
	 *            获取用户详细信息的回调
	 */
	public final void getUserDetail(int pUserID,final ApiResponseFormatter<CalviLioBattleDetail> callback) {
		if (mCalviLioUserListManager == null) {
			LOG.w("mCalviLioUserListManager is null");
			return;
		}
		mCalviLioUserListManager
				.queryDetails(
						new DetailCallback<CalviLioLobbyUserDetail>() {
							@Override
							public void onFailure(int code, String msg) {
								callback.onFail(code, msg);
							}

							@Override
							public void onSuccess(CalviLioLobbyUserDetail values) {
								callback.onSuccess(values.detail.toString(), (CalviLioBattleDetail)values.detail);
							}
						}, pUserID);
	}

	public final int getUserID() {
		return userID;
	}

	/**
	 * 获取用户的准备状态
	 * 
	 * @param pUserID
	 *            用户ID
	 * @return 用户的准备状态
	 */
	@SuppressLint("UseSparseArrays")
	public final HashMap<Integer, CalviLioRoomUserState> getUserState(int... pUserID) {
		// Only requested IDs found in the room appear; for example asking for 5 and 9 when only 5
		// is present yields a map with the single key 5.
		HashMap<Integer, CalviLioRoomUserState> mapUserState = new HashMap<Integer, CalviLioRoomUserState>();
		if (!isInThisState(STATE_ENTRYED_ROOM)) {
			LOG.w("not entry room");
			return mapUserState;
		}
		if ((mCalviLioRoomUserState == null || pUserID == null )) {
			LOG.w("pUserID or no CalviLioRoomUser in room now");
			return mapUserState;
		}
		for(int i = 0; i < pUserID.length; i++){
			for (int val = 0; val < mCalviLioRoomUserState.length; val++) {
				if (pUserID[i] == mCalviLioRoomUserState[val].user_id)
					mapUserState.put(pUserID[i], mCalviLioRoomUserState[val]);
			}
		}
		return mapUserState;
	}

	public final String getUserToken() {
		return token;
	}

	public final boolean init(Application application) {
		// Uses the same default config whose library path the static block loaded.
		return init(application,CalviLioEngineConfigBuilder.getDefault());
	}

	public final boolean init(Application application,
			CalviLioEngineConfigBuilder pConfigBuilder) {
		LOG.d("init");
		LOG.d(" Config.debugFLag" + Config.getDebugFLag());
		JNIHelper.setServerEnv(Config.getDebugFLag());
		JNIHelper.setFileDownloadPath(application.getFilesDir().getAbsolutePath() + File.separator);
		// The proxy and wrapper are built before the lobby because native callbacks forward to
		// them; a second init replaces the proxy, wrapper and lobby.
		mICalviLioEngineListenerProxy = new EngineListenerProxy(listeners);
		mRoomUsersChangedWrapper = new RoomUsersChangedListenerWrapper(mICalviLioEngineListenerProxy);
		lobby = new Impko_lobby_t(this, pConfigBuilder.getGLSurfaceView());
		this.application = application;
		// The JNI environment is set up with the lobby before ko_lobby_init, and STATE_INITED is
		// set only after both.
		JNIHelper.initJNIEnv(lobby);

		ko_battle_jni.ko_lobby_init(lobby);
		mState = mState | STATE_INITED;
		return true;
	}

	public final boolean isEnterLobby() {
		return isInThisState(STATE_LOGINED);
	}

	public final boolean isGameStart() {
		return isInThisState(STATE_GAME_STARTED);
	}

	public final boolean isInThisState(int state) {
		// True only if every bit of state is set; with mState 67 (1+2+64), state 66 gives true and
		// state 4 gives false, and state 0 is always true.
		return (mState & state) == state;
	}

	public final boolean isInit() {
		return isInThisState(STATE_INITED);
	}

	public final boolean isReadyed() {
		if (this.mCalviLioRoomUserState == null)
			return false;
		for (CalviLioRoomUserState userStatus : this.mCalviLioRoomUserState) {
			if (userStatus.user_id == userID)
				return true;
		}
		return false;
	}

	public final boolean isRoomMaster() {
		return roomMasterID == userID;
	}

	public final boolean isRoomOtherUserReadyed() {
		// A null list gives false, but an empty list, or one holding only the master, gives true,
		// since only non-master users are checked.
		if (mCalviLioRoomUserState == null)
			return false;
		for (CalviLioRoomUserState userStatus : this.mCalviLioRoomUserState) {
			if (userStatus.user_id == roomMasterID)
				continue;
			if(userStatus.state != CalviLioEngine.ROOM_USER_STATE_READY){
				return false;
			}
		}
		return true;
	}

	@Override
	public final void onDataReceived(int user_id, CalviLioBundle data) {
		mICalviLioEngineListenerProxy.onDataReceived(user_id, data);
	}

	@Override
	public final void onDataReceived(int user_id, byte[] data) {
		mICalviLioEngineListenerProxy.onDataReceived(user_id, data);
	}

	@Override
	public final void onEnterLobbyRsp(CalviLioLoginRsp rsp) {
		if (rsp.rtn == 200) {
			LOG.d("login success");
			mState = mState | STATE_LOGINSUCCESS;
		}
		// The success bit is set only when rtn is 200.
		mICalviLioEngineListenerProxy.onEnterLobbyRsp(rsp);
	}

	 @Override
	public final void onEnterRoom(int pRoomID) {
		currentRoomID = pRoomID;
		// lastRoomID is kept after exitRoom, so sendGameOver and the HTTP score report can still
		// name the room.
		lastRoomID = pRoomID;
		mState = mState | STATE_ENTRYED_ROOM;
		mICalviLioEngineListenerProxy.onEnterRoom(pRoomID);
	}

	@Override
	public final void onError(int error) {
		// 1606：强制退出大厅；1607：强制退出房间
		if (1606 == error
				&& isEnterLobby() && isInThisState(STATE_INITED)) {
			exitRoom(currentRoomID);
			exitLobby();
			LOG.w("force exit lobby");
			mICalviLioEngineListenerProxy.onError(error);
			// exitLobby notifies on success; notify here only when it could not leave.
			if (isEnterLobby())
				mICalviLioEngineListenerProxy.onExitLobby();
		}else if(1607 == error && isEnterLobby() && isInThisState(STATE_INITED)){
			// For 1607 listeners hear the error before the room is left, and the lobby session
			// stays open.
			mICalviLioEngineListenerProxy.onError(error);
			exitRoom(currentRoomID);
			LOG.w("force exit room");
		}
		else {
			// Any other code, or a forced code arriving outside an entered and initialized lobby,
			// is only forwarded.
			mICalviLioEngineListenerProxy.onError(error);
		}
	}

	@Override
	public final void onExitLobby() {
		// Only the game-started bit is cleared here; the login and room bits remain until
		// exitLobby or uninit.
		mState = mState & ~STATE_GAME_STARTED;
		mICalviLioEngineListenerProxy.onExitLobby();
	}

	@Override
	public final void onGameOver(CalviLioScore pScore) {
		mState = mState & ~STATE_GAME_STARTED;
		mICalviLioEngineListenerProxy.onGameOver(pScore);
	}

	@Override
	public final void onGameResult(int code,CalviLioScore[] values,String msg) {
		// An empty or null native result falls back to the HTTP upload of the score kept by
		// gameOver.
		if(values == null || values.length <= 0)
		{
			LOG.d("** New game_over not compilable, Use Old GameOver ****");
			reportGameScore(mMatchVSSCore);
		}else{
			LOG.d("** New GameOver Ok, there are: "+values.length+" scores  !! ****");
			// Only the first entry's status decides the code: 1 stays 1, 2 becomes 0 and so
			// reaches listeners as STATE_NONE, and any other value is passed on as it is.
			int result =values[0].status;
			// The text is used only in the log line.
			String state = "Invalid score or duration";
			if(result == 1) {
				result = 1;
				state = "Invalid score or duration";
			}
			else if(result == 2) {
				result = 0;
				state = "Escape or offline";
			}
			else{
				state = "Error score arbitration";
			}
			LOG.d(String.format(Locale.getDefault(), "Result.state %d %s",result,state));
			mICalviLioEngineListenerProxy.onGameResult((result ==0 )?STATE_NONE:result,values,msg);
		}
	}

	@Override
	public final void onGameStart(long roundID) {
		// Stored so later calls can read the round currently in play; gameReady, gameStart and
		// gameCancel reset it to 0.
		currentRoundID = roundID;
		mState = mState | STATE_GAME_STARTED;
		LOG.d("onGameStart callback to listener"+roundID);
		mICalviLioEngineListenerProxy.onGameStart(currentRoundID);
	}

	@Override
	public final void onGetBattleFieldsResponse(int pCode, BattleFields[] pMsg,String pString) {
		mICalviLioEngineListenerProxy.onGetBattleFieldsResponse(pCode, pMsg, pString);
	}

	/**
	 * 查询到房间人数的回调方法
	 * 
	 * @param pFieldId
	 *            场类别：系统分配0，RPG为1
	 * @param pRoomNum
	 *            房间数量
	 * @param pLobbyNum
	 *            大厅人数
	 */
	@Override
	public final void onQueryRoomNum(int pFieldId, int pLobbyNum, int pRoomNum) {
		mICalviLioEngineListenerProxy.onQueryRoomNum(pFieldId, pLobbyNum, pRoomNum);
	}
	

	@Override
	public final void onRecvPush(int cmd, byte[] pData) {
		mICalviLioEngineListenerProxy.onRecvPush(cmd,pData);
	}

	@Override
	public final void onRoomDelay(CalviLioRoomDelay[] pAllRoomDelay) {
		mICalviLioEngineListenerProxy.onRoomDelay(pAllRoomDelay);
	}

	/**
	 * 告诉用户，房间详情发生改变
	 * 
	 * @param room
	 *            房间信息
	 */
	@Override
	public final void onRoomDetailChanged(CalviLioRoom room) {
		mICalviLioEngineListenerProxy.onRoomDetailChanged(room);
	}

	@Override
	public final void onRoomListChanged(int roomNum,int fieldId,CalviLioRoom room) {
		mICalviLioEngineListenerProxy.onRoomListChanged(roomNum, fieldId, room);
	}

	@Override
	public final void onRoomMasterChanged(int id) {
		roomMasterID = id;
		mICalviLioEngineListenerProxy.onRoomMasterChanged(id);
	}

	@Override
	public final void onRoomMatch(CalviLioRoomUserState[] status) {
		mICalviLioEngineListenerProxy.onRoomMatch(status);
	}

	@Override
	public final void onRoomUsersChanged(CalviLioRoomUserState[] roomUsers) {
		// The array is cached as received, so getRoleUserID, getUserState and the ready checks
		// read this snapshot.
		mCalviLioRoomUserState = roomUsers;
		if (roomUsers != null)
		{
			for(CalviLioRoomUserState value:roomUsers )
			{
				// Only this user's entry changes mState: READY sets STATE_READIED, NONE clears it,
				// and PLAYING sets STATE_GAME_STARTED without touching STATE_READIED.
				if(value.user_id == userID){
					if(value.state == CalviLioEngine.ROOM_USER_STATE_READY){
						mState = mState | STATE_READIED;
					}else if(value.state == CalviLioEngine.ROOM_USER_STATE_NONE){
						mState = mState &~STATE_READIED;
					}else if(value.state == CalviLioEngine.ROOM_USER_STATE_PLAYING){
						mState = mState | STATE_GAME_STARTED;
					}
				}
				// Users not yet cached get a minimal detail built from their room state; this
				// needs the cache that enterLobby creates.
				if (mCalviLioUserListManager.getDetail(value.user_id) == null) {
					CalviLioLobbyUserDetail detail = new CalviLioLobbyUserDetail();
					detail.simple = value;
					detail.mUserID = value.user_id;
					mCalviLioUserListManager.putDetail(detail);
				}
			}
		}
		// The wrapper and the proxy are both notified, even when the list is null.
		mRoomUsersChangedWrapper.onRoomUsersChanged(roomUsers);
		mICalviLioEngineListenerProxy.onRoomUsersChanged(roomUsers);
		//如果没有人就退出房间
		if(roomUsers == null || roomUsers.length == 0){
			// An empty or null list leads to exitRoom, which still applies its own guards.
			exitRoom(currentRoomID);
		}
	}


	/**
	 * 查询房间人数
	 */
	public final void queryRoomNum(){
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		// The answer arrives asynchronously through onQueryRoomNum.
		ko_battle_jni.ko_lobby_room_num();
	}

	/**
	 * 删除事件监听
	 * 
	 * @param pListener
	 *            事件监听
	 */
	public final void removeCalviLioEngineListener(
			ICalviLioEngineListener pListener) {
		// Null is ignored; removing a listener that is not registered has no effect.
		if (pListener != null)
			listeners.remove(pListener);
		LOG.d("pListener:" + pListener);
		LOG.d("ICalviLioEngineListener is size:" + listeners.size());
	}

	public final void sendData(CalviLioRoomUser user, CalviLioBundle data) {
		// The bundle is serialized to bytes and sent through the unreliable path.
		sendData(user, data.serialize());
	}

	public final void sendData(CalviLioRoomUser user, byte[] data) {
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		// The two send methods fill the same fields and differ only in the command value and the
		// native send function; data must be non-null since its length is read.
		ko_lobby_room_users_t users = new ko_lobby_room_users_t();
		users.setNum(0);
		users.setRoomid(user.roomid);
		users.setCmd(0x012D);
		users.setUserid(users.getUserid());
		ko_buf_t byb = new ko_buf_t();
		byb.setBYTE(data);
		byb.setSize(data.length);

		ko_battle_jni.ko_lobby_send(users, byb);
	}

	public final void sendReliableData(CalviLioRoomUser user, byte[] data) {
		if (!isEngineInitialized()) {
			return;
		}
		if (!isLoggedIn()) {
			return;
		}
		ko_lobby_room_users_t users = new ko_lobby_room_users_t();
		users.setNum(0);
		users.setRoomid(user.roomid);
		users.setCmd(0x0135);
		users.setUserid(users.getUserid());
		ko_buf_t byb = new ko_buf_t();
		byb.setBYTE(data);

		byb.setSize(data.length);
		ko_battle_jni.ko_lobby_send_reliable(users, byb);
	}

	/**
	 * 实验用方法，目的是在屏幕上打印出调试信息
	 * 
	 * @param view
	 */
	@Deprecated
	public final void setLogTextView(TextView view) {
		// Requires init, because lobby is created there.
		lobby.setMsgView(view);
	}

	/**
	 * 在试炼场中，设置房间是否可进入（菜单显示）
	 * 
	 * @param pRoomID
	 *            房间ID
	 * @param pIsShowMenu
	 *            true表示打开，false表示关闭
	 * @return 0表示设置成功；负数表示设置不成功，要求必须在房间中
	 */
	public final int setRoomIsAllowEnterInTrail(int pRoomID, boolean pIsShowMenu) {
		// Both guard failures return -1 silently, a room mismatch returns -5 and also reports
		// onError(-5), and 0 means the trail tag was set.
		int ret = 0;
		if (!isEngineInitialized()) {
			ret = -1;
		} else if (!isLoggedIn()) {
			ret = -1;
		}else if (pRoomID != currentRoomID) {
			LOG.w("setRoomIsAllowEnterInTrail fail,mRoomID != pRoomID");
			mICalviLioEngineListenerProxy.onError(-5);
			ret = -5;
		} else {
			JNIHelper.setKOLobbyTag(CMD_KO_LOBBY_ITF_MODIFY_ROOM_ATTR, pIsShowMenu?TAG_VALUE_SET_ROOM_SURPPORT_TRAIL_YES:TAG_VALUE_SET_ROOM_SURPPORT_TRAIL_NO);
		}
		return ret;
	}

	/**
	 * 取消初始化引擎，退出大厅，下线游戏，释放与引擎相关的资源
	 */
	public final void uninit() {
		LOG.d("uninit");
		if (!isEngineInitialized()) {
			return;
		}
		// All state bits are cleared before the native uninit, so isInit and the guards fail from
		// here on.
		mState = (mState & ~STATE_GAME_STARTED);
		mState = (mState & ~STATE_ENTRYED_ROOM);
		mState = (mState & ~STATE_READIED);
		mState = (mState & ~STATE_LOGINED);
		mState = (mState & ~STATE_LOGINSUCCESS);
		mState = (mState & ~STATE_INITED);
		ko_battle_jni.ko_lobby_uninit();
		// Listeners are dropped, so they must be added again after a new init; token, userID and
		// the room IDs keep their values.
		listeners.clear();
		lobby.setMsgView(null);
		Impko_lobby_t.detachGLThread();
	}
}
