package cn.elreza.ko.entry;

/**
 * 首页游戏列表的一项
 */
public class GameEntry extends BaseEntry {

    /**
     * 游戏ID
     */
    public int id;
    /**
     * 游戏名称
     */
    public String name;
    /**
     * 游戏图标
     */
    public String iconUrl;
    /**
     * 游戏大小
     */
    public long fileSize;
    /**
     * 游戏描述
     */
    public String description;
    /**
     * 在玩人数
     */
    public int playerNum;
}
