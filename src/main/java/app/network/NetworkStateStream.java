/*
 * Streams connection types to a Flutter event channel. onListen keeps the sink, registers a
 * NetworkListener for the default network and posts the current state at once. The listener then
 * posts updates through the shared main-looper handler. onCancel unregisters the listener, and
 * onReceive pushes the current types straight to the sink.
 */
package app.network;

import connectivity.ConnectivityProvider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.EventChannel;

import tasks.CallbackTask;

public final class NetworkStateStream extends BroadcastReceiver implements EventChannel.StreamHandler {
    public final ConnectivityProvider helper;
    public final Handler handler;
    public NetworkListener networkCallback;
    public EventChannel.EventSink eventSink;

    public NetworkStateStream(Context context, ConnectivityProvider helper) {
        this.helper = helper;
        // The handler is bound to the main looper, so tasks posted from network callbacks run on
        // the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCancel(Object arguments) {
        // The null check makes a repeated onCancel, or one with no listener registered, do
        // nothing.
        if (this.networkCallback != null) {
            this.helper.connectivityManager.unregisterNetworkCallback(this.networkCallback);
            this.networkCallback = null;
        }
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        this.eventSink = events;
        this.networkCallback = new NetworkListener(this);
        this.helper.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);

        ConnectivityManager cm = this.helper.connectivityManager;
        // The first value is posted right away, so a new subscriber gets the current state without
        // waiting for a network change.
        this.handler.post(new CallbackTask(3, this, ConnectivityProvider.connectionTypes(cm.getNetworkCapabilities(cm.getActiveNetwork()))));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EventChannel.EventSink sink = this.eventSink;
        if (sink != null) {
            ConnectivityManager cm = this.helper.connectivityManager;
            sink.success(ConnectivityProvider.connectionTypes(cm.getNetworkCapabilities(cm.getActiveNetwork())));
        }
    }
}
