/*
 * Keeps engine settings on one shared instance created at class load: the GLSurfaceView handed
 * over by the app, and the native library path, which starts as "KOFrameWork".
 */
package com.calvilio.engine.sdk;

import android.opengl.GLSurfaceView;

/**
 * 引擎配置中心
 */
public class CalviLioEngineConfigBuilder {
    private static CalviLioEngineConfigBuilder defaultInstance = new CalviLioEngineConfigBuilder();

    public static CalviLioEngineConfigBuilder getDefault() {
        return defaultInstance;
    }

    /**
     * Stays a strong reference until detachGLThread runs, so the view is held for as long as it is
     * attached; getGLSurfaceView returns null before attach or after detach.
     */
    private GLSurfaceView glSurfaceView = null;
    private String soLibraryPath = "KOFrameWork";

    /**
     * 将<code>GLSurfaceView</code>提供给SDK使用。
     */
    public void attachGLThread(GLSurfaceView glSurfaceView){
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * 本函数用于释放<code>attachGLThread</code>持有的引用
     */
    public void detachGLThread(){
        this.glSurfaceView = null;
    }

    /**
     * 获取GLSurfaceView数据，用于引擎访问线程调用。
     */
    public GLSurfaceView getGLSurfaceView(){
        return glSurfaceView;
    }

    /**
     * 配置框架C底层so库位置
     *
     * @param SoLibraryPath so库位置
     * @return 当前配置对象
     */
    public CalviLioEngineConfigBuilder configSoLibraryPath(String SoLibraryPath) {
        this.soLibraryPath = SoLibraryPath;
        return this;
    }

    public String getSoLibraryPath() {
        return soLibraryPath;
    }


}
