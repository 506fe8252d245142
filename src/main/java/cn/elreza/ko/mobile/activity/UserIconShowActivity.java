/*
 * Shows the user's current avatar and lets them replace it with a picture from the camera or the
 * album. onCreate prepares the work files, then either fetches the avatar from the server or shows
 * the head URL passed in the intent, depending on a per-user preference flag. A camera result
 * (1001) or album result (1002) goes to UserIconClipActivity as request 1003. When cropping
 * returns RESULT_OK, uploadAvatar uploads the HD file and then asks the account manager to set the
 * uploaded resource as the avatar. Failures show the shared promptDialog4 with retry and cancel;
 * on success the flag is stored, user info is refreshed, and the info-change listener then closes
 * the screen.
 */
package cn.elreza.ko.mobile.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.data.ResourceInfo;
import cn.elreza.ko.data.UrlInfo;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.net.NetWorkManager;
import cn.elreza.ko.net.SimpleRequestCallback;
import cn.elreza.ko.report.EventBuilder;
import cn.elreza.ko.support.stats.StatsReporter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;
import cn.elreza.ko.tv.dialogs.PromptDialog;
import cn.elreza.ko.tv.views.ActionBarView;
import cn.elreza.ko.util.FileSystemBasicUtils;
import cn.elreza.ko.util.ImageUploadUtils;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;
import cn.elreza.ko.util.UIUtils;
import cn.elreza.widgets.RaceNoNetworkDialog;

import com.calvilio.user.sdk.core.UserManager;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 用户头像显示页面
 */
public class UserIconShowActivity extends KoCoreBaseActivity {
    private static final Logger LOG = Logger.getLogger(UserIconShowActivity.class);

    /**
     * Both of these are set when the class is initialized and again in onCreate. The preference
     * key therefore keeps the id of the user who was logged in when the screen opened.
     */
    private static int loginUserId = UserAccountManager.getInstance().getLoginUserId();
    // SP 修改用户头像成功的key
    private static String changeAvatarSuccessKey = loginUserId + "change_avatar_success";
    /**
     * If an upload error message equals one of these, showTips(1) is shown instead of the retry
     * dialog; onResponseFailure compares the same values as numeric codes.
     */
    private static String errorCodeFirst = "15";
    private static String errorCodeSecond = "16";

    /**
     * Preview decoded from the HD file in uploadAvatar; it is put into the header only after the
     * avatar change succeeds, and it is recycled in onDestroy.
     */
    private Bitmap avatarBitmap;
    private ImageView headerImageView;
    private Button takePhotoButton;
    private Button photoAlbumButton;
    private Button backButton;
    /**
     * Head URL passed in as the loginUserHeardUrl extra; it is the fallback image whenever the
     * server avatar is not loaded.
     */
    private String loginUserHeadUrl;

    /**
     * Work files in the save directory made in onCreate: the camera writes cameraFile, and the
     * crop screen writes hdAvatarFile and smallAvatarFile.
     */
    private File cameraFile;
    /**
     * Resource from the last upload that returned one. Together with uploadSucceeded it lets
     * RetryClickListener skip a second upload and only apply this resource again, which is why
     * both fields are package-private.
     */
    ResourceInfo avatarInfo;
    private File hdAvatarFile;
    private File smallAvatarFile;
    /**
     * Set when the camera permission is requested and cleared by onResume when it acts on it.
     */
    private boolean permissionRequested = false;
    boolean uploadSucceeded = false;

    /**
     * A single failure dialog, created on the first failure and reused by every failure path; the
     * cancel listener dismisses it.
     */
    PromptDialog promptDialog4;

