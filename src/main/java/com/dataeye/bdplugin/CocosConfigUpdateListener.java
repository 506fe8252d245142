package com.dataeye.bdplugin;

/**
 * Passes the end of an online parameter update on to the Cocos2d side through its native callback.
 */
class CocosConfigUpdateListener implements ConfigParamsUpdateListener {

    @Override
    public void callback() {
        DCCocos2dConfigParams.updateComplete();
    }
}
