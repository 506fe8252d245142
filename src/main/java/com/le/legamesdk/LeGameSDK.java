/*
 * Keeps one process-wide SDK object that a game creates with init and then drives through login,
 * pay, exit and the pause and resume hooks. Construction reads package info, manifest meta-data
 * and a channel asset, records a launch statistic, then starts a notice request whose completion
 * triggers an update check; either step can open a new-task dialog activity. A successful login
 * stores the account fields and starts coupon and unread-update requests, whose results land in
 * SharedPreferences keyed by account and drive the red-spot flag. After login, resume adds a
 * draggable floating button to the WindowManager. Touch handling, a gesture detector and a delayed
 * runnable share position fields and the isMove and isDragable flags to snap that button to a
 * screen edge and collapse it into an arrow.
 */
package com.le.legamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.le.accountoauth.LeAccountOauthSDK;
import com.le.legamesdk.activity.homepage.LeSDKMainActivity;
import com.le.legamesdk.activity.notice.AutoUpdateActivity;
import com.le.legamesdk.activity.notice.ExitDialogActivity;
import com.le.legamesdk.activity.notice.NoticeDialogActivity;
import com.le.legamesdk.datamodel.AutoUpdateModel;
import com.le.legamesdk.datamodel.CouponNotifyDataModel;
import com.le.legamesdk.datamodel.DetailDataModel;
import com.le.legamesdk.datamodel.MessageNewModel;
import com.le.legamesdk.datamodel.MessageNoticeModel;
import com.le.legamesdk.network.IRequest;
import com.le.legamesdk.network.OnNetworkCompleteListener;
import com.le.legamesdk.network.RequestMaker;
import com.le.legamesdk.utils.StringUtil;
import com.le.legamesdk.utils.ToastUtil;
import com.le.tools.utils.LeDeviceUtil;
import com.le.tools.utils.LeLogUtil;
import com.ralsatro.statistics.LPAgent;
import com.letv.lepaysdk.LetvPayOathSDK;
import com.letv.lepaysdk.smart.LePayInfo;
import com.letv.lepaysdk.utils.ResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK业务类
 * 
 */
public class LeGameSDK {
	/** 用户登录时的accountID字符串 */
	public static final String USER_ID = "USER_ID";
	/** SDK版本号：大版本号 */
	public static final String LE_GAME_SDK_VERSION_NAME = "2.2.1";
	/** SDK版本号：版本码 */
	public static final String LE_GAME_SDK_VERSION_CODE = "222";
	/**
	 * Pay states that pay compares against; only these two record an sdk_pay statistics event, and
	 * only SUCCESS also fetches pay coupons.
	 */
	public static final String LE_PAY_FAILURE = "FAILT";
	public static final String LE_PAY_SUCCESS = "SUCCESS";
	private static LeLogUtil log = LeLogUtil.getInstance("LeGameSDK");
	/**
	 * Set once by init, or directly by setInstance; network callbacks check getInstance for null
	 * before opening dialogs.
	 */
	private static LeGameSDK instance;
	/**
	 * Current host activity, replaced on every pause and resume; window setup, the gesture
	 * detector, asset reads and the red-spot preferences all use it.
	 */
	private Activity activity;
	/**
	 * Activity given to the last pay call; pay-coupon toasts are shown over it.
	 */
	private Activity payActivity;
	private Activity loginActivity;
	private Activity logoutActivity;
	private Activity exitActivity;
	/**
	 * Manifest meta-data keys: APP_ID is read as an int and turned into a string, APP_KEY is read
	 * as a string.
	 */
	private String APP_ID = "lepay_appid";
	private String APP_KEY = "lepay_appkey";
	private String accesstoken = "";
	/**
	 * Empty until login or pay sets it; resume shows the floating button only while it is
	 * non-empty, and the preference keys are prefixed with it.
	 */
	private String account = "";
	private String macString = "";
	private String imeiString = "";
	private String channelno = "";
	private String appid = "";
	private LoginCallback logincb;
	private LayoutInflater inflater;
	private InitCallback initcb;
	private ExitCallback exitcb;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private RelativeLayout mFloatLayout;
	private ImageView mfloatingIv;
	/**
	 * Screen size in pixels, captured by initWindow; half the width decides which edge the button
	 * snaps to.
	 */
	int mScreenWidth;
	int mScreenHight;
	/**
	 * Raw point of the last ACTION_DOWN; ACTION_UP compares it with mStopX and mStopY to tell a
	 * tap from a drag and to find the drag direction.
	 */
	private int mStartX, mStartY;// 悬浮球所在x,y坐标
	private int mStopX, mStopY;
	/**
	 * Last raw touch point; each ACTION_MOVE adds the distance from this point to wmParams and
	 * then moves this point forward.
	 */
	private int mTouchStartX, mTouchStartY;// 屏幕触摸点坐标
	private int mTouchCurrentX, mTouchCurrentY;

	private Context context;
	private String nickname = "";
	private String headicon = "";
	/**
	 * True once a drag or floatRunnable leaves the button away from both edges; a confirmed tap
	 * does nothing while it is set.
	 */
	private boolean isMove = false;
	private GestureDetector mGestureDetector;
	private String appkey = "";
	private String packagename = "";
	/**
	 * Stays 0 if the package lookup in the constructor fails.
	 */
	private int versioncode = 0;
	private String price = "";
	private String billno = "";
	/**
	 * First item of the last non-empty notice list; it is passed to NoticeDialogActivity.
	 */
	private DetailDataModel noticeEntity;
	private DetailDataModel actionEntity;
	/**
	 * When the notice response carries this code, no notice dialog is shown even if an entity
	 * arrived.
	 */
	private String CODE_NO_ACTION_PAGE = "2040";
	private CouponNotifyDataModel loginCouponEntity;
	private CouponNotifyDataModel payCouponEntity;
	/**
	 * Chooses the spotted drawables over the plain ones. updateRedSpots recomputes it from
	 * preferences, and getHasUpdate sets it when the server reports news.
	 */
	private boolean showRedSpots;
	/**
	 * Orientation captured at construction and refreshed in resume; a change makes resume rebuild
	 * the window through initWindow.
	 */
	private int orientation;
	/**
	 * Counts requests made by payCouponRunnable; it is reset to 0 when the loop stops.
	 */
	private int payCouponTryNum = 0;
	private PayCallback paycb;
	/**
	 * True after an oauth result with a non-null map; resume needs it before it builds the window
	 * for the first time.
	 */
	private boolean isLogin;

