/*
 * Covers the avatar screen's two sources. For the album, the test answers the gallery pick with a
 * content URI whose media provider returns the path of a JPEG the test wrote. It then confirms on
 * the crop screen, hands that result back to the avatar screen, and waits for the success toast
 * and for the user's avatar URL to end in the uploaded file's path. For the camera, it only checks
 * that tapping Take photo requests the CAMERA permission. Results are delivered by hand with
 * receiveResult, each after the started activity it answers.
 */
package cn.elreza.ko.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import cn.elreza.ko.bnet.user.UserAccountManager;
import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.arenalibrary.R;

/** The user picks a photo for the avatar, crops it, and it is uploaded and becomes the avatar. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserIconShowActivityTest extends FromHomeTest {

    @Test
    public void aPickedPhotoCroppedIsUploadedAndBecomesTheAvatar() throws Exception {
        UserIconShowActivity.clearInputMethodViews(AppHost.top(stack));
        AppHost.go(app, stack, 1);
        Activity show = AppHost.top(stack);
        show.findViewById(R.id.user_icon_show_btn_photo_album).performClick();

        // the user picks a photo in the gallery, whose media store gives its file
        ShadowActivity.IntentForResult gallery = shadowOf(show).getNextStartedActivityForResult();
        // The album button must start a pick for a result; its intent is kept so the pick can be
        // answered below.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // An 800×600 JPEG in the cache dir gives the pick a real file to decode and crop.
        final File file = new File(app.getCacheDir(), "photo.jpg");
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // A single _data column holding the file's path is returned for any query; this is
                // what maps the picked URI to the file.
                MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
                cursor.addRow(new Object[] {file.getAbsolutePath()});
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Answers the gallery request with RESULT_OK and the media URI, after which the crop
        // activity is expected to be the next one started.
        shadowOf(show).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/1")));

        ShadowActivity.IntentForResult clip = shadowOf(show).getNextStartedActivityForResult();
        AppHost.go(app, stack, 1);
        Activity clipScreen = AppHost.top(stack);
        assertEquals("UserIconClipActivity", clipScreen.getClass().getSimpleName());
        // Confirms the crop on the clip screen.
        clipScreen.findViewById(R.id.button1).performClick();
        AppHost.go(app, stack, 1);
        // The crop result is delivered to the avatar screen by hand, as RESULT_OK with no data.
        shadowOf(show).receiveResult(clip.intent, Activity.RESULT_OK, null);
        AppHost.until(() -> ShadowToast.showedToast(app.getString(R.string.ko_modify_success)), 100, 10);

        // The toast alone does not prove the avatar changed, so the app runs up to 10 s until the
        // user's avatar URL points at the uploaded file.
        AppHost.go(app, stack, 10,
                () -> UserAccountManager.getInstance().getLoginUserHeardUrl().endsWith("/upload/avatar/u1.jpg"));
        assertTrue(UserAccountManager.getInstance().getLoginUserHeardUrl().endsWith("/upload/avatar/u1.jpg"));
    }

    @Test
    public void takingAPhotoAsksForTheCamera() throws Exception {
        UserIconShowActivity.clearInputMethodViews(AppHost.top(stack));
        AppHost.go(app, stack, 1);
        Activity show = AppHost.top(stack);
        show.findViewById(R.id.user_icon_show_btn_take_photo).performClick();

        // the camera isn't granted yet: the system asks the user for it
        ShadowActivity.PermissionsRequest asked = shadowOf(show).getLastRequestedPermission();
        // A missing request yields null here, so the assertion reports a plain mismatch instead of
        // throwing a NullPointerException.
        assertEquals(Manifest.permission.CAMERA, asked == null ? null : asked.requestedPermissions[0]);
    }
}
