/*
 * Answers the "check" method with the connection types of the active network, computed by
 * ConnectivityProvider the same way the event stream does. Every other method gets notImplemented.
 */
package app.network;

import connectivity.ConnectivityProvider;

import android.net.ConnectivityManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class NetworkCheckHandler implements MethodChannel.MethodCallHandler {
    public final ConnectivityProvider helper;

    public NetworkCheckHandler(ConnectivityProvider helper) {
        this.helper = helper;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("check".equals(call.method)) {
            ConnectivityManager cm = this.helper.connectivityManager;
            result.success(ConnectivityProvider.connectionTypes(cm.getNetworkCapabilities(cm.getActiveNetwork())));
        } else {
            result.notImplemented();
        }
    }
}
