package cn.elreza.gamepad.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 一个按键映射: the raw key code a gamepad sends and the standard key code it stands for.
 */
public class Mapping {

    /**
     * 手柄发出的原始键值
     */
    @SerializedName("rawCode")
    private int rawCode;

    /**
     * 对应的标准键值
     */
    @SerializedName("koCode")
    private int koCode;

    public Mapping(int rawCode, int koCode) {
        this.rawCode = rawCode;
        this.koCode = koCode;
    }

    public int getRawCode() {
        return rawCode;
    }

    public int getKoCode() {
        return koCode;
    }
}
