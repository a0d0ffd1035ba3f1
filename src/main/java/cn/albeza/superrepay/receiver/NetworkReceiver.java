/*
 * Registers itself for connectivity broadcasts and passes each one to three listener lists in a
 * fixed order: type listeners, then connection listeners, then state listeners. Connection and
 * state listeners receive the same value, computed from the active network. Listeners can be added
 * before or after register(), and each broadcast reads the lists as they are at that moment.
 */
package cn.albeza.superrepay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralmemex.android.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity changes. On each change it tells the NetTypeListeners the network type (the
 * codes of NetworkUtils.getNetworkType), and the ConnectionListeners and StateListeners whether a
 * network is connected.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private final List<NetTypeListener> netTypeListeners = new ArrayList<>();
    private final List<ConnectionListener> connectionListeners = new ArrayList<>();
    private final List<StateListener> stateListeners = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void addNetTypeListener(NetTypeListener listener) {
        netTypeListeners.add(listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        // Any intent with another action returns without notifying anyone.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        int type = NetworkUtils.getNetworkType(context);
        // Each loop iterates over a copy, so a listener that adds another listener during its
        // callback does not cause a ConcurrentModificationException; the new listener is called
        // from the next broadcast on.
        for (NetTypeListener listener : new ArrayList<>(netTypeListeners)) {
            listener.onNetTypeChanged(type);
        }
        for (ConnectionListener listener : new ArrayList<>(connectionListeners)) {
            listener.onConnectionChanged(connected);
        }
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.onStateChanged(connected);
        }
    }

    public interface NetTypeListener {
        void onNetTypeChanged(int type);
    }

    public interface ConnectionListener {
        void onConnectionChanged(boolean connect);
    }

    public interface StateListener {
        void onStateChanged(boolean mode);
    }
}
