/*
 * Adds and removes home-screen shortcuts for games through the launcher INSTALL_SHORTCUT and
 * UNINSTALL_SHORTCUT broadcasts; each shortcut opens a game-detail activity carrying the game's
 * name. Whether a shortcut exists is taken first from a shared-preference flag keyed by game name
 * plus "_shortCut", which the add and remove methods set. Failing that, the launcher's favorites
 * content provider is queried; its authority is found by scanning installed providers and cached
 * in a static URI for the rest of the process. loadGameShortcutIcon fetches a game icon
 * asynchronously, and its callback then calls addShortcutWithIcon.
 */
package cn.elreza.ko.mobile.helper;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.image.ImageManager;
import cn.elreza.ko.log.Logger;
import cn.elreza.ko.mobile.activity.GameDetailActivity;
import cn.elreza.ko.mobile.arenalibrary.R;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.extras.IntentKeys;
import cn.elreza.ko.util.ImageUtils;
import cn.elreza.ko.util.SharedPreferenceUtils;
import cn.elreza.ko.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShortcutHelper {
    private static final Logger logger = Logger.getLogger(ShortcutHelper.class);
    /**
     * Favorites provider URI, built on the first hasShortcut lookup that gets past the preference
     * check. Once set it is never recomputed, even if the default launcher changes.
     */
    private static String cachedFavoritesUri = null;

    /**
     * Finds the package of the activity that answers the home intent. Returns "" when nothing
     * resolves, or when the answer is the system "android" package, which is what resolves when no
     * single home app is chosen as default.
     */
    private static String getLauncherPackage(final Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo localResolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        String pkgName = "";
        if (localResolveInfo != null && localResolveInfo.activityInfo != null) {
            if ("android".equals(localResolveInfo.activityInfo.packageName)) {
                pkgName = "";
            } else {
                pkgName = localResolveInfo.activityInfo.packageName;
            }
        }
        return pkgName;
    }

    public static void addShortcut(Context context, int nResID, String gameName, Class<?> cls) {
        // langcherPkg is filled only when no provider guarded by the generic launcher read
        // permission was found; otherwise it stays "". It is also passed to the stats report.
        String authorityExpanded = findLauncherAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
        String langcherPkg = "";
        if (authorityExpanded == null || "".equals(authorityExpanded.trim())) {
            langcherPkg = getLauncherPackage(context);
        }
        boolean hasWritePermission = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                // Sets the flag when any requested permission starts with langcherPkg. While
                // langcherPkg is "", every non-empty permission matches, so an app requesting at
                // least one permission passes. With a launcher package name set, only permissions
                // beginning with that name pass.
                for (String aPermission : permissions) {
                    if (!TextUtils.isEmpty(aPermission) && aPermission.startsWith(langcherPkg)) {
                        hasWritePermission = true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (hasWritePermission) {
            if (!hasShortcut(context, gameName)) {
                // The flag is written before the broadcast is sent, so later hasShortcut calls
                // report the shortcut at once without asking the launcher.
                SharedPreferenceUtils.setBoolean(context, gameName + "_shortCut", true);
                Intent shortCastIntent  = new Intent();
                shortCastIntent.setAction("ko.intent.action.GAME_DETAIL");
                shortCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The game ID extra is always 0 here; the name is what identifies the game to the
                // target activity.
                shortCastIntent.putExtra("KOExtenal_Game_ID", 0);
                shortCastIntent.putExtra("KOExtenal_Game_NAME", gameName);
                shortCastIntent.putExtra(IntentKeys.startGameFrom, 15);
                shortCastIntent.setComponent(new ComponentName(context, cls));
                Intent addShortcutIntent = new Intent();
                // Asks the launcher not to add a second icon when one with the same name and
                // intent already exists.
                addShortcutIntent.putExtra("duplicate", false);
                addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                // The icon is decoded from the given drawable resource id. The extras use the
                // legacy shortcut keys that the launcher reads from this broadcast.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), nResID);
                addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", gameName);
                addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortCastIntent);
                context.sendBroadcast(addShortcutIntent);
                StatsReporter.getInstance();
                StatsReporter.reportShortcutAdded(0, gameName, langcherPkg);

                // The toast naming the game is shown after the broadcast is sent, whether or not
                // the launcher accepts it.
                String strTip = context.getResources().getString(R.string.ko_tip_shortcut_sucess,
                        gameName);
                ToastUtils.showToast(context, strTip);
            }
        }
    }

    /**
     * Same checks and broadcast as addShortcut, but with a caller-supplied bitmap and the real
     * game ID. It adds no launch-source extra and shows no toast, and a null bitmap does nothing.
     */
    public static void addShortcutWithIcon(Context context, Bitmap bitmap, String gameName, int gameID, Class<?> cls) {
        if (bitmap == null) return;
        String authorityExpanded = findLauncherAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
        String langcherPkg = "";
        if (authorityExpanded == null || "".equals(authorityExpanded.trim())) {
            langcherPkg = getLauncherPackage(context);
        }
        boolean hasWritePermission = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String aPermission : permissions) {
                    if (!TextUtils.isEmpty(aPermission) && aPermission.startsWith(langcherPkg)) {
                        hasWritePermission = true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (hasWritePermission) {
            if (!hasShortcut(context, gameName)) {
                SharedPreferenceUtils.setBoolean(context, gameName + "_shortCut", true);
                Intent shortCastIntent  = new Intent();
                shortCastIntent.setAction("ko.intent.action.GAME_DETAIL");
                shortCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shortCastIntent.putExtra("KOExtenal_Game_ID", gameID);
                shortCastIntent.putExtra("KOExtenal_Game_NAME", gameName);
                shortCastIntent.setComponent(new ComponentName(context, cls));
                Intent addShortcutIntent = new Intent();
                addShortcutIntent.putExtra("duplicate", false);
                addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                // Scales the icon to the platform's launcher icon size in pixels. If scaling
                // throws, the unscaled bitmap is sent instead.
                int nPxDimension = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
                Bitmap cbitmap = null;
                try {
                    cbitmap = Bitmap.createScaledBitmap(bitmap, nPxDimension, nPxDimension, true);
                } catch (Exception e) {
                    logger.e("create short icon fail,erro:" + e.getMessage());
                }
                addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON", cbitmap != null ? cbitmap : bitmap);
                addShortcutIntent.putExtra("android.intent.extra.shortcut.NAME", gameName);
                addShortcutIntent.putExtra("android.intent.extra.shortcut.INTENT", shortCastIntent);
                context.sendBroadcast(addShortcutIntent);
                StatsReporter.getInstance();
                StatsReporter.reportShortcutAdded(gameID, gameName, langcherPkg);
            }
        }
    }

    /**
     * Uses getIconA when it has more than one character, otherwise getIconUrl, and loads it
     * through ImageUtils. Any exception is swallowed, and a null game does nothing.
     */
    public static void loadGameShortcutIcon(final Context context, final Game game) {
        if (game != null) {
            try {
                String fullPathUrl = game.getIconA();
                if (null != fullPathUrl && fullPathUrl.length() > 1) {
                    ImageUtils.getInstance().loadImage(fullPathUrl, new GameIconCallback(context, game));
                } else {
                    fullPathUrl = game.getIconUrl();
                    ImageUtils.getInstance().loadImage(fullPathUrl, new GameIconCallback(context, game));
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Acts only when hasShortcut reports a shortcut. It clears the flag first, then asks the
     * launcher to drop the shortcut named gameName whose intent targets GameDetailActivity with
     * the GAME_DETAIL action and default category.
     */
    public static void removeShortcut(Context context, String gameName) {
        if (hasShortcut(context, gameName)) {
            SharedPreferenceUtils.setBoolean(context, gameName + "_shortCut", false);
            Intent shortcutIntent = new Intent();
            shortcutIntent.setAction("ko.intent.action.GAME_DETAIL");
            shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
            shortcutIntent.setComponent(new ComponentName(context, GameDetailActivity.class));

            Intent intent = new Intent();
            intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            intent.putExtra("android.intent.extra.shortcut.NAME", gameName);
            intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            context.sendBroadcast(intent);
            StatsReporter.getInstance();
            StatsReporter.reportShortcutRemoved(gameName);
        }
    }

    /**
     * A true preference flag wins outright, and a missing context or empty name gives false. Only
     * then is the launcher's favorites table queried for a row whose title equals the game name.
     */
    public static boolean hasShortcut(final Context context, final String gameName) {
        boolean existFlag = false;
        if (SharedPreferenceUtils.getBoolean(context, gameName + "_shortCut", false)) {
            existFlag = true;
        } else if (context == null || TextUtils.isEmpty(gameName)) {
            existFlag =  false;
        } else {

            // Resolve the launcher's favorites provider once and cache its URI.
            if (TextUtils.isEmpty(cachedFavoritesUri)) {
                String authorityExpanded = findLauncherAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
                if (authorityExpanded == null || "".equals(authorityExpanded.trim())) {
                    authorityExpanded = findLauncherAuthority(context, getLauncherPackage(context) + ".permission.READ_SETTINGS");
                }
                if (TextUtils.isEmpty(authorityExpanded)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                        authorityExpanded = "com.android.launcher.settings";
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        authorityExpanded = "com.android.launcher2.settings";
                    } else {
                        authorityExpanded = "com.android.launcher3.settings";
                    }
                }
                cachedFavoritesUri = "content://" + authorityExpanded + "/favorites?notify=true";
            }

            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                if (!TextUtils.isEmpty(cachedFavoritesUri)) {
                    // Only the title column is requested, and it is matched through a bound
                    // argument so the game name needs no escaping. Any returned row counts as an
                    // existing shortcut.
                    cursor = resolver.query(Uri.parse(cachedFavoritesUri), new String[] {"title"},
                            "title=?", new String[] {gameName}, null);

                    if (cursor != null && cursor.getCount() > 0) {
                        existFlag = true;
                    }
                }
            } catch (Exception e) {
                // Query failures, such as a SecurityException when the app may not read launcher
                // settings, leave the result false.
                e.printStackTrace();
                e.getMessage();
            } finally {
                // Closed in finally so the cursor is released whether the query succeeds, returns
                // no rows or throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return  existFlag;
    }

    /**
     * Scans the providers of every installed package and returns the first authority whose read or
     * write permission equals the given permission and whose name contains ".launcher.settings".
     * Returns "" for an empty permission, a null package list, no match or any exception; callers
     * treat "" as not found.
     */
    private static String findLauncherAuthority(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }

        String providerAuthority = "";
        try {
            List<PackageInfo> list = context.getPackageManager().
                    getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (list == null) {
                return providerAuthority;
            }
            for (PackageInfo pack : list) {
                ProviderInfo[] providers = pack.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if ((permission.equals(provider.readPermission) || permission
                                .equals(provider.writePermission))
                                && !TextUtils.isEmpty(provider.authority)
                                && provider.authority.contains(".launcher.settings")) {
                            return provider.authority;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return providerAuthority;
    }

    /**
     * Receives the icon load result. The game and context are held weakly so a pending load
     * doesn't keep them alive; if either is gone when the image arrives, no shortcut is made.
     */
    private static final class GameIconCallback implements ImageManager.ImageCallback {
        private WeakReference<Game> gameRef;
        private WeakReference<Context> contextRef;

        private GameIconCallback(Context context, Game game) {
            gameRef = new WeakReference<>(game);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
        }

        @Override
        public final void onResponse(ImageLoader.ImageContainer iv, boolean flag) {
            if (null != gameRef.get() && null != contextRef.get()) {
                // Volley's ImageLoader may first answer with an empty container before the image
                // arrives, so only a response carrying a bitmap adds the shortcut. That shortcut
                // always targets GameDetailActivity.
                if (null != iv.getBitmap()) {
                    addShortcutWithIcon(contextRef.get(), iv.getBitmap(), gameRef.get().getName(), gameRef.get().getID(), GameDetailActivity.class);
                }
            }
        }
    }
}
