/*
 * Serves two Flutter method channels, chosen by the mode given at construction. Mode 0 saves a
 * byte array to downloads through MainActivity. Any other mode controls NFC by setting
 * MainActivity.nfcMode and pendingUri and then enabling reader mode. NfcTagReader reads those two
 * fields on each tag, so startRead, startWrite and stop decide what the next tap does. Unknown
 * method names get notImplemented.
 */
package app.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.fieldapp.industry.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class NfcMethodHandler implements MethodChannel.MethodCallHandler {
    public final int mode;
    public final MainActivity activity;

    public NfcMethodHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(result, "result");

                if (Intrinsics.areEqual(call.method, "saveToDownloads")) {
                    // Only bytes is required. A missing file name defaults to "download" and a
                    // missing MIME type to "application/octet-stream".
                    byte[] bytes = (byte[])call.argument("bytes");
                    String fileName = (String)call.argument("fileName");
                    if (fileName == null) fileName = "download";
                    String mime = (String)call.argument("mimeType");
                    if (mime == null) mime = "application/octet-stream";

                    if (bytes == null) {
                        result.error("NO_BYTES", "bytes is null", null);
                    } else {
                        try {
                            // The URI string from MainActivity.saveToDownloads is returned. Any
                            // exception it throws becomes SAVE_FAILED, carrying the exception
                            // message.
                            String uri = this.activity.saveToDownloads(fileName, mime, bytes);
                            result.success(uri);
                        } catch (Exception e) {
                            result.error("SAVE_FAILED", e.getMessage(), null);
                        }
                    }
                } else {
                    result.notImplemented();
                }
                return;
            }

            default: {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(result, "result");
                if (call.method == null) {
                    result.notImplemented();
                    return;
                }
                switch (call.method) {
                    // The launch URI is returned once and then cleared, so a second call gets null
                    // until MainActivity sets a new one.
                    case "takeLaunchUri": {
                        result.success(this.activity.launchUri);
                        this.activity.launchUri = null;
                        return;
                    }
                    case "startRead": {
                        this.activity.nfcMode = "read";
                        // Read mode clears any URI left by an earlier startWrite. The reply is
                        // nfcState() as it stands after reader mode is enabled.
                        this.activity.pendingUri = null;
                        this.activity.enableNfcReader();
                        result.success(this.activity.nfcState());
                        return;
                    }
                    case "startWrite": {
                        String targetUri = (String)call.argument("uri");
                        // A write without a URI is refused before any state changes, so the
                        // previous mode stays in force.
                        if (targetUri == null) {
                            result.error("NO_URI", "uri is null", null);
                            return;
                        }
                        this.activity.nfcMode = "write";
                        this.activity.pendingUri = targetUri;
                        this.activity.enableNfcReader();
                        result.success(this.activity.nfcState());
                        return;
                    }
                    case "stop": {
                        // With nfcMode null, NfcTagReader skips both branches for any tag still
                        // delivered. Reader mode is then disabled, and failures there are
                        // swallowed so the call still succeeds.
                        this.activity.nfcMode = null;
                        this.activity.pendingUri = null;
                        try {
                            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this.activity);
                            if (adapter != null) adapter.disableReaderMode(this.activity);
                        } catch (Exception ignored) {}
                        result.success(null);
                        return;
                    }
                    case "openSettings": {
                        try {
                            // If the NFC settings screen cannot be opened, the general wireless
                            // settings screen opens instead.
                            this.activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                        } catch (Exception unused) {
                            this.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                        result.success(null);
                        return;
                    }
                    case "state": {
                        result.success(this.activity.nfcState());
                        return;
                    }
                    default: {
                        result.notImplemented();
                        return;
                    }
                }
            }
        }
    }
}
