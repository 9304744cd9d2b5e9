/*
 * Sends a list of connection types to a NetworkStateStream's event sink when run on the main
 * thread.
 */
package tasks;

import app.network.NetworkStateStream;

import java.util.ArrayList;

public final class CallbackTask implements Runnable {
    public final int mode;
    public final NetworkStateStream stream;
    public final ArrayList types;

    public CallbackTask(int mode, NetworkStateStream stream, ArrayList types) {
        this.mode = mode;
        this.stream = stream;
        this.types = types;
    }

    @Override
    public final void run() {
        this.stream.eventSink.success(this.types);
    }
}
