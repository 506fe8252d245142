/*
 * Collects gamepad settings through chained calls that each return the same builder, to be read
 * back later by the getters; the virtual-gamepad flag can only be turned on, and select filtering
 * is set through a plain setter.
 */
package cn.elreza.gamepad;

public class ConfigBuilder {

    /**
     * Static, so one value is shared by every builder and isDEBUG reports it whatever the
     * instance.
     */
    public static boolean debug = true; // the must of the switch to log debug msg
    private String keyKOAppKey; // the app key

    private boolean isSurroptVGP = false; // 是否支持虚拟手柄扩展
    private boolean isFilterSeleect = false; // 是否支持select键控制手柄可用性

    private void setKeyKOAppKey(String keyAppKey) {
        this.keyKOAppKey = keyAppKey;
    }

    public ConfigBuilder configKOAppKey(String appKey){
        setKeyKOAppKey(appKey);
        return this;
    }

    /**
     * base config in gamepad
     */
    public ConfigBuilder configLog(boolean flag){
        return this;
    }

    public ConfigBuilder configVirtualGamePadExtand(){
        isSurroptVGP = true;
        return this;
    }

    public String getKeyKOAppKey() {
        return keyKOAppKey ;
    }

    public boolean isDEBUG() {
        return debug;
    }

    public boolean isFilterSeleect() {
        return isFilterSeleect;
    }

    public boolean isSurroptVGP() {
        return isSurroptVGP;
    }

    public void setFilterSeleect(boolean seleect_cancle) {
        this.isFilterSeleect = seleect_cancle;
    }


}
