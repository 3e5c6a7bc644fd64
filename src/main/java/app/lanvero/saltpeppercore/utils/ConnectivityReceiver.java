/*
 * Turns connectivity broadcasts into a yes/no callback. onReceive calls isConnected, which reaches
 * ConnectivityManager through the VolleyQueue application instance, and hands the answer to the
 * one static listener that VolleyQueue.setConnectivityListener stores; with no listener set, the
 * broadcast is ignored.
 */
package app.lanvero.saltpeppercore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {
    static ConnectivityListener connectivityListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityListener != null) {
            connectivityListener.onConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) VolleyQueue.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        // No active network counts as offline, while a network that is still connecting counts as
        // online.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityListener {
        void onConnectionChanged(boolean isConnected);
    }
}
