/*
 * Runs the core activity with automatic login disabled and finishes it when a quit broadcast
 * arrives. onCreate turns autoLoginEnabled off, registers a QuitRequestReceiver for a fixed action
 * and gives that receiver a listener that calls finish; onDestroy unregisters the receiver.
 * autoLogin2 and onAccountError are final and empty, so subclasses cannot add login handling back.
 */
package cn.elreza.ko.tv.app;

import android.content.IntentFilter;
import android.os.Bundle;

import cn.elreza.ko.log.Logger;
import cn.elreza.ko.tv.receivers.QuitRequestReceiver;

public class KoCoreSubProcessActivity extends KoCoreBaseActivity {

    private static final Logger LOG = Logger.getLogger(KoCoreSubProcessActivity.class);
    protected QuitRequestReceiver quitReceiver;
    private QuitRequestReceiver.QuitListener quitListener;

    @Override
    protected final void autoLogin2() {}

    @Override
    public final void onAccountError(int resultCode, String message) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set only after the superclass onCreate has finished.
        autoLoginEnabled = false;
        IntentFilter filter = new IntentFilter("cn.elreza.ko.tv.receivers.VGPPspQuitReceiver");
        quitReceiver = new QuitRequestReceiver();
        registerReceiver(quitReceiver,filter);
        quitListener = new QuitListener();
        quitReceiver.listener = quitListener;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown, pairing with the registration in onCreate.
        unregisterReceiver(quitReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    final class QuitListener implements QuitRequestReceiver.QuitListener {

        @Override
        public final void onQuit() {
            finish();
        }
    }
}
