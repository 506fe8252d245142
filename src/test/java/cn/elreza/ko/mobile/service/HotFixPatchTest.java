package cn.elreza.ko.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import cn.elreza.ko.mobile.arena.AppHost;
import cn.elreza.ko.mobile.arena.FromHomeTest;
import cn.elreza.ko.mobile.mail.PatchManager;
import cn.elreza.ko.util.SharedPreferenceUtils;
import com.tencent.tinker.loader.TinkerPatchFiles;

/** The stand-in offers patch 1: Home fetches it, checks it and hands it to Tinker, once; the next start fetches nothing. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HotFixPatchTest extends FromHomeTest {

    @Test
    public void aNewerPatchIsAppliedOnceAndTheNextStartFetchesNothing() throws Exception {
        for (int i = 0; i < 100 && SharedPreferenceUtils.getInt(app, "current_patch_version", 0) == 0; i++) {
            AppHost.step();
            AppHost.startServices(app);
        }
        assertEquals(1, SharedPreferenceUtils.getInt(app, "current_patch_version", 0));
        assertTrue(TinkerPatchFiles.infoFile(TinkerPatchFiles.patchDirectory(app)).isFile());
        assertEquals(1, patchDownloads());

        // the next start: a new process asks again (the request goes out once per process)
        AppHost.closeAll(stack);
        PatchManager.getInstance().requested = false;
        AppHost.run(app, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 8, stack);
        assertEquals(2, server.calls.stream().filter(p -> p.endsWith("arena/getHotFixPatch.do")).count());
        assertEquals(1, patchDownloads());
    }

    private long patchDownloads() {
        return server.calls.stream().filter(p -> p.endsWith("/download/ko_patch_1.zip")).count();
    }
}
