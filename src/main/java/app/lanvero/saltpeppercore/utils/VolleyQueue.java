/*
 * Keeps the running Application in a static field so that static helpers such as
 * ConnectivityReceiver.isConnected can reach system services, and builds the Volley queue on the
 * first addToRequestQueue call.
 */
package app.lanvero.saltpeppercore.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

// The application: holds the one Volley request queue and hands the screen's listener to ConnectivityReceiver
public class VolleyQueue extends Application {
    private static VolleyQueue instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getInstance returns null, so ConnectivityReceiver.isConnected depends
        // on the application having been created.
        instance = this;
    }

    public static synchronized VolleyQueue getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        ConnectivityReceiver.connectivityListener = listener;
    }
}
