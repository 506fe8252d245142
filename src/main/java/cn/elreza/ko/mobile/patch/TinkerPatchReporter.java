/*
 * Subclasses DefaultPatchReporter to receive Tinker patch-application results. Its only override
 * forwards the outcome to the superclass unchanged.
 */
package cn.elreza.ko.mobile.patch;

import android.content.Context;

import cn.elreza.ko.log.Logger;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;

import java.io.File;

/**
 * 自定义的patch 监听器
 */
public class TinkerPatchReporter extends DefaultPatchReporter {

    private static final Logger logger = Logger.getLogger(TinkerPatchReporter.class);

    public TinkerPatchReporter(Context context) {
        super(context);
    }

    /**
     * Receives whether applying the given patch file succeeded and how long it took, then keeps
     * the default handling.
     */
    @Override
    public void onPatchResult(File patch, boolean result, long cost) {
        super.onPatchResult(patch, result, cost);
    }

}
