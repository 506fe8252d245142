/*
 * Tracks loading through one lazily created, process-wide loader. load records the requested type
 * and path at once; then, on the main thread, it checks whether the file at that path exists,
 * stores the result as the type's loaded state, clears loadType and reports to every listener.
 * reset drops the loaded states, loadType and lazyUrl, but keeps the listeners, the stored paths
 * and resourceType, so a later load or isResourcesReady can reuse the old paths.
 */
package cn.elreza.ko.common;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import cn.elreza.ko.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏运行库与资源包的加载状态（按资源类型记录）
 */
public class ResourceLoader {

    public static final Logger LOG = Logger.getLogger(ResourceLoader.class);

    /** 没有正在加载的资源 */
    private static final int NO_TYPE = -1;

    private static ResourceLoader instance;

    /**
     * 资源加载结果的监听者
     */
    public interface ResourceListener {
        /** 加载进度, 0 到 100 */
        void onProgress(int type, float progress);

        /** 加载结束; success 为 false 时资源不可用 */
        void onLoaded(int type, boolean success);
    }

    /** 监听加载结果的对象 */
    public final List<ResourceListener> listeners = new ArrayList<ResourceListener>();

    /** 各资源类型的运行库是否已加载 */
    public final SparseBooleanArray loadedStates = new SparseBooleanArray();

    /** 各资源类型的资源文件路径 */
    public final SparseArray<String> libPathByType = new SparseArray<String>();

    /** 正在加载的资源类型，没有时为 -1 */
    public int loadType = NO_TYPE;

    /** 当前需要的资源类型，没有时为 -1 */
    public int resourceType = NO_TYPE;

    /** 正在下载的资源包地址 */
    public String lazyUrl;

    public static synchronized ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /**
     * 清除加载状态，下次需要时重新加载；监听者保留
     */
    public static synchronized void reset() {
        ResourceLoader loader = getInstance();
        LOG.d("reset loadType=" + loader.loadType + " resourceType=" + loader.resourceType);
        loader.loadedStates.clear();
        loader.loadType = NO_TYPE;
        loader.lazyUrl = null;
    }

    /**
     * 加载该类型的资源 (游戏文件 path): 记下路径, 文件存在时该类型记为已加载; 结果在主线程交给监听者
     */
    public void load(final int type, String path) {
        resourceType = type;
        loadType = type;
        // A null path keeps whatever path was stored for this type earlier, so load(type, null)
        // checks the old file again.
        if (path != null) {
            libPathByType.put(type, path);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean ready = isResourcesReady(type);
                loadedStates.put(type, ready);
                loadType = NO_TYPE;
                // Iterates over a copy so that a listener may add or remove listeners during its
                // callback without causing a ConcurrentModificationException.
                for (ResourceListener listener : new ArrayList<ResourceListener>(listeners)) {
                    // Progress jumps straight to 100 or 0. For example, load(3, path of an
                    // existing file) gives onProgress(3, 100) and then onLoaded(3, true).
                    listener.onProgress(type, ready ? 100f : 0f);
                    listener.onLoaded(type, ready);
                }
            }
        });
    }

    public boolean isLibraryLoaded(int type) {
        // Returns false for types never loaded and for all types after reset.
        return loadedStates.get(type, false);
    }

    /**
     * 该类型的资源文件存在时返回 true
     */
    public boolean isResourcesReady(int type) {
        String path = libPathByType.get(type);
        return path != null && new File(path).exists();
    }
}
