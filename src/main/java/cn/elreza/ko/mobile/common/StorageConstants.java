/*
 * Gives the kogamebox folder path under external storage, built once when the interface is
 * initialized.
 */
package cn.elreza.ko.mobile.common;

import android.os.Environment;

public interface StorageConstants {
    /**
     * kogamebox存储根目录
     */
    interface KoBoxDirs {
        String kogameboxDir = Environment.getExternalStorageDirectory().getPath() + "/kogamebox/";
    }
}
