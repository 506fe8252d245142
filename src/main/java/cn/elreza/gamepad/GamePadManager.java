/*
 * Tracks gamepad input devices, gives each usable one a Player keyed by device id, converts raw
 * key and axis events into standard key codes through per-device KeyMapping tables, and routes the
 * results by the current mode (game, system or mapping). Devices are reported by
 * InputDeviceWatcher or JellyBeanDeviceListener, and onInputDeviceAdded stores a GamePad record in
 * GamePads for each usable one. The first event from such a device then reaches
 * setInputDeviceAlive, which creates the Player in playerDeviceIdMap and notifies the registered
 * OnPlayerListeners. Mappings are looked up first in SharedPreferences, then in a bundled
 * encrypted list, then through a network request, and unknown supported gamepads fall back to a
 * default table. config must run before getInstance(Context) builds the singleton for its settings
 * to reach the constructor, and the static native callback entry points need that singleton to
 * exist already.
 */
package cn.elreza.gamepad;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cn.elreza.gamepad.preset.DefaultMappings;
import cn.elreza.gamepad.bean.Mapping;
import cn.elreza.gamepad.bean.MappingBean;
import cn.elreza.gamepad.bean.Player;
import cn.elreza.gamepad.stat.GamepadStatistics;
import cn.elreza.gamepad.stat.StatsRecorder;
import cn.elreza.gamepad.filter.IKeyEventFilter;
import cn.elreza.gamepad.filter.KeyEventHolder;
import cn.elreza.gamepad.filter.EnterBackKeyInputFilter;
import cn.elreza.gamepad.filter.StartKeyFilter;
import cn.elreza.gamepad.mapping.HttpPoster;
import cn.elreza.gamepad.mapping.HttpPoster.ResponseCallback;
import cn.elreza.gamepad.mapping.Joystick2DpadEvent;
import cn.elreza.gamepad.device.InputDeviceFetcher;
import cn.elreza.gamepad.device.InputDeviceListener;
import cn.elreza.gamepad.input.InputDeviceManager;
import cn.elreza.gamepad.sign.SignCrypto;
import cn.elreza.gamepad.sign.SignUtils;
import cn.elreza.gamepad.utils.BuildVersion;
import cn.elreza.gamepad.utils.DeviceUtils;
import cn.elreza.gamepad.utils.GamePadLog;
import cn.elreza.gamepad.utils.InputDeviceUtils;
import cn.elreza.gamepad.utils.PlayerUtil;
import cn.elreza.gamepad.utils.PreferencesUtil;
import cn.elreza.gamepad.utils.ResourceReader;
import cn.elreza.gamepad.utils.SensorVersionUtil;
import cn.elreza.gamepad.virtual.IOnVGPRequestDataListenerAidl;
import cn.elreza.gamepad.virtual.VirtualGamePadManger;
import cn.elreza.gamepad.vo.GamePad;
import cn.elreza.ko.net.ServerConfigsManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

/**
 * 监听GamepadAdded/Removed的事件
 * 计算GamPad对应的Player的ID值
 * 将KeyEvent映射成标准键值
 * 将MotionEvent turn into KeyEvent
 * 接收上层注册的GamepadAdded、Removed的通知
 */
public class GamePadManager {

    private static final String TAG = "GamePadManager";

    /**
     * Read when the class loads and read again in config(), so a change to ConfigBuilder.debug
     * made after config() is not seen here.
     */
    private static boolean DEBUG = ConfigBuilder.debug;

    /**
     * 标识伪造事件的scanCode
     */
    public static final int SCANCODE_FAKE = 9527;

    public static final int SCANCODE_MONTION2KEYEVENT = 9529;

    /**
     * Source value marking a virtual gamepad event: setInputDeviceAlive returns true for it
     * without looking up a device, and dispatchKeyEvent first offers it to
     * dispatchVirtualKeyEvent.
     */
    public static final int SOURCE_VIRTUAL = 9528;
    
    /**
     * Checked in dispatchKeyEvent only for events with an unknown keycode or a zero scanCode and
     * device id -1; outside system mode those are handed to dispatchKeyForTCL and consumed.
     */
    public static final int SOURCE_FROM_TCLT2 = 9999;
    
    /**
     * 标识无效（已被消费）的KeyEvent
     */
    public static final KeyEvent UNVAILE_KEYEVENT = new KeyEvent(-1, KeyEvent.ACTION_DOWN);

    public static final int PROVIDER_ANDROID = 0;
    public static final int PROVIDER_ALIBABA = 1;

    /**
     * Values of the static system field. getInstance(Context) picks the second one when
     * SensorVersionUtil reports a non-empty sensor SDK version, getKeyEventValueConverter uses it
     * to filter bundled tables by their os field, and saveMapping sends it as the os.
     */
    public static final int SYSTEM_ANDROID = 1;
    public static final int SYSTEM_ALIBABA = 2;

