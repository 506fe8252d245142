/*
 * Turns analog stick or hat axis values into D-pad key press and release events, kept separately
 * for player slots 0-7. Each axis of a pair is rounded to -1, 0 or +1, and the pair is looked up
 * in a 3x3 table to get one of nine direction codes. That code is compared with the slot's
 * previous direction. For each of the four D-pad keys whose pressed state differs, a DOWN or UP
 * KeyEvent goes to the listener. The stick decides when it points somewhere; otherwise the hat
 * axes decide.
 */
package cn.elreza.gamepad.mapping;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.elreza.gamepad.server.PadKeyEvents;

/**
 * 将摇杆事件转换成按键事件的类。
 *
 */
public class Joystick2DpadEvent {
    /**
     * 将摇杆事件转换成按键事件的类回调。
     *
     */
	public interface DpadKeyEventListener {
		public void onKeyEvent(int playNum, KeyEvent event);
	}

	public static final int STICK_NONE = 0;// 不动

	public static final int STICK_UP_LEFT = 1;// 向左上

	public static final int STICK_UP = 2;// 向上

	public static final int STICK_UP_RIGHT = 3;// 向右上

	public static final int STICK_LEFT = 4;// 向左

	public static final int STICK_RIGHT = 5;// 向右

	public static final int STICK_DOWN_LEFT = 6;// 向左下

	public static final int STICK_DOWN = 7;// 向下

	public static final int STICK_DOWN_RIGHT = 8;// 向右下

	/**
	 * Sizes mLastActionList, so a pNum outside 0-7 throws ArrayIndexOutOfBoundsException, which
	 * handleMotionEvent catches and prints.
	 */
	public static final int MAXPLAYER = 8;// 最多支持8个绑定

	/**
	 * Rows are indexed by direction code 0-8. The columns are the pressed states of UP, LEFT,
	 * RIGHT and DOWN, in the order the four checks in handleDpadKeyEvent read them. For example,
	 * STICK_UP_RIGHT holds UP and RIGHT down.
	 */
	private boolean sStickCodeList[][] =
            {
                    {false, false, false, false},// 不动 STICK_NONE:0
                    {true, true, false, false},// 向左上 STICK_UP_LEFT:1
                    {true, false, false, false},// 向上 //STICK_UP:2                                       
                    {true, false, true, false},// 向右上 STICK_UP_RIGHT:3
                    {false, true, false, false},// 向左 //STICK_LEFT:4
                    {false, false, true, false},// 向右  //STICK_RIGHT:5
                    {false, true, false, true},// 向左下 //STICK_DOWN_LEFT:6
                    {false, false, false, true},// 向下 /STICK_DOWN:7
                    {false, false, true, true},// 向右下 //STICK_DOWN_RIGHT:8	                
            };

	/**
	 * Indexed as [moveH + 1][moveV + 1], where negative Y is up. For example, x = -0.8 and y = 0.7
	 * round to -1 and 1, which gives [0][2] = STICK_DOWN_LEFT. A value at or above 1.5, or below
	 * -1.5, rounds outside -1..1 and overruns the table.
	 */
	private int sJoyStick2ValueTable[][] =
            {
                    {STICK_UP_LEFT, STICK_LEFT, STICK_DOWN_LEFT,},// axisValue[0]<0的情况        axisValue[1] == <0  == 0  > 0
                    {STICK_UP, STICK_NONE, STICK_DOWN,},// axisValue[0] == 0的情况
                    {STICK_UP_RIGHT, STICK_RIGHT, STICK_DOWN_RIGHT,},// axisValue[0]>0的情况
            };

	/**
	 * Scratch field that each call overwrites with the slot's previous direction; the per-player
	 * state lives in mLastActionList.
	 */
	private int mLastAction = 0;// 这个成员用于判断摇杆是否有改变，如果有改变，就发出事件

	protected DpadKeyEventListener mDpadKeyEventListener = null;// 事件的句柄

	/**
	 * Starts at STICK_NONE for every slot, so the first non-centre direction sends only DOWN
	 * events.
	 */
	private int[] mLastActionList = new int[MAXPLAYER];// 多方向控制器的上一次位置
	/**
	 * 存放原始的MotionEvent的值，便于处理各种情况。
	 */
	protected SparseArray<Float> mAxisValues;
	/**
	 * 存放原始的MotionEvent的deviceID，用于验证数据的合法性，避免不必要的拷贝。
	 */
	protected SparseArray<Integer> mDeviceIDValues;
	
