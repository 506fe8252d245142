package cn.elreza.gamepad.bean;

import cn.elreza.gamepad.filter.IKeyEventFilter;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 手柄映射表: one gamepad's key mappings as they are stored in preferences, read from the bundled
 * table and exchanged with the mapping collector.
 */
public class MappingBean {

    /**
     * 手柄描述符
     */
    @SerializedName("descriptor")
    private String descriptor;

    /**
     * 手柄名字
     */
    @SerializedName("name")
    private String name;

    /**
     * 手柄昵称
     */
    @SerializedName("nickName")
    private String nickName;

    /**
     * 系统类型: 1 android, 2 alibaba
     */
    @SerializedName("os")
    private int os;

    /**
     * 设备系统名
     */
    @SerializedName("deviceSystemName")
    private String deviceSystemName;

    /**
     * 上传映射的用户
     */
    @SerializedName("uid")
    private String uid;

    @SerializedName("mapping")
    private ArrayList<Mapping> mapping;

    public MappingBean() {
    }

    /**
     * keyCodeValues[i] is the raw code of IKeyEventFilter.STAND_MAPPING_KEY_DEFINE[i], as in
     * KeyMapping(int[]).
     */
    public MappingBean(String descriptor, String name, String os, int[] keyCodeValues, String deviceSystemName) {
        this.descriptor = descriptor;
        this.name = name;
        this.nickName = name;
        this.os = Integer.parseInt(os);
        this.deviceSystemName = deviceSystemName;
        this.mapping = new ArrayList<Mapping>();
        for (int index = 0; index < keyCodeValues.length && index < IKeyEventFilter.STAND_MAPPING_KEY_DEFINE.length; index++) {
            mapping.add(new Mapping(keyCodeValues[index], IKeyEventFilter.STAND_MAPPING_KEY_DEFINE[index]));
        }
    }

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getOs() {
        return os;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setDeviceSystemName(String deviceSystemName) {
        this.deviceSystemName = deviceSystemName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<Mapping> getMapping() {
        return mapping;
    }

    public void setMapping(ArrayList<Mapping> mapping) {
        this.mapping = mapping;
    }
}
