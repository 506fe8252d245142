/*
 * Holds the arguments of one plugin launch so it can be posted to a Handler with a delay. When
 * run, it starts the plugin, then records the launch in KoGameManager and AppInfo2, and reports
 * success with code 0. Each later step runs only if startPlugin returns without throwing.
 */
package cn.elreza.ko.tv.launch;

import android.os.Bundle;

import cn.elreza.ko.game.KoGameManager;
import cn.elreza.ko.download.vo.Game;
import cn.elreza.ko.support.stats.StatsReporter;
import cn.elreza.ko.tv.app.AppInfo2;
import cn.elreza.ko.tv.app.KoCoreBaseActivity;

import com.cx.puse.PluginsManager;

final class PluginStartTask implements Runnable {
    /**
     * The activity and bundle stay referenced until the posted task runs, which keeps the activity
     * reachable for at least the posting delay.
     */
    final KoCoreBaseActivity activity;
    final Bundle bundle;
    final Game game;
    /**
     * Passed separately from game; GameLauncher supplies game.getPackageName() here.
     */
    final String packageName;
    final String statsKey;

    /**
     * sourceKey is the stats source key, passed unchanged to reportGameStart.
     */
    PluginStartTask(KoCoreBaseActivity activity, String packageName, Bundle bundle, Game game, String sourceKey) {
        this.activity = activity;
        this.packageName = packageName;
        this.bundle = bundle;
        this.game = game;
        this.statsKey = sourceKey;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Success is reported once startPlugin returns, whatever the plugin does afterwards.
        PluginsManager.getInstance().startPlugin(this.activity, this.packageName, this.bundle);
        KoGameManager.getInstance().recordGameLaunch(this.game.getID(), null);
        AppInfo2.getInstance().onGameLaunched(this.game.getID());
        StatsReporter.getInstance().reportGameStart(this.game, this.statsKey, 0, "success");
    }
}