	public Joystick2DpadEvent() {
		mAxisValues = new SparseArray<Float>();
		mDeviceIDValues = new SparseArray<Integer>();
		for (int i = 0; i < MAXPLAYER; i++) {
			mLastActionList[i] = STICK_NONE;
		}
	}

	/**
	 * Emits events built with KeyEvent(action, code) and no controller ID. Example: going from
	 * STICK_UP (2) to STICK_UP_RIGHT (3), only the RIGHT column differs, so a single RIGHT DOWN is
	 * sent and UP stays held.
	 */
	private void handleDpadKeyEvent(int playIndex, int axisValue) {
		int dpadKeyEventType;
		int playNum = playIndex;
		mLastAction = mLastActionList[playNum];
		if (mLastAction != axisValue) {// 有改变发出事件
			if (mDpadKeyEventListener != null) {
				if (sStickCodeList[axisValue][0] != sStickCodeList[mLastAction][0]) {
					dpadKeyEventType = sStickCodeList[axisValue][0] ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
					KeyEvent event = new KeyEvent(dpadKeyEventType, KeyEvent.KEYCODE_DPAD_UP);
					mDpadKeyEventListener.onKeyEvent(playNum, event);
				}
				if (sStickCodeList[axisValue][1] != sStickCodeList[mLastAction][1]) {
					dpadKeyEventType = sStickCodeList[axisValue][1] ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
					KeyEvent event = new KeyEvent(dpadKeyEventType, KeyEvent.KEYCODE_DPAD_LEFT);
					mDpadKeyEventListener.onKeyEvent(playNum, event);
				}
				if (sStickCodeList[axisValue][2] != sStickCodeList[mLastAction][2]) {
					dpadKeyEventType = sStickCodeList[axisValue][2] ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
					KeyEvent event = new KeyEvent(dpadKeyEventType, KeyEvent.KEYCODE_DPAD_RIGHT);
					mDpadKeyEventListener.onKeyEvent(playNum, event);
				}
				if (sStickCodeList[axisValue][3] != sStickCodeList[mLastAction][3]) {
					dpadKeyEventType = sStickCodeList[axisValue][3] ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
					KeyEvent event = new KeyEvent(dpadKeyEventType, KeyEvent.KEYCODE_DPAD_DOWN);
					mDpadKeyEventListener.onKeyEvent(playNum, event);
				}
				// Recorded only when a listener is set, so direction changes made with no listener
				// are not remembered. The first change after setting a listener is compared
				// against the last recorded direction.
				mLastActionList[playNum] = axisValue;
			}
		}
	}
    
    /**
     * Same diffing as the two-argument version, but each event is created by
     * PadKeyEvents.createKeyEvent with ctrlID.
     */
    private void handleDpadKeyEvent(int ctrlID, int playIndex, int axisValue) {
        int dpadKeyEventType;
        int playNum = playIndex;
        mLastAction = mLastActionList[playNum];
        if (mLastAction != axisValue) {// 有改变发出事件
            if (mDpadKeyEventListener != null) {
                if (sStickCodeList[axisValue][0] != sStickCodeList[mLastAction][0]) {
                    dpadKeyEventType = sStickCodeList[axisValue][0] ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
                    KeyEvent event = PadKeyEvents.createKeyEvent(ctrlID, dpadKeyEventType, KeyEvent.KEYCODE_DPAD_UP);
                    mDpadKeyEventListener.onKeyEvent(playNum, event);
                }
                if (sStickCodeList[axisValue][1] != sStickCodeList[mLastAction][1]) {
                    dpadKeyEventType = sStickCodeList[axisValue][1] ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
                    KeyEvent event = PadKeyEvents.createKeyEvent(ctrlID, dpadKeyEventType, KeyEvent.KEYCODE_DPAD_LEFT);
                    mDpadKeyEventListener.onKeyEvent(playNum, event);
                }
                if (sStickCodeList[axisValue][2] != sStickCodeList[mLastAction][2]) {
                    dpadKeyEventType = sStickCodeList[axisValue][2] ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
                    KeyEvent event = PadKeyEvents.createKeyEvent(ctrlID, dpadKeyEventType, KeyEvent.KEYCODE_DPAD_RIGHT);
                    mDpadKeyEventListener.onKeyEvent(playNum, event);
                }
                if (sStickCodeList[axisValue][3] != sStickCodeList[mLastAction][3]) {
                    dpadKeyEventType = sStickCodeList[axisValue][3] ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
                    KeyEvent event = PadKeyEvents.createKeyEvent(ctrlID, dpadKeyEventType, KeyEvent.KEYCODE_DPAD_DOWN);
                    mDpadKeyEventListener.onKeyEvent(playNum, event);
                }
                mLastActionList[playNum] = axisValue;
            }
        }
    }

