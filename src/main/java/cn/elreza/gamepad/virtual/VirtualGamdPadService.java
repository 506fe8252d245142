package cn.elreza.gamepad.virtual;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.elreza.gamepad.ConfigBuilder;
import cn.elreza.gamepad.GamePadManager;
import cn.elreza.gamepad.utils.GamePadLog;
import cn.elreza.ko.game.VGPGameRequestDataProxy;

/**
 * 虚拟手柄服务: hosts the virtual gamepad server (IVGPSImp) and gives apps its binder. Apps bind
 * to it with VGPIntent.ACTION through bindServiceAsAPP; to be found, the service has to be
 * declared in the manifest with that action.
 */
public class VirtualGamdPadService extends Service {

    private IVGPS mServer;

    @Override
    public void onCreate() {
        super.onCreate();
        mServer = new IVGPSImp(this);
        // the app answers the pads' game list and picks with the user's games, through the SDK's app side
        GamePadManager.config(new ConfigBuilder().configVirtualGamePadExtand());
        GamePadManager.getInstance().setVGPGameRequestDataProxy(new VGPGameRequestDataProxy(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServer.onAPPBind(intent);
    }

    @Override
    public void onDestroy() {
        mServer.destory();
        super.onDestroy();
    }

    /**
     * Binds the app's connection to the service in this app's package.
     *
     * @return false when no such service can be bound
     */
    public static boolean bindServiceAsAPP(Context context, ServiceConnection connection) {
        Intent intent = new Intent(VGPIntent.ACTION);
        intent.setPackage(context.getPackageName());
        boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound && ConfigBuilder.debug) {
            GamePadLog.logWithDefaultTag("bindServiceAsAPP: no service for " + VGPIntent.ACTION);
        }
        return bound;
    }

    /**
     * Unbinds a connection made by bindServiceAsAPP. A connection the system does not know, as
     * after a failed bind, is ignored.
     */
    public static void unbindServiceConnect(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
