/*
 * Cancels a screen's download when connectivity is lost.
 */
package com.torteren.led.call.flash.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered for connectivity changes while a screen that downloads is shown: losing the network
 * tells the listener to cancel its download.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private NetworkListener listener;

    /**
     * This only stores the listener. The receiver itself must also be registered with the Context
     * for connectivity broadcasts.
     */
    public void register(NetworkListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        // After this, broadcasts still arrive while the receiver stays registered, but they are
        // ignored.
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Gaining a connection does nothing, and no download restarts by itself.
        if ((info == null || !info.isConnected()) && listener != null) {
            listener.cancelDownload();
        }
    }

    public interface NetworkListener {
        void cancelDownload();
    }
}
