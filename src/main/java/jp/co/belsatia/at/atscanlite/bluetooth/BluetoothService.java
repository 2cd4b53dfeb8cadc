/*
 * Runs an Android bound service that owns a BluetoothServer for its whole lifetime, creating and
 * starting it in onCreate and stopping it in onDestroy. Clients bind with an intent whose action
 * is the IBluetoothService class name. They get a stub that forwards voice-input requests to the
 * server and lets them register IBluetoothCallback listeners. Each public notify method sends one
 * event to every registered listener through the shared RemoteCallbackList, between a
 * beginBroadcast and a finishBroadcast. The server is handed this service when it is built, so it
 * holds a reference through which those notify methods can be reached.
 */
package jp.co.belsatia.at.atscanlite.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import jp.co.belsatia.at.atscanlite.utils.LogUtils;

public class BluetoothService extends Service {

    /**
     * Non-null only between onCreate and onDestroy; the stub methods test it, so requests that
     * arrive after destroy are dropped instead of throwing.
     */
    private BluetoothServer mBluetoothServer;
    /**
     * Listeners registered through the stub, keyed by each callback's binder; the list removes an
     * entry by itself when that client's process dies.
     */
    private RemoteCallbackList<IBluetoothCallback> mRemoteCallbackList;

    @Override
    public void onCreate() {
        LogUtils.d(getApplicationContext(), BluetoothService.class, "onCreate");
        super.onCreate();
        // The server gets this service as its reference back and is started at once, before any
        // client can bind, since onCreate always runs before onBind.
        mBluetoothServer = new BluetoothServer(this);
        mBluetoothServer.start();
        mRemoteCallbackList = new RemoteCallbackList<IBluetoothCallback>();
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(getApplicationContext(), BluetoothService.class, "onBind");
        // Returns the stub only when the action equals the fully qualified IBluetoothService name;
        // any other action, a null one included, yields null, and the client gets no binder.
        if (IBluetoothService.class.getName().equals(intent.getAction()))
            return mBluetoothServiceStub;
        else
            return null;
    }

    @Override
    public void onDestroy() {
        LogUtils.d(getApplicationContext(), BluetoothService.class, "onDestroy");
        super.onDestroy();
        // Stopping the server and then nulling it makes the stub's null checks skip any late write
        // requests.
        mBluetoothServer.stop();
        mBluetoothServer = null;
        // kill unregisters every listener and makes later register calls fail, so clients that are
        // still bound cannot add callbacks after teardown.
        mRemoteCallbackList.kill();
    }

    /**
     * Created as a field initializer, so it exists before onBind can return it; calls from other
     * processes reach its methods on binder threads.
     */
    private final IBluetoothService.Stub mBluetoothServiceStub = new IBluetoothService.Stub() {

        @Override
        public void requestVoiceInput() throws RemoteException {
            if (mBluetoothServer != null) {
                try {
                    mBluetoothServer.writeRequestVoiceInput();
                } catch (Exception e) {
                    // Any failure from the write is logged at debug level and swallowed, so the
                    // remote caller never sees an exception.
                    LogUtils.d(getApplicationContext(), BluetoothService.class, e.toString());
                }
            }
        }

        @Override
        public void cancelVoiceInput() throws RemoteException {
            if (mBluetoothServer != null) {
                try {
                    mBluetoothServer.writeCancelVoiceInput();
                } catch (Exception e) {
                    LogUtils.d(getApplicationContext(), BluetoothService.class, e.toString());
                }
            }
        }

        @Override
        public void registerCallback(IBluetoothCallback callback) throws RemoteException {
            // The boolean result of register is ignored, so the client is not told when a
            // registration is refused after kill.
            mRemoteCallbackList.register(callback);
        }

        @Override
        public void unregisterCallback(IBluetoothCallback callback) throws RemoteException {
            mRemoteCallbackList.unregister(callback);
        }
    };

