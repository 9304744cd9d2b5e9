/*
 * Runs after a network is lost and sends the connection types of the network active by then to
 * a NetworkStateStream's event sink, as its onReceive does, since the default network may have
 * changed or gone in the meantime.
 */
package tasks;

import app.network.NetworkStateStream;

public final class DelayedTask implements Runnable {
    public final int mode;
    public final NetworkStateStream stream;

    public DelayedTask(int mode, NetworkStateStream stream) {
        this.mode = mode;
        this.stream = stream;
    }

    @Override
    public final void run() {
        this.stream.onReceive(null, null);
    }
}
