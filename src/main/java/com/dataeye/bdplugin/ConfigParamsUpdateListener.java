/*
 * Single-method callback that DCConfigParams hands to OnlineConfigStore.update to signal a
 * finished update.
 */
package com.dataeye.bdplugin;

public interface ConfigParamsUpdateListener {
	/**
	 * 更新完成时回调
	 */
	void callback();
}