    /**
     * Every notify method follows this pattern: beginBroadcast snapshots the listeners and returns
     * their count, getBroadcastItem reads them by index, and finishBroadcast must run before the
     * next beginBroadcast, or that call throws IllegalStateException. Two notify calls therefore
     * must not overlap.
     */
    public void notifyStop() {
        LogUtils.d(getApplicationContext(), BluetoothService.class, "BluetoothService.notifyStop");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onStop();
            } catch (RemoteException e) {
                // A RemoteException from one listener, such as a dead client, is logged and the
                // loop moves on; with three listeners where the second fails, the first and third
                // still get onStop.
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyStop", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    /**
     * Passes the tap coordinates unchanged to each listener's onSingleTap.
     */
    public void notifySingleTap(float screen_x, float screen_y) {
        LogUtils.d(getApplicationContext(), BluetoothService.class,
                "BluetoothService.notifySingleTap");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onSingleTap(screen_x, screen_y);
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifySingleTap", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    /**
     * Forwards all six floats in the same order to onScroll; despite the m prefix, these are plain
     * arguments and not fields.
     */
    public void notifyScroll(float mDownX, float mDownY, float mMoveX, float mMoveY, float mVelX,
            float mVelY) {
        LogUtils.d(getApplicationContext(), BluetoothService.class,
                "BluetoothService.notifyScroll");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onScroll(mDownX, mDownY, mMoveX, mMoveY,
                        mVelX, mVelY);
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyScroll", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    public void notifyLongPress(float mMoveX, float mMoveY) {
        LogUtils.d(getApplicationContext(), BluetoothService.class,
                "BluetoothService.notifyLongPress");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onLongPress(mMoveX, mMoveY);
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyLongPress", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    public void notifyListen() {
        LogUtils.d(getApplicationContext(), BluetoothService.class,
                "BluetoothService.notifyListen");
        int numListener = mRemoteCallbackList.beginBroadcast();

        // Logs the count returned by beginBroadcast; it is 0 when no client has registered, and
        // then the loop body never runs.
        LogUtils.d(getApplicationContext(), BluetoothService.class, "BluetoothService numListener "
                + numListener);
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onListen();
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyListen",
                        e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    /**
     * Forwards the position and both velocity pairs to onFling in argument order.
     */
    public void notifyFling(float screen_x, float screen_y, float screen_velX, float screen_velY,
            float velx,
            float vely) {
        LogUtils.d(getApplicationContext(), BluetoothService.class, "BluetoothService.notifyFling");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onFling(screen_x, screen_y, screen_velX,
                        screen_velY, velx, vely);
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyFling", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    public void notifyDoubleTap(float screen_x, float screen_y) {
        LogUtils.d(getApplicationContext(), BluetoothService.class,
                "BluetoothService.notifyDoubleTap");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onDoubleTap(screen_x, screen_y);
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyDoubleTap", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    public void notifyConnected() {
        LogUtils.d(getApplicationContext(), BluetoothService.class,
                "BluetoothService.notifyConnected");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onConnected();
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyConnected", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    /**
     * The same data array is handed to every listener's onRead.
     */
    public void notifyRead(byte[] data) {
        LogUtils.d(getApplicationContext(), BluetoothService.class, "BluetoothService.notifyRead");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onRead(data);
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyRead", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    /**
     * Forwards keyCode unchanged to each listener's onKey.
     */
    public void notifyKey(int keyCode) {
        LogUtils.d(getApplicationContext(), BluetoothService.class, "BluetoothService.notifyKey");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onKey(keyCode);
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyKey", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

    /**
     * Passes the result array to every listener's onResultVoiceInput without inspecting or
     * checking it.
     */
    public void notifyResultVoiceInput(String[] result) {
        LogUtils.d(getApplicationContext(), BluetoothService.class,
                "BluetoothService.notifyResultVoiceInput");
        int numListener = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < numListener; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i).onResultVoiceInput(result);
            } catch (RemoteException e) {
                LogUtils.e(getApplicationContext(), BluetoothService.class,
                        "BluetoothService.notifyResultVoiceInput", e);
            }
        }
        mRemoteCallbackList.finishBroadcast();
    }

}
