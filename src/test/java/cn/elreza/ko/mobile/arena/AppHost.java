package cn.elreza.ko.mobile.arena;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import org.robolectric.RuntimeEnvironment;
import cn.elreza.ko.crash.CrashManager;
import standin.server.StandInServer;

/**
 * What Android would do around the app, for the start and the tests: the stand-in server and the setting that points
 * the app at it, and an activity stack that follows the screens the app starts and finishes by itself.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Creates the app as Android does (the test is {@code @LazyApplication(LazyLoad.ON)}). On a device,
     * Application.onCreate ends in CrashManager.loopSafely, which runs the main thread's message loop from there on.
     * Here the host (Robolectric) runs that loop and the tests idle it, and onCreate must return: so the host marks
     * the loop as started, as loopSafely does for a loop already running.
     */
    public static Application app() {
        if (Boolean.getBoolean("launch.log")) {
            ShadowLog.stream = System.out;
        }
        // Frames come every 16 ms of app time, as on a screen: an endless animation (a spinner) runs while the
        // looper runs, instead of the looper drawing frame after frame in no time.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // As on a device, the external storage (where the games go) is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Field started = CrashManager.class.getDeclaredField("isStart");
            started.setAccessible(true);
            started.setBoolean(CrashManager.getInstance(), true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in server and writes the server setting into the app's preferences, as a device has it. */
    public static StandInServer startServer() throws Exception {
        return startServer(new StandInServer());
    }

    public static StandInServer startServer(StandInServer server) throws Exception {
        newProcess();
        server.start();
        Application app = app();
        // Android hands the app's RemoteService to whoever binds it (a game, from its process)
        Intent remote = new Intent().setClassName(app.getPackageName(), "com.belviria.remote.server.RemoteService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(remote, remote.getComponent(),
                Robolectric.setupService(com.belviria.remote.server.RemoteService.class).onBind(remote));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("serverConfig_0", server.serverConfigJson()).commit();
        return server;
    }

    /**
     * Installs the Baidu app's stand-in (stubs/com/baidu/sumeru/sso), as on a phone that has the Baidu app: its
     * sign-on screen answers InvokerUtil's SSO and uid-change requests. Without it no app answers them.
     */
    public static void installBaiduApp(Application app) throws Exception {
        android.content.ComponentName sso = new android.content.ComponentName("com.baidu.sumeru.sso",
                "com.baidu.sumeru.sso.SsoActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sso);
        for (String action : new String[] {"baidussoAction", "uidChangeAction"}) {
            android.content.IntentFilter filter = new android.content.IntentFilter("com.baidu.sumeru.sso.intent.action." + action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(sso, filter);
        }
    }

    /**
     * Installs the Le phone's account app's stand-in (stubs/com/letv/android/agent), as on a Le phone: its
     * GuideActivity signs apps in with the phone's Le account, its ICheckUserInfoManager service answers which
     * account that is. Without it the phone is no Le phone.
     */
    public static void installLeAccountApp(Application app) throws Exception {
        String agent = "com.letv.android.agent";
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new android.content.ComponentName(agent,
                agent + ".GuideActivity"));
        Intent check = new Intent(agent + ".aidl.ICheckUserInfoManager").setPackage(agent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(check, new android.content.ComponentName(agent,
                agent + ".CheckUserInfoService"), Robolectric.setupService(com.letv.android.agent.CheckUserInfoService.class)
                .onBind(check));
    }

    /**
     * Runs the main looper in steps of stepMs app time (0: only what is due), with short real sleeps for the network
     * and download threads, until done holds; fails after about maxSeconds of real time.
     */
    public static void until(BooleanSupplier done, long stepMs, int maxSeconds) throws InterruptedException {
        for (int i = 0; i < maxSeconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("condition not reached in " + maxSeconds + " s");
        }
    }

    /**
     * Each test is a new start of the app's process, but Robolectric keeps the classes (and their static fields)
     * from one test to the next: the singletons the start goes through are made anew, as a new process has them.
     */
    private static void newProcess() throws ReflectiveOperationException {
        for (String name : new String[] {"cn.elreza.permission.AcpManager#instance",
                "com.calvilio.user.sdk.core.UserManager#mInstance", "cn.elreza.ko.managers.AccountManager#instance",
                "cn.elreza.ko.api.GameListManager#instance", "cn.elreza.ko.net.ServerConfigsManager#serverConfigs",
                "cn.elreza.ko.mobile.activity.HomeActivity#sInstance", "cn.elreza.ko.support.update.UpdateChecker#instance", "cn.elreza.ko.mobile.mail.GameDownloader#instance", "cn.elreza.ko.mobile.mail.PatchManager#instance",
                "cn.elreza.ko.mobile.mail.ActivityStack#instance"}) {
            setStatic(name, null);
        }
        setStatic("cn.elreza.ko.api.GuideManager#instance", fresh("cn.elreza.ko.api.GuideManager"));
        setStatic("cn.elreza.ko.api.AdManager#instance", fresh("cn.elreza.ko.api.AdManager"));
        setStatic("cn.elreza.ko.game.KoGameManager#instance", fresh("cn.elreza.ko.game.KoGameManager"));
        // images load through a new request queue of the app's context; the last process's queue stops
        if (cn.elreza.ko.image.ImageManager.getInstance().requestQueue != null) {
            cn.elreza.ko.image.ImageManager.getInstance().requestQueue.stop();
        }
        setStatic("cn.elreza.ko.image.ImageManager#INSTANCE", fresh("cn.elreza.ko.image.ImageManager"));
        // the missions' timed refresh ends with the last process
        if (cn.elreza.ko.api.MissionManager.getInstance().reportTimer != null) {
            cn.elreza.ko.api.MissionManager.getInstance().reportTimer.cancel();
            cn.elreza.ko.api.MissionManager.getInstance().reportTimer = null;
        }
        setStatic("cn.elreza.ko.util.ImageUtils#instance", null);
        setStatic("cn.elreza.ko.download.db.DownloadDbHelper#instance", null);
        setStatic("cn.elreza.ko.support.stats.StatsReporter#instance", null);
        for (String download : new String[] {"cn.elreza.ko.download.DownloadManager",
                "cn.elreza.ko.download.task.DownloadTaskManager", "cn.elreza.ko.download.db.DownloadStore"}) {
            setStatic(download + "#instance", fresh(download));
        }
        Object network = Class.forName("cn.elreza.ko.net.NetWorkManager").getMethod("getInstance").invoke(null);
        Object unused = fresh("cn.elreza.ko.net.NetWorkManager");
        for (Field f : network.getClass().getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                if (java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    ((java.util.Collection<?>) f.get(network)).clear();
                } else {
                    f.set(network, f.get(unused));
                }
            }
        }
        setStatic("cn.elreza.ko.mobile.activity.HomeActivity#currentTabIndex", 2);
        Field fragments = Class.forName("cn.elreza.ko.mobile.activity.HomeActivity$FragmentFactory")
                .getDeclaredField("fragmentCache");
        fragments.setAccessible(true);
        ((java.util.Map<?, ?>) fragments.get(null)).clear();
        // the battle session and the engine start unconnected, with no listeners (the engine's native library loads in
        // one sandbox only: it is touched only where a test used it)
        Object events = Class.forName("cn.elreza.ko.api.EventManager").getMethod("getInstance").invoke(null);
        boolean engineUsed = (Boolean) field(events, "initialized");
        events.getClass().getMethod("release").invoke(events);
        // no game of the last process is connected (its end would have reached handleMessengerDisConnect)
        events.getClass().getField("gameLaunched").setBoolean(events, false);
        ((java.util.Collection<?>) field(events, "listeners")).clear();
        com.belviria.remote.server.RemoteService.listeners.clear();
        if (engineUsed) {
            Object engine = Class.forName("com.calvilio.engine.sdk.CalviLioEngine").getMethod("getInstance").invoke(null);
            engine.getClass().getMethod("uninit").invoke(engine);
        }
        answered.clear();
        askedForResult.clear();
        results.clear();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Object fresh(String className) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> c = Class.forName(className).getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static void setStatic(String classAndField, Object value) throws ReflectiveOperationException {
        String[] parts = classAndField.split("#");
        Field f = Class.forName(parts[0]).getDeclaredField(parts[1]);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Opens intent, then runs the main looper for the given app time, following started and finished activities. */
    public static List<String> run(Application app, Intent intent, int seconds,
            List<ActivityController<? extends Activity>> stack) throws Exception {
        return run(app, intent, seconds, stack, null);
    }

    /** What a test waits for while the app runs. */
    public interface Until {
        boolean done() throws Exception;
    }

    /** As run, stopping early (before following what the app started last) once until is done. */
    public static List<String> run(Application app, Intent intent, int seconds,
            List<ActivityController<? extends Activity>> stack, Until until) throws Exception {
        List<String> seen = new ArrayList<>();
        open(app, intent, stack, seen);
        for (int i = 0; i < seconds * 10 && (until == null || !until.done()); i++) {
            step();
            follow(app, stack, seen);
        }
        return seen;
    }

    /** Runs the app for the given app time after a user's tap, following the screens it opens and closes. */
    public static void go(Application app, List<ActivityController<? extends Activity>> stack, int seconds)
            throws Exception {
        go(app, stack, seconds, null);
    }

    /** As go, stopping early once until is done. */
    public static void go(Application app, List<ActivityController<? extends Activity>> stack, int seconds,
            Until until) throws Exception {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < seconds * 10 && (until == null || !until.done()); i++) {
            step();
            follow(app, stack, seen);
        }
    }

    /**
     * Runs the main looper for 100 ms of app time, and lets 50 ms of real time pass so that answers
     * from the stand-in server and images reach the app's background threads on time.
     */
    public static void step() throws InterruptedException {
        Thread.sleep(REAL_MILLIS_PER_STEP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static final long REAL_MILLIS_PER_STEP = 50;

    /** How the user answers the system's permission requests; -Dlaunch.permissions=deny denies them. */
    public static boolean grantPermissions = !"deny".equals(System.getProperty("launch.permissions"));

    /** The button the user presses on the app's dialog after refusing: close, or BUTTON_POSITIVE for settings. */
    public static int refusalButton = DialogInterface.BUTTON_NEGATIVE;

    private static final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    /** Opens the activities started since the last call, and closes the finished ones. */
    public static void follow(Application app, List<ActivityController<? extends Activity>> stack, List<String> seen)
            throws Exception {
        answerPermissionRequest(app, top(stack));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            lastLook(top(stack));
            open(app, next, stack, seen);
        }
        boolean popped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                lastLook(stack.get(i).get());
                ActivityController<? extends Activity> c = stack.remove(i);
                c.pause().stop().destroy();
                Object[] asked = askedForResult.remove(c.get());
                if (asked != null) {
                    results.add(new Object[] {asked[0], asked[1], shadowOf(c.get()).getResultCode(),
                            shadowOf(c.get()).getResultIntent()});
                }
                popped = i == stack.size();
            }
        }
        if (popped && !stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            c.restart();
            deliverResults(c.get());
            c.resume();
            report(c.get(), seen);
        }
    }

    /** Starts each service the app started since the last call, as Android does (create, then its start command). */
    public static void startServices(Application app) throws Exception {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> cls = Class.forName(started.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            Robolectric.buildService(cls, started).create().startCommand(0, 1);
        }
    }

    /** Answers the system's permission dialog as the user would, once per request. */
    private static void answerPermissionRequest(Application app, Activity activity) {
        if (activity == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grantPermissions) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        System.out.println("User " + (grantPermissions ? "grants " : "denies ") + Arrays.toString(request.requestedPermissions));
        // handed back as Android does (Activity.dispatchRequestPermissionsResult), which also ends the request, so that
        // the activity may ask again
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                request.requestedPermissions).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        AlertDialog refused = grantPermissions ? null : ShadowAlertDialog.getLatestAlertDialog();
        if (refused != null && refused.isShowing()) {
            Button close = refused.getButton(refusalButton);
            System.out.println("User presses \"" + close.getText() + "\" on: " + shadowOf(refused).getMessage());
            close.performClick();
        }
    }

    public static Activity top(List<ActivityController<? extends Activity>> stack) {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private static void open(Application app, Intent intent, List<ActivityController<? extends Activity>> stack,
            List<String> seen) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("No activity answers " + intent);
                return;
            }
            name = info.activityInfo.name;
        }
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && cls.isInstance(top(stack))) {
            stack.get(stack.size() - 1).newIntent(intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Activity caller = top(stack);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        int requestCode = requestCode(intent);
        if (caller != null && requestCode >= 0) {
            askedForResult.put(c.get(), new Object[] {caller, requestCode});
        }
        stack.add(c);
        c.setup();
        report(c.get(), seen);
    }

    /** The activities started for a result: their caller and request code. */
    private static final java.util.Map<Activity, Object[]> askedForResult = new IdentityHashMap<>();

    /** Results of finished activities, not yet handed to their callers: caller, request code, result code, data. */
    private static final List<Object[]> results = new ArrayList<>();

    /** The request code the app started intent with (-1: not for a result). */
    private static int requestCode(Intent intent) throws ReflectiveOperationException {
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(
                ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        // compared one by one: a key keeps the hash of its intent as started, before an implicit intent got the
        // component of the app that answers it
        for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) field(instrumentation, "intentRequestCodeMap")).entrySet()) {
            if (((Intent.FilterComparison) e.getKey()).getIntent().filterEquals(intent)) {
                return (Integer) field(e.getValue(), "requestCode");
            }
        }
        return -1;
    }

    /** As Android does before the caller resumes: hands it the results of the activities it started for one. */
    private static void deliverResults(Activity caller) {
        for (java.util.Iterator<Object[]> it = results.iterator(); it.hasNext();) {
            Object[] r = it.next();
            if (r[0] == caller) {
                it.remove();
                shadowOf(caller).callOnActivityResult((Integer) r[1], (Integer) r[2], (Intent) r[3]);
            }
        }
    }

    private static void report(Activity activity, List<String> seen) {
        seen.add(activity.getClass().getSimpleName());
        System.out.println("Top activity: " + activity.getClass().getName());
    }

    /** Where each screen is drawn as last seen before it leaves the top (NAME.png); null draws none. */
    public static File screenshots;

    private static void lastLook(Activity activity) throws Exception {
        if (screenshots != null && activity != null && activity.getWindow().getDecorView().getWidth() > 0) {
            screenshot(activity, new File(screenshots, activity.getClass().getSimpleName() + ".png"));
        }
    }

    /** The user leaves the app: every open screen is closed, the process stays. */
    public static void closeAll(List<ActivityController<? extends Activity>> stack) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.remove(i).pause().stop().destroy();
        }
    }

    /** Draws view (a screen's window or a part of it) into target/screenshots/NAME.png when run with
     * -Drobolectric.graphicsMode=NATIVE. */
    public static void look(View view, String name) throws Exception {
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            new File("target/screenshots").mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File("target/screenshots/" + name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
