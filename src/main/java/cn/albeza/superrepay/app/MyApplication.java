/*
 * Sets up process-wide services at start-up: ImageLoader, AppUtil with three fixed server
 * addresses, a NetworkReceiver with three listeners, JPush and WebViewPreLoadService. The
 * listeners write back into this object: netType, connected and the static debugMode flag follow
 * the receiver's callbacks after onCreate. The add*Listener methods forward to networkReceiver, so
 * they work only once onCreate has created it.
 */
package cn.albeza.superrepay.app;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import chat.icloudsoft.userwebchatlib.utils.AppUtil;

import cn.albeza.superrepay.receiver.NetworkReceiver;
import cn.albeza.superrepay.view.WebViewPreLoadService;
import cn.jpush.android.api.JPushInterface;

import com.ralmemex.android.ui.GApplication;
import com.ralmemex.android.util.ImageLoader;
import com.ralmemex.android.util.NetworkUtils;

public class MyApplication extends GApplication {

    /**
     * Static so any class can read it. stateListener overwrites it whenever the receiver reports a
     * state change.
     */
    public static boolean debugMode = false;
    public static String account = "";

    public static String wsUrl = "ws://u.im-cc.com:17998/httpif";    //  IM地址
    public static String serverUrl = "http://u.im-cc.com:18400/";
    public static String downloadUrl = "http://u.im-cc.com:18400/download/";

    private NetworkReceiver networkReceiver;
    private int netType = 0;
    private boolean connected = false;

    private NetworkReceiver.NetTypeListener netTypeListener = new NetworkReceiver.NetTypeListener() {
        @Override
        public void onNetTypeChanged(int type) {
            setNetType(type);
        }
    };

    private NetworkReceiver.ConnectionListener connectionListener = new NetworkReceiver.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connect) {
            connected = connect;
        }
    };

    private NetworkReceiver.StateListener stateListener = new NetworkReceiver.StateListener() {
        @Override
        public void onStateChanged(boolean mode) {
            debugMode = mode;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before the receiver registers and the network type is read, because
        // both calls pass it.
        instance = this;
        ImageLoader.init(getAppContext());
        AppUtil.init(this.getApplicationContext(), wsUrl, downloadUrl, serverUrl);


        /************注册网络变化监听**********************/
        networkReceiver = new NetworkReceiver();
        // The receiver is created before the three add calls because each one forwards to
        // networkReceiver, which is null until then.
        networkReceiver.register(instance);
        addNetTypeListener(netTypeListener);
        addConnectionListener(connectionListener);
        addStateListener(stateListener);

        // Seeds netType with the current network type so it holds a value before the first change
        // callback arrives.
        netType = NetworkUtils.getNetworkType(instance);
        //初始化jpush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        startPreloadService();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate, so classes in
        // secondary dex files can load during start-up.
        MultiDex.install(this);
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    public void addNetTypeListener(NetworkReceiver.NetTypeListener listener) {
        networkReceiver.addNetTypeListener(listener);
    }

    public void addConnectionListener(NetworkReceiver.ConnectionListener listener) {
        networkReceiver.addConnectionListener(listener);
    }

    public void addStateListener(NetworkReceiver.StateListener listener) {
        networkReceiver.addStateListener(listener);
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }


    private void startPreloadService() {
        Intent intent = new Intent(getApplicationContext(), WebViewPreLoadService.class);
        startService(intent);
    }

}
