package cn.elreza.ko.kit;

/**
 * 分页加载的页码状态
 */
public class PageController {
    /** 当前已加载的页（从 0 开始，-1 表示未加载） */
    public int page = -1;
    /** 每页条数 */
    public int pageSize = 20;
    /** 是否还有下一页 */
    public boolean hasMore = true;
}
