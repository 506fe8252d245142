/*
 * Callback that receives the outcome of a permission request, either granted or denied.
 */
package cn.elreza.permission;

public interface PermissionListener {

    void onGranted();//授权成功

    void onDenied();//拒绝授权
}
