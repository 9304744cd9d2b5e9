/*
 * Forwards default-network changes to NetworkStateStream. Availability and capability changes
 * compute the connection types and post a CallbackTask to the stream's main-thread handler. A lost
 * network posts a DelayedTask after 500 ms.
 */
package app.network;

import connectivity.ConnectivityProvider;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.ArrayList;

import tasks.CallbackTask;
import tasks.DelayedTask;

public final class NetworkListener extends ConnectivityManager.NetworkCallback {
    public final NetworkStateStream owner;

    public NetworkListener(NetworkStateStream owner) {
        this.owner = owner;
    }

    @Override
    public final void onAvailable(Network network) {
        NetworkStateStream stream = this.owner;
        // This callback carries no capabilities, so they are looked up for the given network.
        ArrayList state = ConnectivityProvider.connectionTypes(stream.helper.connectivityManager.getNetworkCapabilities(network));
        stream.handler.post(new CallbackTask(3, stream, state));
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        NetworkStateStream stream = this.owner;

        ArrayList state = ConnectivityProvider.connectionTypes(capabilities);

        // Posting to the main-looper handler moves the update off the ConnectivityManager callback
        // thread before it reaches the stream.
        stream.handler.post(new CallbackTask(3, stream, state));
    }

    @Override
    public final void onLost(Network network) {
        NetworkStateStream stream = this.owner;
        stream.handler.postDelayed(new DelayedTask(2, stream), 500L);
    }
}
