/*
 * Reports an NFC outcome to Flutter when run on the UI thread. Mode 0 invokes tagRead with the URI
 * that was read. Any other mode invokes tagWritten with the error code. Both calls also send the
 * tag UID and the MIFARE Classic flag, so payload means the URI or the error depending on mode.
 */
package app.nfc;

import com.fieldapp.industry.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ResultNotifier implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String payload;
    public final String uid;
    public final boolean classic;

    public ResultNotifier(MainActivity activity, String payload, String uid, boolean classic, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.uid = uid;
        this.classic = classic;
    }

    @Override
    public final void run() {
        MethodChannel channel;
        switch (this.mode) {
            case 0: {
                channel = this.activity.nfcChannel;
                // When MainActivity has no nfcChannel, nothing is sent and the result is lost.
                if (channel != null) {
                    channel.invokeMethod("tagRead", MapsKt.mapOf(new Pair[]{
                        new Pair("uri", this.payload),
                        new Pair("uid", this.uid),
                        new Pair("classic", this.classic)
                    }));
                }
                return;
            }
            default: {
                channel = this.activity.nfcChannel;
                if (channel != null) {
                    // A null error here is how Flutter learns that the write succeeded.
                    channel.invokeMethod("tagWritten", MapsKt.mapOf(new Pair[]{
                        new Pair("error", this.payload),
                        new Pair("uid", this.uid),
                        new Pair("classic", this.classic)
                    }));
                }
                return;
            }
        }
    }
}
