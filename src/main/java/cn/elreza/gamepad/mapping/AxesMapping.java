package cn.elreza.gamepad.mapping;

/**
 * 标准手柄的轴
 */
public enum AxesMapping {
    /** 左摇杆 X (MotionEvent.AXIS_X) */
    LEFT_STICK_X,
    /** 左摇杆 Y (MotionEvent.AXIS_Y) */
    LEFT_STICK_Y,
    /** 右摇杆 X (MotionEvent.AXIS_Z) */
    RIGHT_STICK_X,
    /** 右摇杆 Y (MotionEvent.AXIS_RZ) */
    RIGHT_STICK_Y,
    /** 方向键 X (MotionEvent.AXIS_HAT_X) */
    HAT_X,
    /** 方向键 Y (MotionEvent.AXIS_HAT_Y) */
    HAT_Y,
    /** 左扳机 (MotionEvent.AXIS_LTRIGGER) */
    LEFT_TRIGGER,
    /** 右扳机 (MotionEvent.AXIS_RTRIGGER) */
    RIGHT_TRIGGER
}
