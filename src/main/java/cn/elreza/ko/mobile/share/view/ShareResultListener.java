/*
 * Callback the share views use to report whether their card finished loading.
 */
package cn.elreza.ko.mobile.share.view;

/**
 * 分享结果回调
 */
public interface ShareResultListener {
    public void onResult(boolean success);
}
