package cn.elreza.ko.widget.views;

/**
 * Views that scale up on gaining focus and scale back on losing it.
 */
public interface AutoZoomAware {
    /**
     * 获取缩放比
     * @return 缩放比
     */
    float getZoomScale();

    /**
     * 是否正在处理动画
     * @return 是/否
     */
    boolean isInAnimation();

    /**
     * 设置缩放比
     * @param zoomScale 缩放比
     */
    void setZoomScale(float zoomScale);

    /**
     * 缩放动画-in
     */
    void startZoomEnterAnimation();

    /**
     * 缩放动画-out
     */
    void startZoomExitAnimation();
}
