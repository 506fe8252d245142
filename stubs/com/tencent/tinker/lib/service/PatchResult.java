/*
 * Stand-in for Tencent Tinker's PatchResult (hot-patch library, not served here): what a patch run
 * produced, handed to the result service. Only the fields the project reads, plus the cost and the
 * error that toString shows.
 */
package com.tencent.tinker.lib.service;

import java.io.Serializable;

public class PatchResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isSuccess;
    public String rawPatchFilePath;
    public long costTime;
    public Throwable e;

    @Override
    public String toString() {
        return "PatchResult{isSuccess=" + isSuccess + ", rawPatchFilePath=" + rawPatchFilePath
                + ", costTime=" + costTime + (e == null ? "" : ", e=" + e) + "}";
    }
}
