package com.welvibex.eTool.broadcastReceivers;

import android.net.NetworkInfo;

/**
 * Interface pour l'objet mettant en attente un listener.
 */
public interface ConnectivityListener {

    /**
     * @param info Nouvelles informations réseau.
     */
    void onConnectionStateChanged(NetworkInfo info);
}
