/*
 * Lazily creates one shared GameInfo under the class lock and exposes its mutable gamePath prefix,
 * which starts empty.
 */
package cn.elreza.ko.common;

/**
 * 当前游戏的资源信息
 */
public class GameInfo {

    private static GameInfo instance;

    /** 当前游戏资源文件名的路径前缀（相对于资源目录），空串表示使用应用自身的资源 */
    public String gamePath = "";

    public static synchronized GameInfo getInstance() {
        if (instance == null) {
            instance = new GameInfo();
        }
        return instance;
    }
}