    /**
     * 标识无效（已被消费）的MotionEvent
     */
    @SuppressLint("Recycle")
    public static final MotionEvent UNVAILE_MOTIONEVENT = MotionEvent.obtain(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    /**
     * 在游戏界面的模式
     */
    public static final int EVENT_MODE_GAME = 0;

    /**
     * 在系统界面的模式
     */
    public static final int EVENT_MODE_SYSTEM = 1;

    /**
     * 在键盘映射的模式
     */
    public static final int EVENT_MODE_MAPPING = 2;

    /**
     * Remembers only the last KeyEvent seen by dispatchKeyEvent; it is static, so duplicate
     * detection is shared by every instance.
     */
    private static final KeyEventHolder mDoubleKeyInputFilter = new KeyEventHolder();

    private static final EnterBackKeyInputFilter mEnterBackKeyInputFilter = new EnterBackKeyInputFilter();

    private static final StartKeyFilter mStartKeyFilter = new StartKeyFilter();

    /**
     * Player handed to listeners by dispatchKeyForTCL, because those events have device id -1 and
     * no registered Player; the constructor gives it an empty GamePad.
     */
    private static final Player FAKE_PLAYER = new Player();

    /**
     * Created lazily by getInstance(Context) and returned by getInstance().
     */
    private static GamePadManager mInstance;

    /**
     * 当前配置
     */
    private static ConfigBuilder mConfigBuilder = new ConfigBuilder();

    /**
     * 是否开启模拟游戏手柄支持
     * 默认关闭
     */
    private static boolean isSurptVGP;

    /**
     * Set by getInstance(Context) before the constructor runs, so the constructor and every later
     * mapping lookup see the same system type.
     */
    private static int system = SYSTEM_ANDROID;

    /**
     * Guards config(): only the first non-null ConfigBuilder is accepted, until destory() resets
     * this flag.
     */
    private static boolean hasConfig = false;

    public GamePadManager(Context context, int system) {
        this.context = context;
        FAKE_PLAYER.setGamePad(new GamePad());
        try {
            // A failed signature check surfaces as IllegalAccessException, which is only printed;
            // construction carries on regardless.
            SignUtils.verifySign(this.context, mConfigBuilder.getKeyKOAppKey());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Loaded before initInputManager, because initInputManager at once resolves mappings for
        // every device already connected, and those lookups search this list.
        initKeyMappingTables(this.context);

        // VirtualGamePadManger is started only when config() enabled virtual gamepad support
        // before this constructor ran.
        if (isSurptVGP) {
            VirtualGamePadManger.getInstacnce(context.getApplicationContext());
        }
        // Created before initInputManager so that onInputDeviceAdded and getKeyEventValueConverter
        // can already log device additions and mapping sources for devices reported during
        // start-up.
        mStatisticsGamePad = new GamepadStatistics(context);
        mStatisticsGamePad.logActive("", "", String.valueOf(system), "0");
        if (mStatisticsGamePad != null) {
            mStatisticsGamePad.logSdkActive("", "", String.valueOf(system), "0");
            mStatisticsGamePad.upload();
        }

        mInputDeviceUtils = new InputDeviceUtils();
        // InputDeviceWatcher resolves device ids to InputDevice objects through this fetcher,
        // which asks InputDevice.getDevice.
        inputManger = new InputDeviceFetcher() {
            @Override
            public final InputDevice getInputDevice(int id) {
                return InputDevice.getDevice(id);
            }
        };
        initInputManager(context);
    }

    /**
     * Picks a device listener by API level. On Jelly Bean and newer it registers an
     * InputDeviceWatcher with the system InputManager. Below Honeycomb MR1 it uses a listener that
     * ignores everything. In between it adds a JellyBeanDeviceListener to the InputDeviceManager
     * singleton's listener list under that manager's lock. On the Jelly Bean path every device
     * already connected is reported as added first, so gamepads present at start-up get GamePad
     * records without waiting for a system callback.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initInputManager(Context checkingContext) {
        if (BuildVersion.isJellyBeanOrNewer()) {
            InputManager im = (InputManager) checkingContext.getSystemService(Context.INPUT_SERVICE);
            baseGamePadDeviceListener = new InputDeviceWatcher(checkingContext);
            // Each id is resolved and passed to onDeviceAdded; onInputDeviceAdded ignores null
            // devices and anything isUtilizableGamepad rejects.
            for (int i = 0; i < im.getInputDeviceIds().length; i++) {
                baseGamePadDeviceListener.onDeviceAdded(im.getInputDevice(im.getInputDeviceIds()[i]));
            }
            // A null handler means the callbacks run on the calling thread's looper.
            im.registerInputDeviceListener((InputDeviceWatcher) baseGamePadDeviceListener, null);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                baseGamePadDeviceListener = new InputDeviceListener() {

                    @Override
                    public void onDeviceAdded(InputDevice pDevice) {
                    }

                    @Override
                    public void onDeviceRemoved(InputDevice pDevice) {
                    }

                };
            } else {
                baseGamePadDeviceListener = new JellyBeanDeviceListener(checkingContext);
                // mLowJellyBeanInputManager is non-null only on this path; the dispatch methods
                // and destory() test it to decide whether to use it.
                mLowJellyBeanInputManager = InputDeviceManager.Holder.INSTANCE;
                if (baseGamePadDeviceListener != null) {
                    // Taken under the manager's own lock, which destory() also takes when it
                    // removes this listener.
                    synchronized (mLowJellyBeanInputManager.lock) {
                        mLowJellyBeanInputManager.listeners.add(baseGamePadDeviceListener);
                    }
                }
            }
        }
    }

    /**
     * 初始化获取默认手柄对应的按键值
     */
    private ArrayList<MappingBean> mTVHandKeyValueList = new ArrayList<MappingBean>();
    /**
     * Context passed to getInstance(Context); used for preferences, the input service and the
     * virtual gamepad manager.
     */
    private Context context;

    /**
     * Reads /config.dat from the classpath, decrypts it with SignCrypto's default key and parses
     * it as a JSON list of MappingBean. Any exception, or a parse that yields null, leaves the
     * empty list in place, so getKeyEventValueConverter then falls through to the network request
     * and the default table.
     */
    private void initKeyMappingTables(Context context) {
        try {
            String tables = SignCrypto.decryptDesWithDefaultKey(ResourceReader.readResourceAsString("/config.dat"));
            ArrayList<MappingBean> list = new Gson().fromJson(tables, new TypeToken<ArrayList<MappingBean>>() {
            }.getType());
            if (list != null) {
                mTVHandKeyValueList = list;
            } else if (DEBUG) {
                GamePadLog.logWithTag(TAG, "initKeyMappingTables fail");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Variant that passes translated key events straight to the given Window.Callback rather than
     * through dispatchKeyEvent. An event whose device is null, or whose axes were turned into key
     * events, is consumed. In game mode every remaining motion event is consumed too, whether or
     * not a listener received it, and in the other modes the original event is returned for normal
     * delivery.
     */
    public final MotionEvent dispatchGenericMotionEvent(MotionEvent ev, Window.Callback callback) {
        InputDevice device = ev.getDevice();
        MotionEvent motionEvent = ev;
        if (device == null) {
            GamePadLog.logWithTag(TAG, "ev.getDevice() is null");
            motionEvent = UNVAILE_MOTIONEVENT;
        } else {
            // Registers a Player for this device on its first event if it is a usable gamepad; the
            // boolean result is not needed here.
            setInputDeviceAlive(ev);
            if (null != mLowJellyBeanInputManager) {
                mLowJellyBeanInputManager.setPollInterval();
            }
            // When mInputDeviceUtils produces KeyEvents from the axis values they are dispatched
            // as key presses, and the motion event itself is marked consumed.
            ArrayList<KeyEvent> keyEvents = mInputDeviceUtils.translateAxisToKeyEvents(ev);
            if (keyEvents.size() > 0) {
                for (KeyEvent keyEvent : keyEvents) {
                    callback.dispatchKeyEvent(keyEvent);
                }
                motionEvent = UNVAILE_MOTIONEVENT;
            } else if (mode == EVENT_MODE_GAME) {
                // Listeners only receive the motion event when the device already has a Player;
                // the inner mode test repeats the outer one.
                if (playerDeviceIdMap.get(device.getId()) != null && (mode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty())) {
                    for (OnPlayerListener oPL : mOnPlayerListenerList) {
                        oPL.onPlayerMotionEvent(playerDeviceIdMap.get(device.getId()), ev);
                    }
                    motionEvent = UNVAILE_MOTIONEVENT;
                } else {
                    motionEvent = UNVAILE_MOTIONEVENT;
                }
            }
        }
        return motionEvent;
    }


    /**
     * Same flow as the two-argument variant, except that translated key events go back through
     * dispatchKeyEvent, so they get duplicate filtering, key mapping and mode routing; what
     * dispatchKeyEvent returns for them is dropped.
     */
    public final MotionEvent dispatchGenericMotionEvent(MotionEvent ev) {
        if (DEBUG) {
            GamePadLog.printVerbose("dispatchGenericMotionEvent start");
        }
        InputDevice device = ev.getDevice();
        MotionEvent motionEvent = ev;
        if (device == null) {
            GamePadLog.logWithTag(TAG, "ev.getDevice() is null");
            motionEvent = UNVAILE_MOTIONEVENT;
        } else {
            setInputDeviceAlive(ev);
            if (null != mLowJellyBeanInputManager) {
                mLowJellyBeanInputManager.setPollInterval();
            }
            ArrayList<KeyEvent> keyEvents = mInputDeviceUtils.translateAxisToKeyEvents(ev);
            if (keyEvents.size() > 0) {
                for (KeyEvent keyEvent : keyEvents) {
                    dispatchKeyEvent(keyEvent);
                }
                motionEvent = UNVAILE_MOTIONEVENT;
                // Returns early, so the mode branch below never sees motion events whose axes were
                // already turned into key events.
                return motionEvent;
            }
            if (mode == EVENT_MODE_GAME) {
                if (playerDeviceIdMap.get(device.getId()) != null && (mode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty())) {
                    for (OnPlayerListener oPL : mOnPlayerListenerList) {
                        oPL.onPlayerMotionEvent(playerDeviceIdMap.get(device.getId()), ev);
                    }
                    motionEvent = UNVAILE_MOTIONEVENT;
                } else {
                    motionEvent = UNVAILE_MOTIONEVENT;
                }
            } else if (DEBUG) {
                // Outside game mode the original event is returned so the caller can hand it on.
                GamePadLog.printError("dispatchGenericMotionEvent,re delivery to system");
            }
        }
        return motionEvent;
    }

    /**
     * Returns the event unchanged; no processing happens before the IME here.
     */
    public final KeyEvent dispatchKeyEventPreIme(KeyEvent event) {
        return event;
    }

    /**
     * 处理虚拟手柄事件，返回null表示未被处理，继续按普通手柄事件处理
     */
    private KeyEvent dispatchVirtualKeyEvent(KeyEvent keyEvent) {

        if (DEBUG) {
            GamePadLog.printError("dispatchVirtualKeyEvent :" + keyEvent);
        }
        // May be null when the virtual device was never added as a Player; in game mode listeners
        // still receive that null Player.
        Player player = playerDeviceIdMap.get(keyEvent.getDeviceId());
        //按钮映射
        if (mode == EVENT_MODE_MAPPING) {
            if (DEBUG) {
                GamePadLog.printError("dispatchVirtualKeyEvent KeyEvent mapping<<<<");
            }
            // Mapping mode returns the raw event untouched, with no table conversion.
            return keyEvent;
        }

        //分支判断，系统模式下，不映射
        //进入事件处理模式处理事件
        if (mode == EVENT_MODE_SYSTEM) {
            if (DEBUG) {
                GamePadLog.printError("dispatchVirtualKeyEvent EVENT_MODE_SYSTEM");
            }
            // A null result from the filter swallows the event as UNVAILE_KEYEVENT instead of
            // passing it to the system.
            KeyEvent newEvent = (KeyEvent) EnterBackKeyInputFilter.convert(keyEvent);
            if (null == newEvent) {
                return UNVAILE_KEYEVENT;
            } else {
                if (DEBUG) {
                    GamePadLog.printError("dispatchVirtualKeyEvent KeyEvent has be Converter to an DpadCenter/Back");
                }
                return newEvent;
            }
        } else if (mode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty()) {
            //进入游戏模式之后，如果有游戏手柄的事件消费对象，则分发给游戏手柄
            for (OnPlayerListener oPL : mOnPlayerListenerList) {
                oPL.onPlayerKeyEvent(player, keyEvent);
            }
            if (DEBUG) {
                GamePadLog.logWithTag(TAG, "dispatchVirtualKeyEvent KeyEvent has terminate ,beacause be Converter to an onKeyEvent");
            }
            //事件终止调度
            return UNVAILE_KEYEVENT;
        }
        // Reached in game mode with no listeners, or in a mode value other than the three
        // constants; null tells dispatchKeyEvent to go on down the normal gamepad path.
        return null;
    }

    /**
     * 处理KeyEvent，做到一下几点<br>
     * 　　1.过滤伪造的事件(scanCode)<br>
     * 　　2.验重事件<br>
     * 　　3.过滤非法事件<br>
     * 　　4.分发按键事件(系统模式、游戏模式、映射模式)<br>
     * 　　5.In System Mode ,Convert the keyevent to return or startKeyEvent<br>
     * 　　6.In Game Mode,use gameMapping to  consume the keyevent<br>
     * 　　7.In Map Mode,just mapping the keyevent<br>
     *
     * @param keyEvent 按键事件
     * @return 交还系统的事件，已被消费时为UNVAILE_KEYEVENT
     */
    public final KeyEvent dispatchKeyEvent(KeyEvent keyEvent) {
        if (DEBUG) {
            GamePadLog.printVerbose("dispatchKeyEvent start");
        }

        //1.伪造的事件
        if (keyEvent.getScanCode() == SCANCODE_FAKE) {
            if (DEBUG) {
                GamePadLog.logWithTag(TAG, "dispatchKeyEvent event SCanCode_FAKE");
            }
            // Events carrying the marker scan code are always consumed, so they reach neither the
            // system nor any listener.
            return UNVAILE_KEYEVENT;
        }

        //2.是否重复事件判断：eventTime、scanCode、deviceId都与上一事件相同则视为重复
        KeyEventHolder doubleKeyInputFilter = mDoubleKeyInputFilter;
        // Only one previous event is remembered, so a duplicate is caught only when it directly
        // follows its twin. For example, the same event delivered twice in a row with eventTime
        // 1000, scanCode 304 and device 5 is consumed the second time, but the sequence A, B, A
        // lets the second A through because B replaced A in the holder.
        KeyEvent lastEvent = doubleKeyInputFilter.event;
        KeyEvent uniqueEvent;
        if (lastEvent != null && lastEvent.getEventTime() == keyEvent.getEventTime()
                && lastEvent.getScanCode() == keyEvent.getScanCode()
                && lastEvent.getDeviceId() == keyEvent.getDeviceId()) {
            // The holder is updated in both branches, so the next comparison always uses the
            // latest event.
            doubleKeyInputFilter.event = keyEvent;
            uniqueEvent = null;
        } else {
            doubleKeyInputFilter.event = keyEvent;
            uniqueEvent = keyEvent;
        }
        if (null == uniqueEvent) {
            return UNVAILE_KEYEVENT;
        } else {
            keyEvent = uniqueEvent;
        }

        //3.过滤非法事件
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN || keyEvent.getScanCode() == 0) {
            if (DEBUG) {
                GamePadLog.logWithTag(TAG, "dispatchKeyEvent event keycode||ScanCode is unknow");
            }
            // Events with no device (id -1) from the SOURCE_FROM_TCLT2 source become listener
            // callbacks outside system mode. Every other event with an unknown keycode or a zero
            // scanCode goes back to the system unchanged, in any mode.
            if (keyEvent.getDeviceId() == -1 && mode != EVENT_MODE_SYSTEM && SOURCE_FROM_TCLT2 == keyEvent.getSource()) {
                dispatchKeyForTCL(keyEvent);
                return UNVAILE_KEYEVENT;
            }
            return keyEvent;
        }

        // Goes on when this event registered a new device, when it is a virtual event, or when its
        // device still resolves. An event whose device has vanished and which registered nothing
        // is consumed at the end. setInputDeviceAlive returns false for devices already
        // registered, which is why getDevice() is checked as well.
        if (setInputDeviceAlive(keyEvent) || keyEvent.getDevice() != null) {

            // Looked up after setInputDeviceAlive, so a Player created by this very event is
            // found.
            Player player = playerDeviceIdMap.get(keyEvent.getDeviceId());

            // 虚拟手柄事件的处理，规则如下:
            //   System 模式下： 不映射，转换keyevent为 KEYCODE_BACK/KEYCODE_DPAD_CENTER
            //   Mapping模式下： 不映射，keyevnet原样返回
            //   Game  模式下： 有事件消费对象时交给其处理，否则按普通手柄事件处理
            if (keyEvent.getSource() == SOURCE_VIRTUAL) {
                // A non-null result ends handling. Null means game mode without listeners, and the
                // event then carries on as an ordinary gamepad event below.
                KeyEvent virtualEvent = dispatchVirtualKeyEvent(keyEvent);
                if (virtualEvent != null) {
                    return virtualEvent;
                }
            }

            //4.分发按键事件
            if (player != null) {

                if (DEBUG) {
                    GamePadLog.printError("dispatchKeyEvent KeyEvent:" + keyEvent);
                }
                //按钮映射模式：原样返回
                if (mode == EVENT_MODE_MAPPING) {
                    if (DEBUG) {
                        GamePadLog.printError("dispatchKeyEvent KeyEvent mapping<<<<");
                    }
                } else {
                    // keyMapInfo is null when no stored, bundled or default table was found; the
                    // event then goes on unconverted.
                    KeyMapping keyMapInfo = player.getGamePad().keyMapInfo;
                    if (keyMapInfo != null) {
                        // if is EVENT_MODE_SYSTEM and the events source is KEYBOARD, do not convert the keyevent
                        if (mode != EVENT_MODE_SYSTEM || null == player.gamePad || !player.gamePad.isKeyBoard) {
                            keyEvent = (KeyEvent) keyMapInfo.convertEvent(keyEvent);
                        }
                        if (keyEvent == null) {
                            return UNVAILE_KEYEVENT;
                        }
                    }

                    //进入系统模式之后，开始事件分发给系统
                    if (mode == EVENT_MODE_SYSTEM) {
                        if (DEBUG) {
                            GamePadLog.printError("dispatchKeyEvent EVENT_MODE_SYSTEM");
                        }
                        // The mapped event goes through EnterBackKeyInputFilter, and that result
                        // through StartKeyFilter; a null final result is consumed.
                        KeyEvent newEvent = (KeyEvent) StartKeyFilter.convert((KeyEvent) EnterBackKeyInputFilter.convert(keyEvent));
                        if (null == newEvent) {
                            return UNVAILE_KEYEVENT;
                        } else {
                            if (DEBUG) {
                                GamePadLog.printError("dispatchKeyEvent KeyEvent has be Converter to an DpadCenter/Back");
                            }
                            return newEvent;
                        }
                    } else {
                        //进入游戏模式之后处理事件
                        if (mode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty()) {
                            //如果有游戏手柄的事件消费对象，则分发给游戏手柄
                            for (OnPlayerListener oPL : mOnPlayerListenerList) {
                                oPL.onPlayerKeyEvent(player, keyEvent);
                            }
                            // Listener return values are ignored. Every path into this else branch
                            // ends consumed, including game mode with no listeners registered.
                            if (DEBUG) {
                                GamePadLog.printError("dispatchKeyEvent KeyEvent has terminate ,beacause be Converter to an onKeyEvent");
                            }
                        }
                        //事件终止调度
                        return UNVAILE_KEYEVENT;
                    }
                }
            } else {
                // Devices with no Player, such as ones isUtilizableGamepad rejected, fall through
                // and are returned to the system.
                if (DEBUG) {
                    GamePadLog.printVerbose("dispatchKeyEvent event is not gamepad,re delivery to system");
                }
            }
            // Mapping mode and devices without a Player both return the event as it was received.
            return keyEvent;
        }
        // The device no longer resolves and no Player was created, so the event is consumed.
        return UNVAILE_KEYEVENT;
    }

    /**
     * Acts only in game mode with listeners registered. ENTER becomes KEYCODE_BUTTON_A and BACK
     * becomes KEYCODE_BUTTON_B, each keeping every other field of the original, and each listener
     * receives the result with FAKE_PLAYER. Other key codes produce nothing, and dispatchKeyEvent
     * consumes the original either way.
     */
    private void dispatchKeyForTCL(KeyEvent keyEvent) {
        if (mode == EVENT_MODE_GAME && !mOnPlayerListenerList.isEmpty()) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                KeyEvent newEvent = new KeyEvent(keyEvent.getDownTime(), keyEvent.getEventTime(), keyEvent.getAction(), KeyEvent.KEYCODE_BUTTON_A, keyEvent.getRepeatCount(),
                        keyEvent.getMetaState(), keyEvent.getDeviceId(), keyEvent.getScanCode(), keyEvent.getFlags(), keyEvent.getSource());
                // send KeyEvent KeyEvent.KEYCODE_BUTTON_A
                for (OnPlayerListener oPL : mOnPlayerListenerList) {
                    oPL.onPlayerKeyEvent(FAKE_PLAYER, newEvent);
                }
            }
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // send KeyEvent KeyEvent.KEYCODE_BUTTON_B
                KeyEvent newEvent = new KeyEvent(keyEvent.getDownTime(), keyEvent.getEventTime(), keyEvent.getAction(), KeyEvent.KEYCODE_BUTTON_B, keyEvent.getRepeatCount(),
                        keyEvent.getMetaState(), keyEvent.getDeviceId(), keyEvent.getScanCode(), keyEvent.getFlags(), keyEvent.getSource());
                for (OnPlayerListener oPL : mOnPlayerListenerList) {
                    oPL.onPlayerKeyEvent(FAKE_PLAYER, newEvent);
                }
            }
        }
    }

    /**
     * Forwards the proxy only when virtual gamepad support was configured; otherwise only a debug
     * log is written.
     */
    public void setVGPGameRequestDataProxy(IOnVGPRequestDataListenerAidl pProxy) {
        if (isSurptVGP) {
            VirtualGamePadManger.getInstacnce(context).setVGPGameRequestDataProxy(pProxy);
        } else {
            if (DEBUG) {
                GamePadLog.logWithTag(TAG, "Must congfig VGP surropt before setVGPGameRequestDataProxy ");
            }
        }
    }

    /**
     * Accepts the first non-null builder and ignores later calls until destory() clears hasConfig.
     * For the signing key and the virtual gamepad flag to affect construction, this must run
     * before the singleton is built; DEBUG and isSurptVGP are refreshed here as well.
     */
    public static void config(ConfigBuilder configBuilder) {
        if (hasConfig) {
            if (DEBUG) GamePadLog.logWithTag(TAG, "one conifg only before desotry");
        } else if (null == configBuilder) {
            if (DEBUG) GamePadLog.logWithTag(TAG, "configBuilder is null");
        } else {
            mConfigBuilder = configBuilder;
            DEBUG = ConfigBuilder.debug;
            isSurptVGP = mConfigBuilder.isSurroptVGP();
            hasConfig = true;
        }
    }

    /**
     * Calls OnPlayerExit on each listener in registration order.
     */
    private void notifiPlayerRemove(Player p) {
        for (int i = 0; i < mOnPlayerListenerList.size(); i++) {
            (mOnPlayerListenerList.get(i)).OnPlayerExit(p);
        }
    }

    /**
     * Undoes initInputManager according to the listener type it created. It stops the virtual
     * gamepad manager when the current builder enables it, clears hasConfig so that config()
     * accepts a new builder, and drops every OnPlayerListener. Player and GamePad records are left
     * as they are.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void destory() {

        // Only the Jelly Bean path created an InputDeviceWatcher, so only it is unregistered from
        // the system InputManager; the no-op listener from the oldest path needs no removal.
        if (baseGamePadDeviceListener instanceof InputDeviceWatcher) {
            InputManager im = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            im.unregisterInputDeviceListener((InputDeviceWatcher) baseGamePadDeviceListener);
        } else if (mLowJellyBeanInputManager != null && baseGamePadDeviceListener != null) {
            synchronized (mLowJellyBeanInputManager.lock) {
                mLowJellyBeanInputManager.listeners.remove(baseGamePadDeviceListener);
            }
        }
        if (null != mConfigBuilder) {
            if (mConfigBuilder.isSurroptVGP()) {
                VirtualGamePadManger.getInstacnce(context).stop();
            }
        }
        hasConfig = false;
        mOnPlayerListenerList.clear();
    }

    /**
     * Scratch map reused by callbackDispatchMontion; it is cleared and refilled on each call, so
     * it holds only that call's four axes.
     */
    private static SparseArray<Float> mAxisValues;

    /**
     * Created lazily by the first callbackDispatchMontion call and shared by every later one.
     */
    private static Joystick2DpadEvent mJoystick2DpadEvent;

    /**
     * Set once on the shared Joystick2DpadEvent; it forwards each KeyEvent that object produces to
     * native code through NativeOnPlayerKeyEvent.
     */
    private static Joystick2DpadEvent.DpadKeyEventListener mOnDpadKeyListener;
    
    /**
     * Entry point that receives motion data as plain values. It places axisX, axisY, HAT_X and
     * HAT_Y into mAxisValues and hands them to Joystick2DpadEvent together with the Player id for
     * deviceId, which is 0 when the device is unknown. Any dpad key events produced reach native
     * code through mOnDpadKeyListener, and the method always returns KEYCODE_UNKNOWN.
     */
    public static int callbackDispatchMontion(int buttonCode, int deviceId, int action, long eventTime, long downTime
            , float axisZ, float axisRZ, float pressureLeftTrigger, float pressureRightTrigger, float buttonLeftTrigger, float buttonRightTrigger
            , float axisX, float axisY, float HAT_X, float HAT_Y) {
        if (mAxisValues == null) {
            mAxisValues = new SparseArray<Float>();
        }

        if (mJoystick2DpadEvent == null) {
            mJoystick2DpadEvent = new Joystick2DpadEvent();
        }

        if (mOnDpadKeyListener == null) {
            mOnDpadKeyListener = new Joystick2DpadEvent.DpadKeyEventListener() {
                @Override
                public final void onKeyEvent(int playerID, KeyEvent keyEvent) {
                    NativeOnPlayerKeyEvent(playerID, keyEvent.getAction(), keyEvent.getKeyCode(), keyEvent.getDeviceId(), keyEvent.getEventTime(), keyEvent.getDownTime());
                }
            };
            mJoystick2DpadEvent.setOnDpadKeyListener(mOnDpadKeyListener);
        }
        mAxisValues.clear();
        mAxisValues.put(MotionEvent.AXIS_X, axisX);
        mAxisValues.put(MotionEvent.AXIS_Y, axisY);
        mAxisValues.put(MotionEvent.AXIS_HAT_X, HAT_X);
        mAxisValues.put(MotionEvent.AXIS_HAT_Y, HAT_Y);
        // getPlayerID goes through getInstance(), which throws NullPointerException if the
        // singleton has not been created yet.
        mJoystick2DpadEvent.handleMotionEvent(getPlayerID(deviceId), mAxisValues);

        return KeyEvent.KEYCODE_UNKNOWN;
    }

    /**
     * Builds a KeyEvent from fields supplied by native code, registers a Player for its device if
     * needed, maps it through the device's KeyMapping and reports the result to
     * NativeOnPlayerKeyEvent. It returns -1 when the device cannot be resolved or the mapping
     * drops the key, and otherwise the key code, converted when a table exists. Unlike
     * dispatchKeyEvent, it applies no mode, duplicate or scanCode filtering.
     */
    public static int callbackDispatchEvent(int action, int buttonCode, int repeatCount, long downTime, long eventTime
            , int scanCode, int source, int deviceId, int reserved, long reservedTime) {

        // Meta state and flags are fixed at 0, and the source is set on the next line because this
        // KeyEvent constructor takes no source.
        KeyEvent event = new KeyEvent(downTime, eventTime, action, buttonCode, repeatCount, 0, deviceId, scanCode, 0);
        event.setSource(source);

        // setInputDeviceAlive returns false both for an unusable device and for one already
        // registered, so getDevice() tells a device that is gone (return -1) from the normal case.
        if (!getInstance().setInputDeviceAlive(event)) {

            if (event.getDevice() == null) {
                return -1;
            }
        }

        if (getInstance().mLowJellyBeanInputManager != null) {
            getInstance().mLowJellyBeanInputManager.setPollInterval();
        }
        Player player = getInstance().playerDeviceIdMap.get(event.getDeviceId());
        // Devices without a Player are still reported to native code, with player id -1 and the
        // raw key code.
        if (player == null) {
            NativeOnPlayerKeyEvent(-1, event.getAction(), event.getKeyCode(), event.getDeviceId(), event.getEventTime(), event.getDownTime());
            return event.getKeyCode();
        }
        KeyMapping keyMapInfo = player.getGamePad().keyMapInfo;
        if (keyMapInfo != null) {
            KeyEvent convertedEvent = (KeyEvent) keyMapInfo.convertEvent(event);
            if (convertedEvent == null) {
                // When the table drops the key, native code still receives the raw event under the
                // Player's id, but the caller gets -1.
                NativeOnPlayerKeyEvent(player.id, event.getAction(), event.getKeyCode(), event.getDeviceId(), event.getEventTime(), event.getDownTime());
                return -1;
            }
            System.out.println("converter event:" + convertedEvent.getKeyCode());
            event = convertedEvent;
            NativeOnPlayerKeyEvent(player.id, convertedEvent.getAction(), convertedEvent.getKeyCode(), convertedEvent.getDeviceId(), convertedEvent.getEventTime(), convertedEvent.getDownTime());
            return convertedEvent.getKeyCode();
        }

        NativeOnPlayerKeyEvent(player.id, event.getAction(), event.getKeyCode(), event.getDeviceId(), event.getEventTime(), event.getDownTime());
        return event.getKeyCode();
    }

    /***
     * native call to set Player Enter
     *
     * @param playerId
     * @return
     */
    public static native boolean NativeOnPlayerEnter(int playerId);

    /***
     * native call to set Player Exit
     *
     * @param playerId
     * @return
     */
    public static native boolean NativeOnPlayerExit(int playerId);

    /***
     * native call to set keyEevnt
     *
     * @param playerId
     * @return
     */
    public static native boolean NativeOnPlayerKeyEvent(int playerId, int action, int keyCode, int deviceId, long eventTime, long downTime);

    /***
     * native call to set MotionEvent
     *
     * @param playerId
     * @return
     */
    public static native boolean NativeOnPlayerMotionEvent(int playerId, int action, int keyCode, int deviceId, long eventTime, long downTime, float xAxie, float yAxie, float preSureLeftTrigger, float preSureRightTrigger, float buttonLeftTrigger, float buttonRightTrigger);

    /**
     * Creates the singleton if needed and registers a listener that reports Player arrivals and
     * departures to native code by id; its key and motion callbacks return false and forward
     * nothing.
     */
    public static void initNativeGamdPadManager(Application application) {
        GamePadManager.getInstance(application).registOnPlayerListener(new OnPlayerListener() {

            @Override
            public final void OnPlayerExit(Player player) {
                if (player != null) {
                    NativeOnPlayerExit(player.id);
                }
            }

            @Override
            public final void OnPlayerEnter(Player player) {
                if (player != null) {
                    NativeOnPlayerEnter(player.id);
                }
            }

            @Override
            public final boolean onPlayerKeyEvent(Player player, KeyEvent keyEvent) {
                return false;
            }

            @Override
            public final boolean onPlayerMotionEvent(Player player, MotionEvent motionEvent) {
                return false;
            }
        });
    }

    /**
     * Never creates the instance; code that may run before the singleton exists must call
     * getInstance(Context).
     */
    public static GamePadManager getInstance() {
        if (mInstance == null) {
            throw new NullPointerException("mInstance is null,must getInstance(Context context) at first");
        } else {
            return mInstance;
        }
    }


    /**
     * Lazily builds the singleton. The system type is decided once, before construction, from
     * whether SensorVersionUtil reports a sensor SDK version, and later calls ignore their
     * context.
     */
    public static GamePadManager getInstance(Context context) {
        if (mInstance == null) {
            if (TextUtils.isEmpty(SensorVersionUtil.getSensorSdkVersion()))
                system = SYSTEM_ANDROID;
            else system = SYSTEM_ALIBABA;
            mInstance = new GamePadManager(context, system);
        }
        return mInstance;
    }

    /**
     * Returns 0 for an unknown device, whereas the instance method getPlayerId returns -1.
     */
    public static int getPlayerID(int deviceId) {
        Player player = getInstance().getPlayer(deviceId);
        return player == null ? 0 : player.id;
    }

    public static boolean isDEBUG() {
        return DEBUG;
    }

    /**
     * Device id to Player for devices that have sent input or were added as virtual players.
     * Entries are added by addPlayer and addVirtualPlayer and removed by setInputDeviceDead.
     */
    private SparseArray<Player> playerDeviceIdMap = new SparseArray<Player>();
    /**
     * Device id to GamePad for each usable device a listener reported, whether or not it has a
     * Player yet; addPlayer requires an entry here.
     */
    private SparseArray<GamePad> GamePads = new SparseArray<GamePad>();

    /**
     * Used as an ordered list: iteration follows registration order, and duplicates are kept.
     */
    private Stack<OnPlayerListener> mOnPlayerListenerList = new Stack<OnPlayerListener>();
    private Stack<GamePadMarker> mOnGamePadListenerList = new Stack<GamePadMarker>();

    private StatsRecorder mStatisticsGamePad;

    private InputDeviceUtils mInputDeviceUtils;

    private InputDeviceManager mLowJellyBeanInputManager;

    /**
     * One of the EVENT_MODE_ values; starts in game mode and changes only through setMode.
     */
    private int mode = GamePadManager.EVENT_MODE_GAME;

    /**
     * Package-visible; InputDeviceWatcher resolves device ids through it.
     */
    InputDeviceFetcher inputManger;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Whichever listener initInputManager chose; destory() checks its type to decide how to
     * unregister it.
     */
    InputDeviceListener baseGamePadDeviceListener;

    /**
     * Recomputes the KeyMapping of every current Player's GamePad, so that a mapping stored in
     * preferences after the Player appeared takes effect. No InputDevice is passed, so the
     * default-table fallback in getKeyEventValueConverter cannot apply, and a pad with no stored
     * or bundled table gets a null mapping here; only a successful network reply sets one for it.
     */
    public synchronized void refreshGamePadKeyEventValueConverterofCurrentPlayer() {
        Player[] ps = getCurrentPlayerList();
        for (Player p : ps) {
            if (DEBUG)
                GamePadLog.printVerbose("refreshGamePadKeyEventValueConverterofCurrentPlayer:" + p.getGamePad().label);
            KeyMapping keyMapInfo = getKeyEventValueConverter(p.getGamePad(), null);
            p.getGamePad().keyMapInfo = keyMapInfo;
        }
    }

    /**
     * Resolves a mapping in this order: a string saved under the descriptor in SharedPreferences,
     * then the first bundled MappingBean with the same descriptor, then the default table if the
     * device is a supported gamepad. A network request is sent whenever the first two miss, and a
     * successful reply overwrites gamePad.keyMapInfo and saves the mapping, so the server's table
     * replaces a default returned here. An empty descriptor returns null at once, with no request.
     */
    public KeyMapping getKeyEventValueConverter(GamePad gamePad, InputDevice device) {

        KeyMapping keyMapInfo = null;
        String name = gamePad.name;
        String descriptor = gamePad.descriptor;
        if (DEBUG) {
            GamePadLog.printVerbose("getKeyEventValueConverter descriptor :" + descriptor);
            GamePadLog.printVerbose("getKeyEventValueConverter name :" + name);
        }

        if (TextUtils.isEmpty(descriptor)) {
            return keyMapInfo;

        } else {
            String keyValueConverterStr;
            SharedPreferences sp = PreferencesUtil.getPreferences(context);
            if (sp != null) {
                keyValueConverterStr = sp.getString(descriptor, "");
            } else {
                keyValueConverterStr = "";
            }
            if (TextUtils.isEmpty(keyValueConverterStr)) {

                // Under SYSTEM_ANDROID every descriptor match is accepted. Under the other system
                // type only entries whose os prints as 2 match, so an entry with os 1 is skipped
                // and the search continues.
                for (MappingBean m : mTVHandKeyValueList) {
                    //按descriptor匹配手柄
                    if (descriptor.equals(m.getDescriptor())) {
                        //过滤掉不同系统类型的配置表
                        if ((system != SYSTEM_ALIBABA) || (system + "").equals(String.valueOf(m.getOs()))) {
                            // The bundled entry also renames the GamePad: label and brandName take
                            // the nickname, and name takes the entry's name.
                            gamePad.label = m.getNickName();
                            gamePad.name = m.getName();
                            gamePad.brandName = m.getNickName();
                            ArrayList<Mapping> mappingsList = m.getMapping();
                            // Copies each raw-to-KO code pair into new Mapping objects, so the
                            // KeyMapping shares no entries with the bundled list.
                            final ArrayList<Mapping> finalMappings = new ArrayList<Mapping>();
                            for (int i = 0; i < mappingsList.size(); i++) {
                                finalMappings.add(new Mapping(mappingsList.get(i).getRawCode(), mappingsList.get(i).getKoCode()));
                            }
                            keyMapInfo = new KeyMapping(finalMappings);
                            if (DEBUG) {
                                GamePadLog.printVerbose("getKeyEventValueConverter from Table :" + keyValueConverterStr);
                            }
                            if (mStatisticsGamePad != null) {
                                mStatisticsGamePad.logMapLocT(gamePad.name, gamePad.descriptor,
                                        String.valueOf(gamePad.productId), String.valueOf(gamePad.vendorId));
                            }
                            return keyMapInfo;
                        }
                    }
                }
                if (DEBUG) {
                    GamePadLog.printVerbose("getKeyEventValueConverter from Net :" + keyValueConverterStr);
                }
                // On success the reply is URL-decoded, decrypted and parsed as one MappingBean.
                // Its mapping becomes gamePad.keyMapInfo and is saved under the descriptor the
                // server returned, so the next lookup with that descriptor is served from
                // preferences. Any exception is routed to onFailure, which only logs.
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public final void onSuccess(String response) {
                        try {
                            if (TextUtils.isEmpty(response)) {
                                this.onFailure("return null");
                            } else {
                                String data = URLDecoder.decode(response, "UTF-8");
                                String keyValueConverterStr = SignCrypto.decryptDesWithDefaultKey(data);
                                if (DEBUG) {
                                    GamePadLog.printError("getKeyEventValueConverter from Net Success:" + keyValueConverterStr);
                                }
                                if (!TextUtils.isEmpty(keyValueConverterStr)) {
                                    Gson gson = new Gson();
                                    MappingBean m = gson.fromJson(keyValueConverterStr, new TypeToken<MappingBean>() {
                                    }.getType());
                                    ArrayList<Mapping> mappings = m.getMapping();
                                    KeyMapping kM = new KeyMapping(mappings);
                                    kM.descriptor = m.getDescriptor();
                                    kM.name = m.getName();
                                    kM.os = m.getOs();
                                    gamePad.keyMapInfo = kM;

                                    gamePad.brandName = m.getName();
                                    gamePad.name = m.getName();
                                    gamePad.label = m.getName();
                                    if (DEBUG) {
                                        GamePadLog.printError("getKeyEventValueConverter from KeyEventValueConverter :" + kM.toString());
                                    }
                                    String mappingString = kM.toString();
                                    if (!TextUtils.isEmpty(mappingString)) {
                                        PreferencesUtil.saveString(context, kM.descriptor, mappingString);
                                        if (DEBUG) {
                                            GamePadLog.printVerbose("saveMapping :" + mappingString);
                                        }
                                        if (mStatisticsGamePad != null) {
                                            mStatisticsGamePad.logMapNet(gamePad.name, gamePad.descriptor,
                                                    String.valueOf(gamePad.productId), String.valueOf(gamePad.vendorId));
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public final void onFailure(String e) {

                        if (DEBUG) {
                            GamePadLog.logWithTag(TAG, "getKeyEventValueConverter from Net onFail:" + e);
                        }
                    }
                };
                // The request body carries the pad's descriptor and name, this device's system
                // name and os type (1, or 2 when a sensor SDK version is present), encrypted by
                // SignCrypto and URL-encoded.
                MappingBean mb = new MappingBean();
                mb.setDescriptor(descriptor);
                mb.setName(name);
                mb.setNickName(name);

                mb.setDeviceSystemName(DeviceUtils.getDeviceSystemName());
                mb.setOs(TextUtils.isEmpty(SensorVersionUtil.getSensorSdkVersion()) ? 1 : 2);
                try {
                    HttpPoster.post(callback, ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().openServer, "http://open.gamepad.example/gpMappingCollector"), "opt=get&data=" + URLEncoder.encode(SignCrypto.encryptDes(new Gson().toJson(mb)), "UTF-8"));
                } catch (Exception e) {
                    // A failure while building or sending the request goes to the same onFailure
                    // as a bad reply, so it is only logged.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }

                //未知手柄时使用通用映射表
                if (device != null && InputDeviceUtils.isSupportedGamepad(device)) {
                    DefaultMappings mDefaultMappings = new DefaultMappings();
                    final Gson googlegson = new Gson();
                    final java.lang.reflect.Type myType = new DefaultMappings.MappingListType(mDefaultMappings).getType();
                    final ArrayList<Mapping> gMappings = googlegson.fromJson(DefaultMappings.defaultMapping, myType);
                    keyMapInfo = new KeyMapping(gMappings);
                    // Saved under the descriptor computed from the live device, so later lookups
                    // with that descriptor take the preferences branch.
                    keyMapInfo.descriptor = InputDeviceUtils.getDeviceDescriptor(device);
                    keyMapInfo.name = device.getName();
                    keyMapInfo.os = 1;
                    if (DEBUG) {
                        GamePadLog.printError("getKeyEventValueConverter from GeneralKeyBoradKeyValueConverter :" + keyMapInfo.toString());
                    }
                    String mappingString = keyMapInfo.toString();
                    if (!TextUtils.isEmpty(mappingString)) {
                        PreferencesUtil.saveString(context, keyMapInfo.descriptor, mappingString);
                    }
                    return keyMapInfo;
                }
                return null;
            } else {
                // A non-empty stored string is parsed by KeyMapping directly, and neither the
                // bundled list nor the network is consulted.
                keyMapInfo = new KeyMapping(keyValueConverterStr);
                if (DEBUG) {
                    GamePadLog.printVerbose("getKeyEventValueConverter from SP :" + keyValueConverterStr);
                }
                if (mStatisticsGamePad != null) {
                    mStatisticsGamePad.logMapLocSP(gamePad.name, gamePad.descriptor,
                            String.valueOf(gamePad.productId), String.valueOf(gamePad.vendorId));
                }
            }
        }
        return keyMapInfo;
    }

    /**
     * Checks a user-entered mapping, applies it to the live Player for deviceId if one exists,
     * saves it in preferences under descriptor and posts it to the server. keyCodeValues needs at
     * least as many entries as IKeyEventFilter.STAND_MAPPING_KEY_DEFINE and no negative entry. For
     * example, if that list has 12 keys, an array of 11, or one containing -1, returns false
     * without saving anything.
     */
    public boolean saveMapping(int deviceId, String uid, String descriptor, int[] keyCodeValues) {
        if (mStatisticsGamePad != null) {
            mStatisticsGamePad.logReMap("", descriptor, "0", "0");
        }
        // Captures the system type at call time for the uploaded record.
        final int defaultOS = system;
        int length = IKeyEventFilter.STAND_MAPPING_KEY_DEFINE.length;
        if (keyCodeValues == null || keyCodeValues.length < length || TextUtils.isEmpty(descriptor)) {
            if (mStatisticsGamePad != null)
                mStatisticsGamePad.logMapFail("saveMapping fail, not enough" + length, descriptor, "1", "0");
            return false;
        } else {
            for (int i = 0; i < keyCodeValues.length; i++) {
                if (keyCodeValues[i] < 0) {
                    if (mStatisticsGamePad != null)
                        mStatisticsGamePad.logMapFail("saveMapping fail,not maping at " + i + "th", descriptor, "1", "0");
                    return false;
                }
            }
            KeyMapping keyMapping = new KeyMapping(keyCodeValues);
            Player player = playerDeviceIdMap.get(deviceId);
            // The server record uses the Player's GamePad name when it is non-empty and falls back
            // to the descriptor otherwise.
            String deviceName = descriptor;

            if (player != null) {
                player.getGamePad().keyMapInfo = keyMapping;
                if (!TextUtils.isEmpty(player.getGamePad().name)) {
                    deviceName = player.getGamePad().name;
                }
            }
            String mappingString = keyMapping.toString();
            if (!TextUtils.isEmpty(mappingString)) {
                PreferencesUtil.saveString(context, descriptor, mappingString);
                if (DEBUG) {
                    GamePadLog.printVerbose("saveMapping to sp :" + mappingString);
                }
                MappingBean mb = new MappingBean(descriptor, deviceName, defaultOS + "", keyCodeValues, DeviceUtils.getDeviceSystemName());
                if (!TextUtils.isEmpty(uid)) {
                    mb.setUid(uid);
                }
                ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public final void onSuccess(String response) {

                        if (mStatisticsGamePad != null) {
                            mStatisticsGamePad.logMapSucc("", descriptor, "0", "0");
                        }
                        if (DEBUG) {
                            GamePadLog.printError("saveMapping to Net onSuccess:" + response);
                        }
                    }

                    @Override
                    public final void onFailure(String e) {

                        if (DEBUG) {
                            GamePadLog.logWithTag(TAG, "saveMapping to Net onFail:" + e);
                        }
                        if (mStatisticsGamePad != null) {
                            mStatisticsGamePad.logMapSucc("upload fail", descriptor, "2", "0");
                        }
                    }
                };
                try {
                    HttpPoster.post(callback, ServerConfigsManager.onSettingHost(ServerConfigsManager.getServerConfigs().openServer, "http://open.gamepad.example/gpMappingCollector"), "opt=update&data=" + URLEncoder.encode(SignCrypto.encryptDes(new Gson().toJson(mb)), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
                // True means the mapping was stored locally; it does not depend on the upload
                // result.
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Drops only the GamePad record; any Player entry is handled separately by setInputDeviceDead.
     */
    private void removeGamePad(int deviceId) {
        GamePads.remove(deviceId);
        // GamePad监听者目前不会收到通知
        for (GamePadMarker opl : mOnGamePadListenerList) {
        }
    }

    /**
     * Full removal: the Player leaves the map and listeners get OnPlayerExit before the GamePad
     * record is dropped, and the Player passed to them still holds its GamePad object.
     */
    private void removePlayer(int deviceId) {
        setInputDeviceDead(deviceId);
        removeGamePad(deviceId);
        if (DEBUG) GamePadLog.printVerbose("onInputDeviceRemoved,id:" + deviceId);
    }

    /**
     * Needs a GamePad already stored for deviceId; without one it logs and creates nothing. The
     * new Player gets an id from genPlayerId, its GamePad is marked active (which hides it from
     * getCurrentUnaliveGamepadList), and listeners receive OnPlayerEnter. An existing Player for
     * the same id is replaced.
     */
    private void addPlayer(int deviceId) {
        Player p = new Player();
        GamePad gamePad = GamePads.get(deviceId);
        if (gamePad == null) {
            GamePadLog.logWithDefaultTag("gamePad is null");
            return;
        }
        p.setGamePad(gamePad);
        p.setId(genPlayerId());
        gamePad.playerId = p.getId();
        gamePad.isActive = true;
        playerDeviceIdMap.put(deviceId, p);
        notifiPlayerAdd(p);
        if (DEBUG) GamePadLog.printVerbose("addPlayer,deviceID:" + deviceId);
    }

    /**
     * The id is derived by PlayerUtil from the current contents of playerDeviceIdMap.
     */
    private int genPlayerId() {
        return PlayerUtil.genPlayerId(playerDeviceIdMap);
    }

    /**
     * Logs the activation to statistics, then calls OnPlayerEnter on each listener in registration
     * order.
     */
    private void notifiPlayerAdd(Player p) {
        if (mStatisticsGamePad != null) {
            GamePad g = p.getGamePad();
            mStatisticsGamePad.logActive(g.name, g.descriptor, String.valueOf(g.productId), String.valueOf(g.vendorId));
        }

        for (int i = 0; i < mOnPlayerListenerList.size(); i++) {
            (mOnPlayerListenerList.get(i)).OnPlayerEnter(p);
        }
    }

    /**
     * A device counts if it is a joystick or a supported gamepad; null is rejected.
     */
    public boolean isUtilizableGamepad(InputDevice device) {
        return device != null && (InputDeviceUtils.isJoystick(device) || InputDeviceUtils.isSupportedGamepad(device));
    }


    /**
     * Builds a GamePad and resolves its mapping as soon as a usable device is reported, but
     * creates no Player; that waits for the device's first event in setInputDeviceAlive. A second
     * report for the same id replaces the stored GamePad.
     */
    private void onInputDeviceAdded(InputDevice device) {
        if (device == null) {
            return;
        }
        if (isUtilizableGamepad(device)) {
            GamePad gamePad = new GamePad(device);
            KeyMapping keyMapInfo = getKeyEventValueConverter(gamePad, device);
            gamePad.keyMapInfo = keyMapInfo;
            int id = device.getId();
            GamePads.put(id, gamePad);
            // GamePad监听者目前不会收到通知
            for (GamePadMarker opl : mOnGamePadListenerList) {
            }
            if (DEBUG) GamePadLog.printVerbose("onInputDeviceAdded:" + device);
            if (mStatisticsGamePad != null) {
                mStatisticsGamePad.logAdd(gamePad.name, gamePad.descriptor,
                        String.valueOf(gamePad.productId), String.valueOf(gamePad.vendorId));
            }
        }
    }

    /**
     * 为尚未登记的可用手柄设备添加Player；虚拟手柄事件直接返回true
     */
    private boolean setInputDeviceAlive(InputEvent event) {

        // Virtual events skip registration here; their Players come from addVirtualPlayer.
        if (event.getSource() == SOURCE_VIRTUAL) return true;

        InputDevice device = event.getDevice();
        if (device == null) {
            if (DEBUG) {
                GamePadLog.logWithTag(TAG, "device is null");
            }
            return false;
        }
        int deviceID = device.getId();
        // Returns true after calling addPlayer for a usable device not yet in the map; a device
        // already registered, or an unusable one, returns false.
        if (playerDeviceIdMap.indexOfKey(deviceID) < 0) {
            if (isUtilizableGamepad(device)) {
                addPlayer(deviceID);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Unknown ids are ignored. Otherwise the entry is removed before OnPlayerExit, so listeners
     * already see the updated map.
     */
    private void setInputDeviceDead(int deviceID) {
        if (playerDeviceIdMap.get(deviceID) != null) {
            Player p = playerDeviceIdMap.get(deviceID);
            playerDeviceIdMap.remove(deviceID);
            notifiPlayerRemove(p);
            if (DEBUG) GamePadLog.printVerbose("setInputDeviceDead" + deviceID);
        }
    }

    public Player getPlayer(int deviceID) {
        return playerDeviceIdMap.get(deviceID);
    }

    /**
     * Returns -1 for an unknown device.
     */
    public int getPlayerId(int deviceID) {
        Player p = playerDeviceIdMap.get(deviceID);
        return p == null ? -1 : p.getId();
    }

    /**
     * Bridges the system InputManager callbacks, which pass ids, to the InputDevice-based listener
     * methods. Removal by id drops both the Player and the GamePad. A change drops only the
     * GamePad record and rebuilds it, which re-resolves the mapping while leaving the Player in
     * place.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final class InputDeviceWatcher implements InputDeviceListener, InputManager.InputDeviceListener {

        Context context;

        InputDeviceWatcher(Context checkingContext) {
            context = checkingContext;
        }

        @Override
        public final void onInputDeviceRemoved(int pDeviceId) {
            removePlayer(pDeviceId);
        }

        @Override
        public final void onInputDeviceAdded(int pDeviceId) {
            // A device that is already gone resolves to null, and onInputDeviceAdded ignores it.
            onDeviceAdded(inputManger.getInputDevice(pDeviceId));
        }

        @Override
        public final void onInputDeviceChanged(int pDeviceId) {
            InputDevice oldDev = inputManger.getInputDevice(pDeviceId);
            onDeviceRemoved(oldDev);
            onDeviceAdded(oldDev);
        }

        @Override
        public final void onDeviceRemoved(InputDevice pDevice) {
            if (null != pDevice) {
                removeGamePad(pDevice.getId());
            }
        }

        @Override
        public final void onDeviceAdded(InputDevice pDevice) {
            GamePadManager.this.onInputDeviceAdded(pDevice);
        }
    }

    /**
     * Listener fed by InputDeviceManager from Honeycomb MR1 up to Jelly Bean; removal drops both
     * the Player and the GamePad.
     */
    final class JellyBeanDeviceListener implements InputDeviceListener {

        Context context;

        JellyBeanDeviceListener(Context checkingContext) {
            context = checkingContext;
        }

        @Override
        public final void onDeviceRemoved(InputDevice pDevice) {
            if (null != pDevice) {
                removePlayer(pDevice.getId());
            }
        }

        @Override
        public final void onDeviceAdded(InputDevice pDevice) {
            GamePadManager.this.onInputDeviceAdded(pDevice);
        }
    }

    /**
     * 返回当前所有的Player
     *
     * @return
     */
    public Player[] getCurrentPlayerList() {
        // Returns a snapshot array in ascending device-id order, since SparseArray keeps its keys
        // sorted; later additions or removals do not change it.
        Player[] players = new Player[playerDeviceIdMap.size()];
        synchronized (playerDeviceIdMap) {
            for (int i = 0; i < playerDeviceIdMap.size(); i++) {
                players[i] = playerDeviceIdMap.valueAt(i);
            }
        }
        return players;
    }

    /**
     * 返回当前所有未激活的GamePad
     *
     * @return
     */
    public ArrayList<GamePad> getCurrentUnaliveGamepadList() {
        ArrayList<GamePad> players = new ArrayList<GamePad>();
        synchronized (GamePads) {
            for (int i = 0; i < GamePads.size(); i++) {
                GamePad gamePad = GamePads.get(GamePads.keyAt(i));
                // isActive is set by addPlayer, so these are devices reported as added that have
                // not produced input yet.
                if (!gamePad.isActive) players.add(gamePad);
            }
        }
        return players;
    }

    public VirtualGamePadManger getVirTualGameManger() {
        // Returns null when virtual gamepad support is off.
        if (!isSurptVGP) return null;
        return VirtualGamePadManger.getInstacnce(context);
    }

    /**
     * Searches every GamePad for a virtual one whose sAddress prints as the argument; returns null
     * when none matches.
     */
    public GamePad getVirtualGamePad(String sAddress) {
        if (DEBUG) GamePadLog.logWithTag(TAG, "getVirtualGamePad:addressIP:" + sAddress);
        String IP = sAddress;
        for (int i = 0; i < GamePads.size(); i++) {
            GamePad gamePad = GamePads.valueAt(i);
            if (gamePad.isVirtual && gamePad.sAddress.toString().equals(IP)) return gamePad;
        }
        return null;
    }

    public HashMap<String, GamePad> getVirtualGamePads() {
        HashMap<String, GamePad> gamePadMap = new HashMap<String, GamePad>();
        for (int i = 0; i < GamePads.size(); i++) {
            GamePad gamePad = GamePads.valueAt(i);
            // Keyed by getIdentifier(); when two virtual pads share an identifier, the one with
            // the higher device id wins, because iteration runs in ascending key order.
            if (gamePad.isVirtual) gamePadMap.put(gamePad.getIdentifier(), GamePads.valueAt(i));
        }
        return gamePadMap;
    }

    /**
     * Stores the Player's GamePad, then registers the Player under that GamePad's deviceId with a
     * new id and notifies listeners. If a Player already occupies that deviceId, the Player map is
     * left as it was. Unlike addPlayer, this path does not mark the GamePad active.
     */
    public void addVirtualPlayer(Player p) {
        if (p == null) {
            if (DEBUG) GamePadLog.printVerbose("addVirtualPlayer,player is null");
            return;
        }
        if (p.getGamePad() != null) GamePads.put(p.getGamePad().deviceId, p.getGamePad());
        Player player = playerDeviceIdMap.get(p.getGamePad().deviceId);
        if (player == null) {
            p.id = (genPlayerId());
            playerDeviceIdMap.put(p.getGamePad().deviceId, p);
            notifiPlayerAdd(p);
        }

        if (DEBUG) GamePadLog.printVerbose("addVirtualPlayer,player:" + p.id);
    }

    /**
     * Same removal as a physical device: the Player, then the listeners, then the GamePad record.
     */
    public void removeVirtualPlayer(int deviceId) {
        removePlayer(deviceId);
    }

    /**
     * Stores the GamePad first, because addPlayer refuses ids with no GamePad entry; an existing
     * Player for that id is replaced.
     */
    public void addVirtualPlayer(GamePad gamePad) {
        GamePads.put(gamePad.deviceId, gamePad);
        addPlayer(gamePad.deviceId);
    }

    /**
     * Returns the descriptor that InputDeviceUtils computes for the InputDevice with this id,
     * rather than the device itself.
     */
    public String getDevice(int deviceID) {
        InputDevice device = InputDevice.getDevice(deviceID);
        String desc = InputDeviceUtils.getDeviceDescriptor(device);
        return desc;
    }


    /**
     * Null is ignored; a listener added twice is called twice for each event.
     */
    public void registOnPlayerListener(OnPlayerListener pOnPlayerListener) {
        if (pOnPlayerListener == null) {
            GamePadLog.logWithTag(TAG, "onPlayerListenerImp is null");
            return;
        } else {
            mOnPlayerListenerList.add(pOnPlayerListener);
        }
    }

    /**
     * Removes only the first occurrence of the listener.
     */
    public void unregistOnPlayerListener(OnPlayerListener pOnPlayerListener) {
        if (pOnPlayerListener == null) {
            GamePadLog.logWithTag(TAG, "onPlayerListenerImp is null");
            return;
        } else {
            mOnPlayerListenerList.remove(pOnPlayerListener);
        }
    }

    /**
     * Null is ignored; listeners are kept in registration order.
     */
    public void registOnGamePadListener(GamePadMarker pOnGamePadListener) {

        if (pOnGamePadListener == null) {
            GamePadLog.logWithTag(TAG, "pOnGamePadListener is null");
            return;
        } else {
            mOnGamePadListenerList.add(pOnGamePadListener);
        }
    }

    public void unregistOnGamePadListener(GamePadMarker pOnGamePadListener) {

        if (pOnGamePadListener == null) {
            GamePadLog.logWithTag(TAG, "pOnGamePadListener is null");
            return;
        } else {
            mOnGamePadListenerList.remove(pOnGamePadListener);
        }
    }

    /**
     * 界面切换时，通知模拟游戏手柄切换到新窗口的事件回调
     *
     * @param who 新窗口的回调
     */
    public void switchContext(Window.Callback who) {
        if (DEBUG) GamePadLog.logWithTag(TAG, "switchContext:" + who);
        // Does nothing when virtual gamepad support is off.
        if (isSurptVGP) {
            VirtualGamePadManger.getInstacnce(context).switchWindowToken(who);
        }
    }

}