    /**
     * Opens the avatar screen with the logged-in user's head URL as the loginUserHeardUrl extra,
     * or only shows a toast when there is no network.
     */
    public static void clearInputMethodViews(Context context) {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(context, R.string.ko_network_not_available);
        } else {
            Intent intent = new Intent(context, UserIconShowActivity.class);
            intent.putExtra("loginUserHeardUrl", UserAccountManager.getInstance().getLoginUserHeardUrl());
            context.startActivity(intent);
        }
    }

    // 用已上传的图片资源修改用户头像
    static void changeAvatar(UserIconShowActivity activity, ResourceInfo resourceInfo) {
        // RetryClickListener calls this after an upload has succeeded, so only the avatar change
        // request is sent again, with the same callback a fresh upload uses.
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(activity, activity.getString(R.string.ko_network_not_work_tip));
        } else {
            activity.showShankLoading(false, activity.getString(R.string.ko_load_more));
            UserAccountManager.getInstance().changeAvatar(activity, resourceInfo.resId, new AvatarUploadCallback(activity));
        }
    }

    @Override
    protected final void initActionBar() {
        ActionBarView mActionBar = (ActionBarView) findViewById(R.id.ko_actionbar);
        mActionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mActionBar.setActionBarTitle(getString(R.string.ko_setting_my_header_icon));
        mActionBar.setBackButtonListener(true, this);

        headerImageView = (ImageView) findViewById(R.id.user_icon_show_iv_header_result);
        // One listener serves all three buttons and tells them apart by comparing the clicked view
        // with each field.
        ButtonClickListener clickListener = new ButtonClickListener();
        takePhotoButton = (Button) findViewById(R.id.user_icon_show_btn_take_photo);
        takePhotoButton.setOnClickListener(clickListener);
        photoAlbumButton = (Button) findViewById(R.id.user_icon_show_btn_photo_album);
        photoAlbumButton.setOnClickListener(clickListener);
        backButton = (Button) findViewById(R.id.user_icon_show_btn_back);
        backButton.setOnClickListener(clickListener);
    }

    private final class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == takePhotoButton) {
                // 拍照
                boolean result = ContextCompat.checkSelfPermission(UserIconShowActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                if (!result) {
                    // The permission is requested here. The flag makes onResume start the
                    // camera if the permission has been granted by the time the user returns.
                    UserIconShowActivity.this.permissionRequested = true;
                    ActivityCompat.requestPermissions(UserIconShowActivity.this, new String[]{Manifest.permission.CAMERA}, 1001);
                } else {
                    // The camera app writes its picture to cameraFile through EXTRA_OUTPUT.
                    // Starting fails if no activity handles the intent, and that case ends in a
                    // toast.
                    try {
                        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                        startActivityForResult(mIntent, 1001);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(UIUtils.getContext(),UIUtils.getString(R.string.ko_modify_error_no_capture));
                    }
                }
            } else if (v == photoAlbumButton) {
                // 从相册选择
                try {
                    // Picks from the external images collection; the result arrives as request
                    // 1002.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1002);
                } catch (Exception e) {
                    ToastUtils.showToast(UserIconShowActivity.this, "没有找到系统相册");
                }
            } else if (v == backButton) {
                // 返回
                finish();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK moves the flow forward: a camera or album result leads to cropping, and a
        // successful crop (1003) leads to the upload.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1003) {
                uploadAvatar();
            } else if (requestCode == 1002) {
                if (data != null) {
                    // 相册回来跳裁剪
                    Intent intent = new Intent(this, UserIconClipActivity.class);
                    // imagePath is the camera file here as well; the crop screen uses it only when
                    // realPath below is empty.
                    intent.putExtra("imagePath", cameraFile.getAbsolutePath());
                    // 将Uri图片转换为实际地址
                    Uri originalUri = data.getData();        //获得图片的uri
                    String[] proj = {MediaStore.Images.Media.DATA};              //将图片URI转换成存储路径
                    // The picked URI is resolved to a file path through the _data column; if the
                    // query returns no cursor, no such column or no row, realPath stays empty.
                    Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                    String realPath = "";
                    if (cursor != null) {
                        int column_index = cursor.getColumnIndex("_data");
                        if (column_index >= 0 && cursor.moveToFirst()) {
                            realPath = cursor.getString(column_index);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    intent.putExtra("realPath", realPath);
                    intent.putExtra("pathSaveHD", hdAvatarFile.getAbsolutePath());
                    intent.putExtra("pathSaveSmall", smallAvatarFile.getAbsolutePath());
                    startActivityForResult(intent, 1003);
                }
            } else if (requestCode == 1001) {
                // 拍照回来跳裁剪
                Intent intent = new Intent(this, UserIconClipActivity.class);
                intent.putExtra("imagePath", cameraFile.getAbsolutePath());
                intent.putExtra("pathSaveHD", hdAvatarFile.getAbsolutePath());
                intent.putExtra("pathSaveSmall", smallAvatarFile.getAbsolutePath());
                startActivityForResult(intent, 1003);
            }
        } else {
            // A cancelled or failed result from the camera, the album or the crop deletes the
            // camera file.
            if (cameraFile.exists()) {
                cameraFile.delete();
            }
        }
    }

    /**
     * Uploads hdAvatarFile, written by the crop screen, and on success requests the avatar change.
     * The preview is decoded first, sized to the header view's layout params, so it is ready when
     * AvatarUploadCallback reports success.
     */
    final void uploadAvatar() {
        if (!NetWorkManager.getInstance().hasNetwork()) {
            ToastUtils.showToast(UserIconShowActivity.this, getString(R.string.ko_network_not_work_tip));
            return;
        }
        showShankLoading(false, getString(R.string.ko_load_more));
        avatarBitmap = ImageUploadUtils.decodeSampledBitmapFromFile(hdAvatarFile.getAbsolutePath(), headerImageView.getLayoutParams().width, headerImageView.getLayoutParams().height);
        ImageUploadUtils.upLoadUserAvatar(UserIconShowActivity.this, new Response.Listener<ResourceInfo>() {
            @Override
            public void onResponse(ResourceInfo resourceInfo) {
                // A non-null resource counts as uploaded even if the following change request
                // fails, so a retry only applies it again. The network is checked a second time
                // before that request.
                if (resourceInfo != null) {
                    uploadSucceeded = true;
                    avatarInfo = resourceInfo;
                    if (!NetWorkManager.getInstance().hasNetwork()) {
                        hideShankLoading();
                        ToastUtils.showToast(UserIconShowActivity.this, getString(R.string.ko_network_not_work_tip));
                        return;
                    }
                    showShankLoading(false, getString(R.string.ko_load_more));
                    UserAccountManager.getInstance().changeAvatar(UserIconShowActivity.this, resourceInfo.resId, new AvatarUploadCallback(UserIconShowActivity.this));
                } else {
                    // A null resource is handled as an upload failure, and clearing
                    // uploadSucceeded makes a retry upload the file again.
                    uploadSucceeded = false;
                    hideShankLoading();
                    if (!isFinishing()) {
                        // The dialog is built once, and its title, message and buttons are set
                        // again on each failure; the isFinishing check keeps it from being shown
                        // on a closing activity.
                        if (promptDialog4 == null) {
                            promptDialog4 = new PromptDialog(UserIconShowActivity.this);
                        }
                        promptDialog4.setTitle(getString(R.string.ko_modify_failed));
                        promptDialog4.setMessage(getString(R.string.ko_modify_dialog_error_msg));
                        promptDialog4.addConfirmButton(getString(R.string.ko_modify_dialog_save_again), new RetryClickListener(UserIconShowActivity.this));
                        promptDialog4.addCancelButton(getString(R.string.ko_cancel), new CancelClickListener(UserIconShowActivity.this));
                        promptDialog4.show();
                        promptDialog4.initView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                uploadSucceeded = false;
                volleyError.printStackTrace();
                LOG.d("volleyError" + volleyError.getMessage());
                hideShankLoading();
                // A message equal to either error code leads to showTips(1); any other message,
                // including null, gets the retry dialog.
                if (errorCodeFirst.equals(volleyError.getMessage()) || errorCodeSecond.equals(volleyError.getMessage())) {
                    showTips(1);
                } else {
                    if (!UserIconShowActivity.this.isFinishing()) {
                        if (promptDialog4 == null) {
                            promptDialog4 = new PromptDialog(UserIconShowActivity.this);
                        }
                        promptDialog4.setTitle(getString(R.string.ko_modify_failed));
                        promptDialog4.setMessage(getString(R.string.ko_modify_dialog_error_msg));
                        promptDialog4.addConfirmButton(getString(R.string.ko_modify_dialog_save_again), new RetryClickListener(UserIconShowActivity.this));
                        promptDialog4.addCancelButton(getString(R.string.ko_cancel), new CancelClickListener(UserIconShowActivity.this));
                        promptDialog4.show();
                        promptDialog4.initView();
                    }
                }
            }
        }, hdAvatarFile.getAbsolutePath());
    }

    /**
     * Callback for the avatar change request. It holds the activity through a WeakReference, and
     * each handler does nothing once the activity is gone or finishing. Every outcome writes the
     * per-user preference flag that onCreate reads and reports a stats event.
     */
    private static final class AvatarUploadCallback extends SimpleRequestCallback {
        private WeakReference<UserIconShowActivity> activityRef;

        public AvatarUploadCallback(UserIconShowActivity activity) {
            this.activityRef = new WeakReference<UserIconShowActivity>(activity);
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            UserIconShowActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.hideShankLoading();
                // Cancellation records a failure without a dialog, and its event carries an empty
                // resultCode with errorMsg set to cancel.
                SharedPreferenceUtils.setBoolean(activity, changeAvatarSuccessKey, false);
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setEventId("modify_profile_picture_failed");
                eventBuilder.put("resultCode", "");
                eventBuilder.put("errorMsg", "cancel");
                StatsReporter.reset();
                StatsReporter.report(eventBuilder);
            }
        }

        @Override
        public void onRequestError(int code, String msg) {
            super.onRequestError(code, msg);
            UserIconShowActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.hideShankLoading();
                if (!activity.isFinishing()) {
                    if (activity.promptDialog4 == null) {
                        activity.promptDialog4 = new PromptDialog(activity);
                    }
                    activity.promptDialog4.setTitle(activity.getString(R.string.ko_modify_failed));
                    activity.promptDialog4.setMessage(activity.getString(R.string.ko_modify_dialog_error_msg));
                    activity.promptDialog4.addConfirmButton(activity.getString(R.string.ko_modify_dialog_save_again), new RetryClickListener(activity));
                    activity.promptDialog4.addCancelButton(activity.getString(R.string.ko_cancel), new CancelClickListener(activity));
                    activity.promptDialog4.show();
                    activity.promptDialog4.initView();
                }
                // A false flag makes the next onCreate skip the server fetch and show the intent's
                // head URL instead.
                SharedPreferenceUtils.setBoolean(activity, changeAvatarSuccessKey, false);
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setEventId("modify_profile_picture_failed");
                eventBuilder.put("resultCode", String.valueOf(code));
                eventBuilder.put("errorMsg", msg);
                StatsReporter.reset();
                StatsReporter.report(eventBuilder);
            }
        }

        @Override
        public void onResponseSucceed(Object result) {
            UserIconShowActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ToastUtils.showToast(activity, R.string.ko_modify_success);
                // finishOnInfoChange lets UserInfoChangeListener close the screen once
                // refreshUserInfo leads to an info change; until then the header shows the preview
                // decoded in uploadAvatar.
                activity.finishOnInfoChange = true;
                UserAccountManager.getInstance().refreshUserInfo();
                activity.hideShankLoading();
                activity.headerImageView.setImageBitmap(activity.avatarBitmap);
                SharedPreferenceUtils.setBoolean(activity, changeAvatarSuccessKey, true);
                StatsReporter.reset();
                StatsReporter.reportEvent("modify_profile_picture_success");
            }
        }

        @Override
        public void onResponseFailure(cn.elreza.ko.net.Response failure) {
            super.onResponseFailure(failure);
            LOG.d("onResponseFailure:" + failure.rawJson);
            UserIconShowActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.hideShankLoading();
                // The numeric codes 15 and 16 lead to showTips(1), just as the matching upload
                // error messages do.
                if (failure.code == 15 || failure.code == 16) {
                    activity.showTips(1);
                } else {
                    if (!activity.isFinishing()) {
                        if (activity.promptDialog4 == null) {
                            activity.promptDialog4 = new PromptDialog(activity);
                        }
                        activity.promptDialog4.setTitle(activity.getString(R.string.ko_modify_failed));
                        activity.promptDialog4.setMessage(activity.getString(R.string.ko_modify_dialog_error_msg));
                        activity.promptDialog4.addConfirmButton(activity.getString(R.string.ko_modify_dialog_save_again), new RetryClickListener(activity));
                        activity.promptDialog4.addCancelButton(activity.getString(R.string.ko_cancel), new CancelClickListener(activity));
                        activity.promptDialog4.show();
                        activity.promptDialog4.initView();
                    }
                }
                SharedPreferenceUtils.setBoolean(activity, changeAvatarSuccessKey, false);
                EventBuilder eventBuilder = new EventBuilder();
                eventBuilder.setEventId("modify_profile_picture_failed");
                eventBuilder.put("resultCode", String.valueOf(failure.code));
                eventBuilder.put("errorMsg", failure.message);
                StatsReporter.reset();
                StatsReporter.report(eventBuilder);
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It finishes the screen only after a
     * successful avatar change has set finishOnInfoChange, and it clears the flag so it acts once.
     */
    private final class UserInfoChangeListener implements UserManager.OnUserInfoChangeListener {
        @Override
        public void onUserInfoChanged() {
            if (!isFinishing() && finishOnInfoChange) {
                finish();
                UserIconShowActivity.this.finishOnInfoChange = false;
            }
        }
    }

    /**
     * Callback for the avatar fetch started in onCreate. Cancellation, error and failure all go
     * through finishLoading, which falls back to the intent's head URL. Success shows the first
     * URL of the returned UrlInfo array, or falls back when the array is null or empty.
     */
    private static final class AvatarLoadCallback extends SimpleRequestCallback {
        private WeakReference<UserIconShowActivity> activityRef;

        public AvatarLoadCallback(UserIconShowActivity activity) {
            this.activityRef = new WeakReference<UserIconShowActivity>(activity);
        }

        private void finishLoading() {
            UserIconShowActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.hideShankLoading();
                activity.loadLoginUserAvatar();
            }
        }

        @Override
        public void onRequestCancelled() {
            super.onRequestCancelled();
            finishLoading();
        }

        @Override
        public void onRequestError(int code, String msg) {
            super.onRequestError(code, msg);
            finishLoading();
        }

        @Override
        public void onResponseFailure(cn.elreza.ko.net.Response failure) {
            super.onResponseFailure(failure);
            finishLoading();
        }

        @Override
        public void onResponseSucceed(Object result) {
            // The result is cast to the network Response and its data to UrlInfo[]; for a
            // two-entry array only info[0].url is shown.
            cn.elreza.ko.net.Response resultData = (cn.elreza.ko.net.Response) result;
            LOG.d("request getAvatar success:" + resultData.rawJson);
            UserIconShowActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.hideShankLoading();
                if (resultData.data == null || ((UrlInfo[]) resultData.data).length == 0) {
                    activity.loadLoginUserAvatar();
                } else {
                    UrlInfo[] info = (UrlInfo[]) resultData.data;
                    ImageUtils.getInstance().showImage(info[0].url, activity.headerImageView);
                }
            }
        }
    }

    private boolean finishOnInfoChange = false;
    private UserInfoChangeListener userInfoListener = null;
    /**
     * Leaves the header unchanged when no head URL was passed in.
     */
    private void loadLoginUserAvatar() {
        if (!TextUtils.isEmpty(loginUserHeadUrl)) {
            ImageUtils.getInstance().showImage(loginUserHeadUrl, headerImageView);
        }
    }
    private RaceNoNetworkDialog noNetworkDialog7 = new RaceNoNetworkDialog();

    @Override
    protected final void onNetworkStateChanged(boolean isNetworkAvailable) {
        super.onNetworkStateChanged(isNetworkAvailable);
        if (!isNetworkAvailable) {
            this.noNetworkDialog7.show(this);
        } else {
            this.noNetworkDialog7.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_icon_show);
        // This must come before the preference read below, which uses the key built here.
        loginUserId = UserAccountManager.getInstance().getLoginUserId();
        changeAvatarSuccessKey = loginUserId + "change_avatar_success";
        loginUserHeadUrl = getIntent().getStringExtra("loginUserHeardUrl");
        LOG.d("mLoginUserHeadUrl:" + loginUserHeadUrl);
        initActionBar();
        userInfoListener = new UserInfoChangeListener();
        UserAccountManager.getInstance().registerOnUserInfoChangeListener(userInfoListener);

        // 头像图片文件的保存目录
        String temp = FileSystemBasicUtils.getSDCardPath(this) + "/a";
        // The save directory is created if missing; the three work files are only named here and
        // are written later by the camera and the crop screen.
        File saveDir = new File(temp);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        hdAvatarFile = new File(saveDir.getAbsolutePath() + "/iconHD.png");
        smallAvatarFile = new File(saveDir.getAbsolutePath() + "/iconSmall.png");
        cameraFile = new File(saveDir.getAbsolutePath() + "/iconCamera.png");
        // A missing preference reads as true, so the server avatar is fetched unless the last
        // avatar change for this user failed; without a network the intent's head URL is shown
        // directly.
        if (SharedPreferenceUtils.getBoolean(this, changeAvatarSuccessKey, true) && NetWorkManager.getInstance().hasNetwork()) {
            showShankLoading(true, getString(R.string.ko_load_more));
            UserAccountManager.getInstance().getAvatar(this, new AvatarLoadCallback(this));
        } else {
            loadLoginUserAvatar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        // Unregistering keeps the account manager from calling onUserInfoChanged on a destroyed
        // screen.
        if (userInfoListener != null) {
            UserAccountManager.getInstance().unregisterOnUserInfoChangeListener(userInfoListener);
            userInfoListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared on the first resume after the permission request, so the camera
        // opens at most once per request and only if the permission was granted; a denial leaves
        // the screen as it was.
        if (this.permissionRequested) {
            this.permissionRequested = false;
            Intent mIntent;
            if (ContextCompat.checkSelfPermission(UserIconShowActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(mIntent, 1001);
            }
        }
    }
}
