package cn.elreza.ko.data;

import java.io.File;

/**
 * 外部存储卷
 */
public class StorageVolume {

    /**
     * 挂载路径
     */
    public String path;
    /**
     * 挂载状态: 1 mounted, 2 ejected, 3 removed
     */
    public int state;
    /**
     * 可用空间 (bytes), measured when the volume was listed
     */
    public long freeSpace;

    public StorageVolume(String path, int state) {
        this.path = path;
        this.state = state;
        this.freeSpace = new File(path).getUsableSpace();
    }

    @Override
    public String toString() {
        return "path:" + path + ";state:" + state + ";freeSpace:" + freeSpace;
    }
}