	private LeAccountOauthSDK accountSDK;

	/**
	 * Runs once, from init. It reads the package name and version code, then the orientation. The
	 * channel comes from the le_channel asset, or from LP_CHANNEL_ID meta-data when the asset
	 * gives an empty string. It then reads the app id and key from meta-data and the device ids,
	 * records the launch and sdk_start statistics, and sends the entry-notice request.
	 */
	private LeGameSDK(Activity act, InitCallback initcb) {
		this.initcb = initcb;
		activity = act;
		// Intents and toasts use the application context so they don't depend on one activity; for
		// that reason each started activity needs FLAG_ACTIVITY_NEW_TASK.
		context = act.getApplicationContext();
		try {
			packagename = context.getPackageName();
			versioncode = context.getPackageManager().getPackageInfo(packagename, 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		orientation = context.getResources().getConfiguration().orientation;
		channelno = getFromAssets("le_channel");
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getInt returns 0 when the key is absent, so in that case appid becomes "0".
			appid = appInfo.metaData.getInt(APP_ID) + "";
			appkey = appInfo.metaData.getString(APP_KEY);
			// The meta-data channel is used only when the asset read produced nothing, for example
			// when the asset is missing.
			if (StringUtil.isEmptyString(channelno)) {
				channelno = "" + appInfo.metaData.getInt("LP_CHANNEL_ID");// LP_CHANNEL_ID
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		macString = LeDeviceUtil.getMacAddress(context);
		imeiString = LeDeviceUtil.getIMEI(context);
		log.i("---LeGameSDK---new---packagename = " + packagename + " versioncode = " + versioncode
				+ " orientation =" + orientation + " appid = " + appid
				+ " macString = " + macString + "imeiString = " + imeiString + " channelno = "
				+ channelno);
		LPAgent.DEBUG = true;
		LPAgent.launchApp(context, LE_GAME_SDK_VERSION_CODE, LE_GAME_SDK_VERSION_NAME);
		Map<String, String> statParams = new HashMap<String, String>();
		statParams.put("sdk_user", account);
		// account is still empty at this point, so sdk_start is recorded with an empty user.
		LPAgent.onEvent(context, "sdk_start", statParams);
		accountSDK = LeAccountOauthSDK.getInstance();

		// Starts the request chain: the notice request runs first, and each of its outcomes then
		// sends the update check.
		getEnterNotice(packagename, appid, versioncode);

		// Reported before any network reply arrives, so success here means construction finished,
		// not that the requests succeeded.
		this.initcb.onSdkInitResult("success", "LeGameSDK init successfully");
	}

	/**
	 * Asks whether this package and version code should update on channel cNo. AutoUpdateActivity
	 * opens only when an instance exists, the entity is present, its upgrade field is the string
	 * "1" and its download URL is non-empty. A failure is only logged.
	 */
	private void getAutoUpdateInfo(final String packgeName, final String cNo,
			final int versionCode) {
		RequestMaker.getInstance()
				.getAutoUpdateInfo(packgeName, String.valueOf(versionCode), cNo)
				.setOnNetworkCompleteListener(new OnNetworkCompleteListener<AutoUpdateModel>() {// getAutoUpdateInfo

							@Override
							public void onNetworkCompleteSuccess(IRequest<AutoUpdateModel> req,
									String resultString) {
								log.i("getAutoUpdateInfo---onNetworkCompleteSuccess---resultString = "
										+ resultString + " code = " + req.getHttpCode());
								AutoUpdateModel autoEntity = req.getResponseObject().getEntity();
								if (LeGameSDK.getInstance() != null && autoEntity != null
										&& "1".equals(autoEntity.getUpgrade())
										&& !TextUtils.isEmpty(autoEntity.getDownloadurl())) {
									Intent intent = new Intent();
									intent.setClass(context, AutoUpdateActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// putExtra accepts only Serializable or Parcelable objects, so
									// AutoUpdateModel must stay one of these for this call to
									// compile.
									intent.putExtra("AUTO_UPDATE_MODEL", autoEntity);
									context.startActivity(intent);
								}
							}

							@Override
							public void onNetworkCompleteFailed(IRequest<AutoUpdateModel> req,
									String resultString) {
								log.i("getAutoUpdateInfo---onNetworkCompleteFailed---resultString = "
										+ resultString + " code = " + req.getHttpCode());
							}
						}).start();
	}

	/**
	 * Fetches the coupons granted at login and shows a middle toast: with exactly one coupon it
	 * shows that coupon's name, with several a generic string, and with none nothing at all.
	 */
	private void getCouponNotifyInfo(final String account) {
		RequestMaker.getInstance()
				.getLoginCouponRequest(account, appid, LE_GAME_SDK_VERSION_NAME, channelno,
						macString, imeiString)
				.setOnNetworkCompleteListener(
						new OnNetworkCompleteListener<CouponNotifyDataModel>() {// getLoginCouponCode

							@Override
							public void onNetworkCompleteSuccess(
									IRequest<CouponNotifyDataModel> req, String resultString) {
								log.i("CouponNotifyModel--onNetworkCompleteSuccess----resultString = "
										+ resultString + " code = " + req.getHttpCode());
								loginCouponEntity = req.getResponseObject().getEntity();
								int couponNum = loginCouponEntity.getCouponlist().size();
								if (1 == couponNum) {
									ToastUtil.showMiddleToast(
											context,
											context.getResources().getString(
													ResourceUtil.getStringResource(context,
															"sdk_login_coupon")),
											loginCouponEntity.getCouponlist().get(0).couponName);
								} else if (couponNum > 1) {
									ToastUtil.showMiddleToast(
											context,
											context.getResources().getString(
													ResourceUtil.getStringResource(context,
															"sdk_login_coupon")),
											context.getResources()
													.getString(
															ResourceUtil.getStringResource(context,
																	"sdk_login_coupon_more")));
								}
							}

							@Override
							public void onNetworkCompleteFailed(
									IRequest<CouponNotifyDataModel> req, String resultString) {
								log.i("CouponNotifyModel--onNetworkCompleteFailed----resultString = "
										+ resultString + " code = " + req.getHttpCode());
							}
						}).start();
	}

	/**
	 * Requests the entry notice with the current account and device UUID; during construction the
	 * account is still empty. On failure it goes straight to the update check. On success the
	 * update check and the notice handling run only while an instance exists.
	 */
	private void getEnterNotice(final String pkgname, final String appId, final int gamevc) {
		RequestMaker.getInstance()
				.getMessageNoticeRequest(pkgname, appId, String.valueOf(gamevc), account,
						LE_GAME_SDK_VERSION_NAME, channelno, macString, imeiString,
						LeDeviceUtil.getDeviceUuid(context))
				.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNoticeModel>() {// getEnterNotice

							@Override
							public void onNetworkCompleteSuccess(IRequest<MessageNoticeModel> req,
									String resultString) {
								if (LeGameSDK.getInstance() != null) {
									getAutoUpdateInfo(pkgname, channelno, gamevc);

									log.i("getEnterNotice---onNetworkCompleteSuccess--resultString = "
											+ resultString + " code = " + req.getHttpCode());
									String responseCode = req.getResponseObject().getCode();
									MessageNoticeModel entity = req.getResponseObject().getEntity();
									if (null != entity && null != entity.getDataList()
											&& entity.getDataList().size() > 0) {
										// Only the first list item is kept; an empty or missing
										// list leaves the earlier noticeEntity as it was.
										noticeEntity = entity.getDataList().get(0);
									}
									// Example: code "2040" with an entity shows nothing, while any
									// other code with an entity opens the notice dialog.
									if (!responseCode.equals(CODE_NO_ACTION_PAGE)
											&& noticeEntity != null) {
										startEnterNoticeActivity(noticeEntity);
									}
								}
							}

							@Override
							public void onNetworkCompleteFailed(IRequest<MessageNoticeModel> req,
									String resultString) {
								log.i("getEnterNotice---onNetworkCompleteFailed--resultString = "
										+ resultString + " code = " + req.getHttpCode());
								getAutoUpdateInfo(pkgname, channelno, gamevc);
							}
						}).start();

	}

	/**
	 * Sends the last timestamp stored for the account so the server can report news since then. On
	 * success it stores the new timestamp and writes the coupon and message flags only when they
	 * equal 1, so this method never clears them. On failure it just recomputes showRedSpots from
	 * the stored flags.
	 */
	private void getHasUpdate(final String account, String appid) {
		final SharedPreferences sp = context.getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
		// Keys use the account field, which login sets to the same value before calling. Example:
		// account "123" gives "123_timeStamp", which is empty on that account's first check.
		String timeStamp = sp.getString(this.account + "_timeStamp", "");
		RequestMaker.getInstance()
				.getMessageNewRequest(account, appid, timeStamp, LE_GAME_SDK_VERSION_NAME,
						channelno, macString, imeiString)
				.setOnNetworkCompleteListener(new OnNetworkCompleteListener<MessageNewModel>() {// getHasUpdate

							@Override
							public void onNetworkCompleteSuccess(IRequest<MessageNewModel> req,
									String resultString) {
								log.i("getHasUpdate---onNetworkCompleteSuccess---resultString = "
										+ resultString + " code = " + req.getHttpCode());
								MessageNewModel messageNewEntity = req.getResponseObject()
										.getEntity();
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(LeGameSDK.this.account + "_timeStamp",
										messageNewEntity.getTimeStamp());
								if (messageNewEntity.getCoupon() == 1) {
									editor.putInt(LeGameSDK.this.account + "_coupon_red",
											messageNewEntity.getCoupon());
								}
								if (messageNewEntity.getMessage() == 1) {
									editor.putInt(LeGameSDK.this.account + "_message_red",
											messageNewEntity.getMessage());
								}
								editor.commit();
								if (messageNewEntity.getCoupon() == 1
										|| messageNewEntity.getMessage() == 1) {
									showRedSpots = true;
								}
							}

							@Override
							public void onNetworkCompleteFailed(IRequest<MessageNewModel> req,
									String resultString) {
								log.i("getHasUpdate---onNetworkCompleteFailed---resultString = "
										+ resultString + " code = " + req.getHttpCode());
								updateRedSpots();
							}
						}).start();
	}

	/**
	 * Returns null until init has run, or after setInstance(null).
	 */
	public static LeGameSDK getInstance() {
		return instance;
	}

	/**
	 * After a successful payment, fetches coupons for the account and toasts the first coupon's
	 * name over payActivity when the list is non-empty.
	 */
	private void getPayCouponNotifyInfo() {
		RequestMaker.getInstance()
				.getPayCouponRequest(account, appid, LE_GAME_SDK_VERSION_NAME, channelno,
						macString, imeiString)
				.setOnNetworkCompleteListener(
						new OnNetworkCompleteListener<CouponNotifyDataModel>() {// getPayCouponCode

							@Override
							public void onNetworkCompleteSuccess(
									IRequest<CouponNotifyDataModel> req, String resultString) {
								log.i("getPayCouponRequest---onNetworkCompleteSuccess---resultString = "
										+ resultString + " code = " + req.getHttpCode());
								payCouponEntity = req.getResponseObject().getEntity();
								if (payCouponEntity.getCouponlist().size() != 0) {
									ToastUtil.showMiddleToast(
											payActivity,
											payActivity.getResources().getString(
													ResourceUtil.getStringResource(payActivity,
															"sdk_pay_coupon")),
											payCouponEntity.getCouponlist().get(0).couponName);
								}
							}

							@Override
							public void onNetworkCompleteFailed(
									IRequest<CouponNotifyDataModel> req, String resultString) {
								log.i("getPayCouponRequest---onNetworkCompleteFailed---resultString = "
										+ resultString + " code = " + req.getHttpCode());
							}
						}).start();
	}

	/**
	 * synchronized so two first calls cannot both construct. Later calls return the existing
	 * object and ignore their arguments, so only the first InitCallback is ever stored.
	 */
	public static synchronized LeGameSDK init(Activity activity, InitCallback initcb) {
		log.i("---init---");
		if (instance == null) {
			instance = new LeGameSDK(activity, initcb);
		}
		return instance;
	}

	// add floating
	private void initFloating() {
		// Needs mFloatLayout already inflated, as initWindow does. It shows the left spotted icon
		// or the plain logo, wires touch and gesture handling, and schedules floatRunnable for 3 s
		// later so that a button resting at an edge collapses.
		mfloatingIv = (ImageButton) mFloatLayout.findViewById(ResourceUtil.getIdResource(context,
				"floating_imageView"));

		if (showRedSpots) {
			mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context,
					"sdk_circle_spots_left"));
		} else {
			mfloatingIv.setBackgroundResource(ResourceUtil
					.getDrawableResource(context, "letv_logo"));
		}
		mGestureDetector = new GestureDetector(activity, new MyOnGestureListener());
		mfloatingIv.setOnTouchListener(new FloatingListener());
		// Removing first keeps a single pending collapse when initWindow runs again, for example
		// after a rotation.
		floatHandler.removeCallbacks(floatRunnable);
		floatHandler.postDelayed(floatRunnable, 3000);
	}

	/**
	 * Builds or repositions the floating window. It reads the screen size, refreshes the red-spot
	 * flag and makes fresh params anchored at the left edge, centred vertically. It adds the
	 * layout on first use and only updates it afterwards. isDragable is reset so the button starts
	 * expanded.
	 */
	private void initWindow() {
		mWindowManager = (WindowManager) activity.getApplication().getSystemService("window");

		DisplayMetrics displayMetrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
		mScreenHight = displayMetrics.heightPixels;
		isDragable = true;
		// Must run before initFloating so the first icon matches the stored flags.
		updateRedSpots();
		wmParams = getParams(wmParams);
		wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		// With LEFT and CENTER_VERTICAL gravity, x and y are offsets from the left edge and the
		// vertical centre, so 0,0 is the left middle.
		wmParams.x = 0;
		wmParams.y = 0;
		inflater = LayoutInflater.from(activity.getApplication());
		if (mFloatLayout == null) {
			mFloatLayout = (RelativeLayout) inflater.inflate(
					ResourceUtil.getLayoutResource(context, "floating_layout"), null);
			// A view can be added to the WindowManager only once; adding it again throws, which is
			// why later calls use updateViewLayout.
			mWindowManager.addView(mFloatLayout, wmParams);
		} else {
			mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		}
		initFloating();
	}

	/**
	 * Replaces the singleton directly. Passing null makes the guarded network callbacks skip their
	 * dialogs and lets init construct a new object.
	 */
	public static void setInstance(LeGameSDK instance) {
		LeGameSDK.instance = instance;
	}

	/**
	 * Opens the notice dialog in a new task with the notice entity and the current account.
	 */
	private void startEnterNoticeActivity(DetailDataModel progressEntity) {
		Intent intent = new Intent();
		intent.setClass(context, NoticeDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("SDK_ENTER_NOTICE", progressEntity);
		intent.putExtra(USER_ID, account);
		context.startActivity(intent);
	}

	/**
	 * Passes the package, app id, game version code, account, channel and device ids to
	 * ExitDialogActivity. The version code travels as an int under the key "sdk_ganmevc", so the
	 * receiver must read exactly that key.
	 */
	private void startExitDialogActivity(String pkgname, String appId, int gamevc) {
		Intent intent = new Intent();
		intent.setClass(context, ExitDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sdk_packagename", pkgname);
		intent.putExtra("sdk_appid", appId);
		intent.putExtra("sdk_ganmevc", gamevc);
		intent.putExtra(USER_ID, account);
		intent.putExtra("sdk_versionname", LE_GAME_SDK_VERSION_NAME);
		intent.putExtra("sdk_channelid", channelno);
		intent.putExtra("sdk_mac", macString);
		intent.putExtra("sdk_imei", imeiString);
		context.startActivity(intent);
	}

	// 启动 SDK自己的activity
	private void startUserCenterActivity() {
		// Offline, it only shows a network-error toast. Otherwise it opens LeSDKMainActivity with
		// the profile, account, device and token values that are stored at that moment.
		if (!LeDeviceUtil.isNetworkConnected(context)) {
			ToastUtil.showTopToast(context, context.getResources().getString(
					ResourceUtil.getStringResource(context, "sdk_net_error")));
		} else {
			Intent intent = new Intent();
			intent.setClass(context, LeSDKMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sdk_nickname", nickname);
			intent.putExtra("sdk_headicon", headicon);
			intent.putExtra("sdk_account", account);
			intent.putExtra("sdk_appid", appid);
			intent.putExtra("sdk_versionname", LE_GAME_SDK_VERSION_NAME);
			intent.putExtra("sdk_channelid", channelno);
			intent.putExtra("sdk_mac", macString);
			intent.putExtra("sdk_imei", imeiString);
			intent.putExtra("sdk_accesstoken", accesstoken);
			log.i("UserCenterActivity---fucking---nickname = " + nickname + " headicon = "
					+ headicon + " account = " + account + " appid = " + appid + " sdkvn = "
					+ LE_GAME_SDK_VERSION_NAME + " channelno = " + channelno + " mac = "
					+ macString + " imei = " + imeiString);
			context.startActivity(intent);
		}
	}

	/**
	 * Stores the callback where the exit dialog can fetch it through getExitCallback, then opens
	 * the dialog; act is not used.
	 */
	public void exit(Activity act, ExitCallback excb) {
		log.i("---exit---");
		exitcb = excb;
		startExitDialogActivity(packagename, appid, versioncode);
	}

	public ExitCallback getExitCallback() {
		return exitcb;
	}

	/**
	 * Reads a text asset and joins its lines with no separator; for example, lines "12" and "34"
	 * give "1234". On any failure it returns what was read so far, which is "" if nothing was
	 * read. It reads through the activity field, so that field must be set first.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(activity.getResources()
					.getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public InitCallback getInitCallBack() {
		return initcb;
	}

	/**
	 * The argument is ignored and a new object is returned, so callers must assign the result. The
	 * window uses the toast type with RGBA pixels, never takes focus, lets touches outside it
	 * reach the windows below, and wraps its content.
	 */
	public LayoutParams getParams(LayoutParams params) {
		params = new LayoutParams();
		params.type = LayoutParams.TYPE_TOAST;
		params.format = PixelFormat.RGBA_8888;
		// 设置图片格式，效果为背景透明
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		return params;
	}

	/**
	 * 帐号登录
	 * 
	 * @param act
	 * @param logincb
	 * @param isChangeAccount
	 *            是否为切换帐号
	 */
	public void login(Activity act, LoginCallback logincb, boolean isChangeAccount) {
		// Offline, it only shows a toast and the callback is never called. Otherwise it stores the
		// callback and starts oauth with appid, appkey and the user_basic_show scope. A later
		// login call replaces the stored callback, and the floating button's tap does exactly
		// that.
		log.i("---login---isChangeAccount = " + isChangeAccount);
		loginActivity = act;
		if (!LeDeviceUtil.isNetworkConnected(loginActivity)) {
			ToastUtil.showTopToast(loginActivity, loginActivity.getResources().getString(
					ResourceUtil.getStringResource(loginActivity, "sdk_net_error")));
		} else {
			this.logincb = logincb;
			accountSDK.StartLoginOauthAccount(loginActivity, appid, appkey, "user_basic_show",
					new LeAccountOauthSDK.LeAccountOauthCallback() {

						@Override
						public void onOauthResult(HashMap<String, Object> map) {
							// The caller hears the raw map before the SDK copies any fields, and
							// hears null on failure.
							LeGameSDK.this.logincb.onLoginResult(map);
							isLogin = (map != null);
							if (map == null) {// 登录失败
								ToastUtil.showTopToast(loginActivity, loginActivity
										.getResources().getString(
												ResourceUtil.getStringResource(loginActivity,
														"login_error_quit")));
							} else {
								// Compared with the previous login's nickname before the lines
								// below overwrite it. The welcome toast shows on first login or
								// when the nickname changed; a stored nickname requires the map to
								// carry one too.
								String newNickname = (String) map.get("nickname");
								log.i("onOauthResult---newNickname = " + newNickname + " nickname = "
										+ nickname);
								// 登录成功
								if (StringUtil.isEmptyString(nickname)
										|| !newNickname.equals(nickname)) {
									ToastUtil.showTopToast(
											loginActivity,
											loginActivity.getResources().getString(
													ResourceUtil.getStringResource(loginActivity,
															"sdk_welcome_login"))
													+ newNickname);
								}

								// Fields come from fixed map keys. This handler uses the 200*200
								// head-icon key, while the floating button's login callback uses
								// the 300*300 key; this handler runs after that callback, so its
								// values remain.
								accesstoken = (String) map.get("access_token");
								account = (String) map.get("letv_uid");
								nickname = (String) map.get("nickname");
								headicon = (String) map.get("file_200*200");
								log.i("onOauthResult---account = " + account + " nickname = "
										+ nickname + " headicon = " + headicon);
								Map<String, String> statParams = new HashMap<String, String>();
								statParams.put("sdk_user", account);
								// Coupon and update requests run only for a non-empty uid; either
								// way an sdk_login event is recorded with status success or
								// failed.
								if (StringUtil.isNotNull(account)) {
									// 获取登录优惠券通知
									getCouponNotifyInfo(account);
									getHasUpdate(account, appid);
									statParams.put("sdk_status", "success");
									LPAgent.onEvent(context, "sdk_login", statParams);
								} else {
									statParams.put("sdk_status", "failed");
									LPAgent.onEvent(context, "sdk_login", statParams);
								}
							}
						}

						@Override
						public void onOauthBackClick() {
							// The user left the login screen. Only onLoginQuit fires; isLogin and
							// the stored fields keep their previous values.
							log.i("onOauthBackClick---");
							// 中途退出登录界面
							LeGameSDK.this.logincb.onLoginQuit();
						}

						@Override
						public void onLeEcoPhoneAccountChanged(int arg0, boolean arg1) {
							// Only logged; this notice changes no SDK state.
							log.i("onLeEcoPhoneAccountChanged---arg0 = " + arg0 + " arg1 = "
									+ arg1);
						}
					}, isChangeAccount);
		}
	}

	public void logout(Activity act) {
	}

	/**
	 * Makes act current and hides the floating layout if it is showing. The view stays attached to
	 * the window, so resume can show it again.
	 */
	public void pause(Activity act) {
		log.i("---pause---");
		activity = act;

		if (mFloatLayout != null && mFloatLayout.isShown()) {
			mFloatLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 支付
	 * 
	 * @param act
	 * @param paycb
	 */
	public void pay(Activity act, LePayInfo letvPayInfo, PayCallback paycb) {
		// The pay info's user id replaces account, which later coupon and red-spot lookups use.
		// The order number and price are kept for statistics, the SDK version code is stamped into
		// the order, and then the pay flow starts.
		payActivity = act;
		account = letvPayInfo.getLetv_user_id();
		billno = letvPayInfo.getCooperator_order_no();
		price = letvPayInfo.getPrice();
		this.paycb = paycb;
		log.i("---pay---account = " + account + " billno = " + billno + " price = " + price);
		letvPayInfo.setOrder_sdk_version(LE_GAME_SDK_VERSION_CODE);
		LetvPayOathSDK.StartPayOath(payActivity, letvPayInfo, new LetvPayOathSDK.LePayCallback() {

			@Override
			public void LePayResult(String state, String msg) {
				// The game callback runs first with the raw state. NONETWORK also toasts msg. Only
				// SUCCESS and FAILT are recorded, and states other than these three reach the game
				// only.
				LeGameSDK.this.paycb.onPayResult(state, msg);
				log.i("LePayResult-----status = " + state + " message = " + msg);
				if (state.equals("NONETWORK")) {
					ToastUtil.showTopToast(payActivity, msg);
				}
				Map<String, String> statParams = new HashMap<String, String>();
				statParams.put("sdk_user", account);
				statParams.put("sdk_billno", billno);
				statParams.put("sdk_price", price);
				if (state.equals(LE_PAY_SUCCESS)) {
					// 获取支付优惠券通知
					getPayCouponNotifyInfo();
					statParams.put("sdk_status", LE_PAY_SUCCESS);
					LPAgent.onEvent(context, "sdk_pay", statParams);
				} else if (state.equals(LE_PAY_FAILURE)) {
					statParams.put("sdk_status", LE_PAY_FAILURE);
					LPAgent.onEvent(context, "sdk_pay", statParams);
				}
			}
		});
	}

	/**
	 * Makes act current, refreshes showRedSpots, and does nothing more while account is empty.
	 * With an account, the window is built on the first resume after login and rebuilt when the
	 * orientation has changed. Otherwise missing pieces are created and the icon is restored for
	 * the expanded or collapsed state. Finally a layout hidden by pause is shown again.
	 */
	public void resume(Activity act) {
		log.i("---resume---");
		activity = act;

		updateRedSpots();
		if (!StringUtil.isEmptyString(account)) {
			// mWindowManager stays null until initWindow runs, so this branch runs only when the
			// button is shown for the first time.
			if (mWindowManager == null && isLogin) {
				initWindow();
			}
			// 变换了方向
			if (orientation != activity.getResources().getConfiguration().orientation) {
				orientation = activity.getResources().getConfiguration().orientation;
				// 重新布局
				initWindow();
			} else {
				// These guards cover a window that was never built. A layout inflated here is not
				// added to any window, and the updateViewLayout below is skipped while
				// mWindowManager is null.
				if (wmParams == null) {
					wmParams = getParams(wmParams);
				}
				if (mFloatLayout == null) {
					if (inflater == null) {
						inflater = LayoutInflater.from(act.getApplication());
					}
					mFloatLayout = (RelativeLayout) inflater.inflate(
							ResourceUtil.getLayoutResource(context, "floating_layout"), null);
				}
				if (mfloatingIv == null) {
					mfloatingIv = (ImageButton) mFloatLayout.findViewById(ResourceUtil
							.getIdResource(context, "floating_imageView"));
				}
				// Expanded: snap to the half where the last touch ended. For example, width 1080
				// and a last touch at x 600 give x = 1080 on the right edge. The collapse is then
				// scheduled for 2 s later.
				if (isDragable) {
					if (mTouchCurrentX >= mScreenWidth / 2) {
						mStopX = mStartX = mTouchStartX = mTouchCurrentX = wmParams.x = mScreenWidth;
						if (showRedSpots) {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "sdk_circle_spots_right"));
						} else {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "letv_logo"));
						}
					} else {
						mStopX = mStartX = mTouchStartX = mTouchCurrentX = wmParams.x = 0;
						if (showRedSpots) {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "sdk_circle_spots_left"));
						} else {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "letv_logo"));
						}
					}
					if (mWindowManager != null) {
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					}
					floatHandler.removeCallbacks(floatRunnable);
					floatHandler.postDelayed(floatRunnable, 2000);
				} else {
					// Collapsed: the right arrow needs both an on-screen x beyond one button width
					// and a last touch in the right half; in every other case the left arrow is
					// shown.
					int[] viewLocation = new int[2];
					mfloatingIv.getLocationOnScreen(viewLocation);
					if (viewLocation[0] > mfloatingIv.getWidth()
							&& mTouchCurrentX >= mScreenWidth / 2) {
						if (viewLocation[0] >= mScreenWidth - mfloatingIv.getWidth()
								|| mTouchCurrentX >= mScreenWidth / 2) {
							if (showRedSpots) {
								mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
										context, "sdk_arrow_spots_right"));
							} else {
								mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
										context, "sdk_arrow_right"));
							}
						}
					} else if (showRedSpots) {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
								context, "sdk_arrow_spots_left"));
					} else {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
								context, "sdk_arrow_left"));
					}
				}
			}
			if (mFloatLayout != null && !mFloatLayout.isShown()) {
				mFloatLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Turns showRedSpots on when either per-account flag in the letvsdk preferences equals 1;
	 * missing keys count as 0. For example, account "42" with 42_coupon_red = 1 turns it on. Only
	 * the flag changes here; drawables follow on the next icon update.
	 */
	public void updateRedSpots() {
		SharedPreferences sp = activity.getSharedPreferences("letvsdk", Context.MODE_PRIVATE);
		int hasCoupon = sp.getInt(account + "_coupon_red", 0);
		int hasMsg = sp.getInt(account + "_message_red", 0);
		if (hasCoupon == 1 || hasMsg == 1) {
			showRedSpots = true;
		} else {
			showRedSpots = false;
		}
	}

	/**
	 * True while the button is expanded and draggable, false while it is collapsed into an edge
	 * arrow. Moves still change wmParams while false, but the window is not updated.
	 */
	private boolean isDragable = true;

	/**
	 * Turns a confirmed single tap into an action. On an expanded button that isn't marked moved,
	 * it opens the user centre when a nickname and head icon are known, and otherwise logs in
	 * first. On a collapsed button it expands in place and schedules the next collapse for 2 s
	 * later.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			if (isMove || isDragable) {
				if (!isMove) {
					if (StringUtil.isNotNull(nickname) && StringUtil.isNotNull(headicon)) {
						startUserCenterActivity();
					} else {
						// This callback becomes logincb, so the game's own login callback does not
						// hear about this login; the oauth handler in login overwrites these
						// fields right after it returns.
						login(activity, new LoginCallback() {

							@Override
							public void onLoginResult(HashMap<String, Object> result) {
								if (result == null) {
									return;
								}
								account = (String) result.get("letv_uid");
								nickname = (String) result.get("nickname");
								headicon = (String) result.get("file_300*300");
								startUserCenterActivity();
							}

							@Override
							public void onLoginQuit() {
							}
						}, false);
					}
				}
			} else {
				isDragable = true;
				int[] viewLocation = new int[2];
				mfloatingIv.getLocationOnScreen(viewLocation);

				// Picks the left or right icon by whether the on-screen x lies within one button
				// width of the left edge.
				if (viewLocation[0] < mfloatingIv.getWidth()) {
					if (showRedSpots) {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
								context, "sdk_circle_spots_left"));
					} else {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
								context, "letv_logo"));
					}
				} else {
					if (showRedSpots) {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
								context, "sdk_circle_spots_right"));
					} else {
						mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
								context, "letv_logo"));
					}
				}
				floatHandler.removeCallbacks(floatRunnable);
				floatHandler.postDelayed(floatRunnable, 2000);
			}
			return super.onSingleTapConfirmed(e);
		}

	}

	Handler payCouponHandler = new Handler();
	/**
	 * Retry loop for pay coupons on payCouponHandler. It stops and resets once a non-empty list
	 * has arrived or after three tries; otherwise it sends a request and reposts itself 3 s later.
	 * With no coupons, runs 1 to 3 each send a request and run 4 resets the state.
	 */
	Runnable payCouponRunnable = new Runnable() {

		@Override
		public void run() {
			// && binds tighter than ||, so this reads: (entity present and list non-empty) or at
			// least three tries.
			if (payCouponEntity != null && payCouponEntity.getCouponlist().size() != 0
					|| payCouponTryNum >= 3) {
				payCouponHandler.removeCallbacks(payCouponRunnable);
				payCouponTryNum = 0;
				payCouponEntity = null;
			} else {
				payCouponTryNum++;
				RequestMaker
						.getInstance()
						.getPayCouponRequest(account, appid, LE_GAME_SDK_VERSION_NAME,
								channelno, macString, imeiString)
						.setOnNetworkCompleteListener(
								new OnNetworkCompleteListener<CouponNotifyDataModel>() {// getPayCouponCode

									@Override
									public void onNetworkCompleteSuccess(
											IRequest<CouponNotifyDataModel> req,
											String resultString) {
										log.i("getPayCouponRequest---onNetworkCompleteSuccess---resultString = "
												+ resultString + " code = " + req.getHttpCode());
										payCouponEntity = req.getResponseObject().getEntity();
										if (payCouponEntity.getCouponlist().size() != 0) {
											ToastUtil.showMiddleToast(
													payActivity,
													payActivity.getResources().getString(
															ResourceUtil.getStringResource(
																	payActivity,
																	"sdk_pay_coupon")),
													payCouponEntity.getCouponlist().get(0).couponName);
										}
									}

									@Override
									public void onNetworkCompleteFailed(
											IRequest<CouponNotifyDataModel> req,
											String resultString) {
										log.i("getPayCouponRequest---onNetworkCompleteFailed---resultString = "
												+ resultString + " code =" + req.getHttpCode());
									}
								}).start();
				payCouponHandler.removeCallbacks(payCouponRunnable);
				payCouponHandler.postDelayed(payCouponRunnable, 3000);
			}
		}
	};
	/**
	 * A Handler created this way is bound to the looper of the thread that constructs the SDK, so
	 * both runnables run on that thread.
	 */
	Handler floatHandler = new Handler();
	/**
	 * Delayed collapse check. When the on-screen x lies within one button width of either edge,
	 * the button collapses into that side's arrow and both flags clear; anywhere else it is marked
	 * moved but stays expandable. For example, with width 1080 and a 100 px button, x <= 100 gives
	 * the left arrow and x >= 980 the right arrow.
	 */
	Runnable floatRunnable = new Runnable() {

		@Override
		public void run() {
			int[] viewLocation = new int[2];
			mfloatingIv.getLocationOnScreen(viewLocation);
			if (viewLocation[0] <= mfloatingIv.getWidth()) {
				isMove = false;
				isDragable = false;
				if (showRedSpots) {
					mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context,
							"sdk_arrow_spots_left"));
				} else {
					mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context,
							"sdk_arrow_left"));
				}
			} else if (viewLocation[0] >= mScreenWidth - mfloatingIv.getWidth()) {
				isMove = false;
				isDragable = false;
				if (showRedSpots) {
					mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context,
							"sdk_arrow_spots_right"));
				} else {
					mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(context,
							"sdk_arrow_right"));
				}
			} else {
				isMove = true;
				isDragable = true;
			}
		}
	};

	/**
	 * Drags the window and classifies the release. DOWN records the start point, MOVE shifts the
	 * window by the distance since the last point, and UP snaps, collapses or expands by state,
	 * position and direction. Every event then goes to the gesture detector, whose result is
	 * returned, so taps reach MyOnGestureListener.
	 */
	private class FloatingListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isMove = false;
				mTouchStartX = (int) event.getRawX();
				mTouchStartY = (int) event.getRawY();
				mStartX = mTouchStartX;
				mStartY = mTouchStartY;
				break;
			case MotionEvent.ACTION_MOVE:
				mStopX = mTouchCurrentX = (int) event.getRawX();
				mStopY = mTouchCurrentY = (int) event.getRawY();
				wmParams.x += mTouchCurrentX - mTouchStartX;
				wmParams.y += mTouchCurrentY - mTouchStartY;

				if (isDragable) {
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				}

				mTouchStartX = mTouchCurrentX;
				mTouchStartY = mTouchCurrentY;
				break;
			case MotionEvent.ACTION_UP:
				int[] viewLocation = new int[2];
				mfloatingIv.getLocationOnScreen(viewLocation);
				// 判断当前悬浮球所在位置

				mStopX = mTouchCurrentX = (int) event.getRawX();
				mStopY = mTouchCurrentY = (int) event.getRawY();
				if (isDragable) {// isDragable时，可以直接隐藏
					if (viewLocation[0] < mfloatingIv.getWidth() && mStopX < mStartX) {// 路过左隐界，继续向左滑动
						isMove = false;
						isDragable = false;
						mStopX = mStartX = mTouchStartX = mTouchCurrentX = wmParams.x = 0;
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						if (showRedSpots) {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "sdk_arrow_spots_left"));
						} else {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "sdk_arrow_left"));
						}
					} else if (viewLocation[0] >= mScreenWidth - mfloatingIv.getWidth()
							&& mStopX > mStartX) {// 路过右隐界，继续向右滑动
						isMove = false;
						isDragable = false;
						mStopX = mStartX = mTouchStartX = mTouchCurrentX = wmParams.x = mScreenWidth;
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						if (showRedSpots) {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "sdk_arrow_spots_right"));
						} else {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "sdk_arrow_right"));
						}
					} else if (Math.abs(mStopX - mStartX) <= 0
							&& Math.abs(mStopY - mStartY) <= 0) {
						// 未发生移动，视为点击，交由手势处理
					} else {
						// Any other drag snaps to the edge of the half where it was released; for
						// example, width 1080 and release at x 500 go to x 0. The icon changes
						// here only when red spots are on, and the collapse is scheduled for 2 s
						// later.
						isMove = true;
						if (mTouchCurrentX >= mScreenWidth / 2) {
							mStopX = mStartX = mTouchStartX = mTouchCurrentX = wmParams.x = mScreenWidth;
							if (showRedSpots) {
								mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
										context, "sdk_circle_spots_right"));
							}
						} else {
							mStopX = mStartX = mTouchStartX = mTouchCurrentX = wmParams.x = 0;
							if (showRedSpots) {
								mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
										context, "sdk_circle_spots_left"));
							}
						}
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						floatHandler.removeCallbacks(floatRunnable);
						floatHandler.postDelayed(floatRunnable, 2000);
					}
				} else {
					if (viewLocation[0] < mfloatingIv.getWidth() && mStopX > mStartX) {// 隐藏状态下向右滑动，取消隐藏
						isDragable = true;
						mStopX = mStartX = mTouchStartX = mTouchCurrentX = wmParams.x = 0;
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						if (showRedSpots) {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "sdk_circle_spots_left"));
						} else {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "letv_logo"));
						}
						floatHandler.removeCallbacks(floatRunnable);
						floatHandler.postDelayed(floatRunnable, 2000);
					}
					// Checked after the left case. That case sets mStartX and mStopX to 0, which
					// makes this condition false, so one release expands the button at most once.
					if (viewLocation[0] >= mScreenWidth - mfloatingIv.getWidth()
							&& mStopX < mStartX) {// 隐藏状态下向左滑动，取消隐藏
						isDragable = true;
						mStopX = mStartX = mTouchStartX = mTouchCurrentX = wmParams.x = mScreenWidth;
						mWindowManager.updateViewLayout(mFloatLayout, wmParams);
						if (showRedSpots) {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "sdk_circle_spots_right"));
						} else {
							mfloatingIv.setBackgroundResource(ResourceUtil.getDrawableResource(
									context, "letv_logo"));
						}
						floatHandler.removeCallbacks(floatRunnable);
						floatHandler.postDelayed(floatRunnable, 2000);
					}
				}
				break;
			default:
				break;
			}
			return mGestureDetector.onTouchEvent(event);
		}
	}

	/**
	 * 初始化回调
	 * 
	 */
	public static interface InitCallback {

		/**
		 * 初始化结果回调
		 * 
		 * @param code
		 * @param data
		 */
		public void onSdkInitResult(String code, String data);

		public void onExitApplication();
	}

	/**
	 * 退出回调
	 */
	public static interface ExitCallback {

		/**
		 * Outcomes of the exit dialog; this class only stores the callback for getExitCallback.
		 */
		public void onSdkExitConfirmed();

		public void onSdkExitCanceled();
	}

	/**
	 * 登录回调
	 */
	public static interface LoginCallback {

		/**
		 * Receives the raw oauth map, or null when login failed. The SDK reads letv_uid, nickname,
		 * access_token and the head-icon keys from it.
		 */
		public void onLoginResult(HashMap<String, Object> result);

		public void onLoginQuit();
	}

	/**
	 * 支付回调
	 */
	public static interface PayCallback {

		/**
		 * code is the pay state string, for example LE_PAY_SUCCESS or LE_PAY_FAILURE, passed
		 * through unchanged.
		 */
		public void onPayResult(String code, String msg);
	}
}
