/*
 * Keeps one connectivity watcher for the process, created by init and fetched by getInstance. Its
 * constructor registers a receiver for the system connectivity broadcast. Each broadcast is passed
 * on to observers with the NetworkInfo carried in the intent. isOnline asks the system for the
 * active network at call time instead of reusing the last broadcast.
 */
package com.ls.dailysteals.core.manager.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ls.dailysteals.util.observable.ObservableObject;

/**
 * Process-wide watcher of the device's connectivity. Listeners hear property 1 with the network
 * whose state changed.
 */
public final class NetworkManager extends ObservableObject<NetworkInfo> {

    /**
     * Set once by init; later init calls are ignored, so the context passed first is the one used.
     */
    private static NetworkManager INSTANCE;

    private final ConnectivityManager connectivityManager;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the intent has no such extra this is null, and observers receive null.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            onPropertyChanged(info, 1);
        }
    };

    private NetworkManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering in the constructor means observers start hearing changes as soon as init
        // returns.
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void init(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new NetworkManager(context);
        }
    }

    /**
     * Throws until init has run, which DSApplication.onCreate does.
     */
    public static NetworkManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("NetworkManager should be initialized prior to calling getInstance()");
        }
        return INSTANCE;
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isOnline() {
        return isOnline(getInstance().connectivityManager.getActiveNetworkInfo());
    }

    /**
     * Whether the given network is connected.
     */
    public static boolean isOnline(NetworkInfo info) {
        // A null network, as getActiveNetworkInfo gives when nothing is active, counts as offline.
        return info != null && info.isConnected();
    }
}
