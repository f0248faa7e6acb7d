package com.welvibex.eTool.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvibex.eTool.EToolApplication;

import java.util.ArrayList;

/**
 * Broadcast receiver pour notifier aux listeners l'état de la connectivité.
 */
public class InternetConnectionReceiver extends BroadcastReceiver {

    /**
     * TAG de log.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * DEBUG ?
     */
    private final boolean DEBUG = false;

    /**
     * Listeners à notifier.
     */
    private static ArrayList<ConnectivityListener> connectivityListeners;

    /**
     * Manager de connexion.
     */
    private static ConnectivityManager connectivityManager;

    /**
     * The intent's extras are never read. Each broadcast re-reads the active network and passes it
     * to every registered listener. That value may be null when no network is active.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        initConnectivityManager();

        final NetworkInfo newInfo = connectivityManager.getActiveNetworkInfo();

        if ((connectivityListeners != null) && (!connectivityListeners.isEmpty())) {
            for (final ConnectivityListener l : connectivityListeners) {
                l.onConnectionStateChanged(newInfo);
            }
        }

    }

    /**
     * Initialise un connectivity manager.
     */
    private static void initConnectivityManager() {
        // Built once from the application context and kept in a static field, so every receiver
        // instance and the static getter share the same manager.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) EToolApplication.getContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     * Permet d'obtenir les infos réseau au moment de l'appel.
     *
     * @return informations réseau.
     */
    public static NetworkInfo getCurrentNetworkInfo() {
        initConnectivityManager();
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Permet de s'enregistrer en tant que listener.
     *
     * @param cl Connectivity listener.
     */
    public static void registerConnectivityListener(final ConnectivityListener cl) {

        // The list is static and shared by all receiver instances. Registering an equal listener
        // twice keeps a single entry.
        if (connectivityListeners == null) {
            connectivityListeners = new ArrayList<ConnectivityListener>();
        }

        if (!connectivityListeners.contains(cl)) {
            connectivityListeners.add(cl);
        }
    }

    /**
     * Permet de se désenregistrer en tant que listener.
     *
     * @param cl Connectivity listener
     */
    public static void unRegisterConnectivityListener(final ConnectivityListener cl) {
        // Removing a listener that was never registered, or calling before any registration, does
        // nothing.
        if (connectivityListeners != null) {
            connectivityListeners.remove(cl);
        }
    }
}
