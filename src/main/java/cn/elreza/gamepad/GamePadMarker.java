package cn.elreza.gamepad;

/**
 * 标识接口
 */
public interface GamePadMarker {

}