	/**
	 * Always returns null in this class.
	 */
	protected KeyEvent MotionEvent2KeyEvent(MotionEvent event) {
		return null;
	};

    /**
     * 处理方向键事件的接口函数。
     * @param ctrlID    控制器ID
     * @param pNum          对应的方向盘的索引 范围：0-7
     * @param motionEvent   事件数据源
     */
    public void handleMotionEvent(int ctrlID, int pNum, SparseArray<Float> motionEvent) {
        // Catches index errors from an out-of-range pNum or from rounded axis values outside
        // -1..1, so a bad event is logged instead of thrown.
        try {

            // A missing X or Y axis is read as 0, so the HAT values are still checked below.
            Float x = motionEvent.get(MotionEvent.AXIS_X);
            Float y = motionEvent.get(MotionEvent.AXIS_Y);
            int moveH = Math.round(x == null ? 0 : x); // 左右 -1 0 +1
            int moveV = Math.round(y == null ? 0 : y);// 上下 -1 0 +1

            int direction = sJoyStick2ValueTable[moveH + 1][moveV + 1];//索引 0 1 2

            if (direction != STICK_NONE) {//摇杆有方向 直接使用
                handleDpadKeyEvent(ctrlID, pNum, direction);
            } else {//传过来为0，那么看下HAT数值
                // When the stick rounds to centre, the hat axes decide. If the hat is centred too,
                // the result is STICK_NONE, which releases every key still held for this slot.
                float hatX = motionEvent.get(MotionEvent.AXIS_HAT_X) == null? 0 : motionEvent.get(MotionEvent.AXIS_HAT_X);
                float hatY = motionEvent.get(MotionEvent.AXIS_HAT_Y) == null? 0 : motionEvent.get(MotionEvent.AXIS_HAT_Y);
                moveH = Math.round(hatX);
                moveV = Math.round(hatY);
                direction = sJoyStick2ValueTable[moveH + 1][moveV + 1];
                handleDpadKeyEvent(ctrlID, pNum, direction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 处理方向键事件的接口函数。
     *
	 * @param pNum          对应的方向盘的索引 范围：0-7
	 * @param motionEvent   事件数据源
	 */
	public void handleMotionEvent(int pNum, SparseArray<Float> motionEvent) {
        // Same flow as the ctrlID version, but it calls the two-argument handleDpadKeyEvent.
        try {

            Float x = motionEvent.get(MotionEvent.AXIS_X);
            Float y = motionEvent.get(MotionEvent.AXIS_Y);
            int moveH = Math.round(x == null ? 0 : x);//轴为空 直接当0处理
            int moveV = Math.round(y == null ? 0 : y);//Y轴向上为负数 向下为正数

            int direction = sJoyStick2ValueTable[moveH + 1][moveV + 1];//索引 0 1 2

            if (direction != STICK_NONE) {//摇杆有方向 直接使用
                handleDpadKeyEvent(pNum, direction);
            } else {//传过来为0，那么看下HAT数值
                float hatX = motionEvent.get(MotionEvent.AXIS_HAT_X) == null? 0 : motionEvent.get(MotionEvent.AXIS_HAT_X);
                float hatY = motionEvent.get(MotionEvent.AXIS_HAT_Y) == null? 0 : motionEvent.get(MotionEvent.AXIS_HAT_Y);
                moveH = Math.round(hatX);
                moveV = Math.round(hatY);
                direction = sJoyStick2ValueTable[moveH + 1][moveV + 1];
                handleDpadKeyEvent(pNum, direction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/*
	 * 设置按键回调事件 @param listener 设置的句柄
	 */
	public void setOnDpadKeyListener(DpadKeyEventListener listener) {
		// Replacing the listener keeps mLastActionList, so the new listener can receive UP events
		// for keys pressed while the old one was set.
		mDpadKeyEventListener = listener;
	}
}
