/*
 * The app's activity. configureFlutterEngine joins the downloads, NFC and network handlers to the
 * Flutter channels and registers the network stream for connectivity broadcasts. It holds the NFC
 * state that NfcMethodHandler sets and NfcTagReader reads, keeps the URI that launched the app,
 * and saves files to Downloads through MediaStore.
 */
package com.fieldapp.industry;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import app.network.NetworkCheckHandler;
import app.network.NetworkStateStream;
import app.nfc.NfcMethodHandler;
import app.nfc.NfcTagReader;

import connectivity.ConnectivityProvider;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.OutputStream;

public final class MainActivity extends FlutterActivity {
    public static long lastTagSeenAt;
    /**
     * NfcMethodHandler sets the mode and the URI to write, and NfcTagReader reads them. NfcTest
     * shows that startWrite without a uri answers NO_URI and leaves the earlier mode in place, so
     * a tag tapped afterwards is still read.
     */
    public String nfcMode;
    public String pendingUri;
    /**
     * This is null when the launching intent carries no data. The nfc channel's takeLaunchUri
     * answers it once and then answers null, until onNewIntent sets it again.
     */
    public String launchUri;
    /**
     * This channel is kept in a field, unlike the others, because tag results (tagRead,
     * tagWritten) are invoked toward Dart on it later, outside configureFlutterEngine.
     */
    public MethodChannel nfcChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate builds the engine and calls configureFlutterEngine, so the channels are
        // joined before launchUri is set. Dart can only read launchUri through a later call.
        super.onCreate(savedInstanceState);
        this.launchUri = getIntent().getDataString();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent passed in is read here, not getIntent(), because onNewIntent does not replace
        // getIntent(). A reused activity therefore answers the URI that reopened it.
        this.launchUri = intent.getDataString();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // All four channels share this messenger, and each handler is kept under its channel's
        // name.
        BinaryMessenger messenger = flutterEngine.getDartExecutor();
        // One handler class serves two channels, and its second argument picks the set of methods.
        // With 0 it answers saveToDownloads and reports other methods as not implemented; with 1
        // it answers the nfc calls.
        new MethodChannel(messenger, "com.fieldapp.industry/downloads").setMethodCallHandler(new NfcMethodHandler(this, 0));
        this.nfcChannel = new MethodChannel(messenger, "com.fieldapp.industry/nfc");
        this.nfcChannel.setMethodCallHandler(new NfcMethodHandler(this, 1));

        // One provider over the system ConnectivityManager is shared by the check handler and the
        // stream, so both name transports through the same connectionTypes.
        ConnectivityProvider helper = new ConnectivityProvider((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE));
        new MethodChannel(messenger, "com.fieldapp.industry/network").setMethodCallHandler(new NetworkCheckHandler(helper));
        NetworkStateStream stream = new NetworkStateStream(this, helper);
        new EventChannel(messenger, "com.fieldapp.industry/network_status").setStreamHandler(stream);
        // The stream is also registered for the connectivity broadcast, so each broadcast makes it
        // send the active network's types again.
        registerReceiver(stream, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void enableNfcReader() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // On a device without NFC this does nothing, and no tag is ever reported.
        if (adapter != null) {
            // Tags of all four NFC types are read. Because FLAG_READER_SKIP_NDEF_CHECK is not
            // among the flags, Android checks each tag for NDEF at discovery.
            int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V;
            adapter.enableReaderMode(this, new NfcTagReader(this), flags, null);
        }
    }

    public String nfcState() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // No adapter means the device has no NFC. An adapter that is present but switched off
        // answers "disabled".
        if (adapter == null) {
            return "unsupported";
        }
        return adapter.isEnabled() ? "enabled" : "disabled";
    }

    // The URI of the first record that has one, or null for a null message or one without any.
    public static String uriFromMessage(NdefMessage message) {
        if (message == null) {
            return null;
        }
        // Records are tried in order. For a text record followed by a URI record, toUri gives null
        // for the text, and the second record's URI is returned.
        for (NdefRecord record : message.getRecords()) {
            Uri uri = record.toUri();
            if (uri != null) {
                return uri.toString();
            }
        }
        return null;
    }

    // Inserts a Downloads entry and writes the bytes to it, returning its content URI.
    public String saveToDownloads(String fileName, String mimeType, byte[] bytes) throws IOException {
        ContentValues values = new ContentValues();
        // The handler fills in defaults before calling: a missing name becomes "download" and a
        // missing type "application/octet-stream", as DownloadsTest checks.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // Environment.DIRECTORY_DOWNLOADS is "Download", so the entry lands in the shared Download
        // collection.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        ContentResolver resolver = getContentResolver();
        Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        // A null row means MediaStore refused the entry; this is reported as an IOException so the
        // caller sees a failure instead of a null URI.
        if (uri == null) {
            throw new IOException("insert failed");
        }
        // try-with-resources closes the stream whether or not write throws.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        // The channel answers with the content URI rather than a file path, and DownloadsTest
        // reads the bytes back through that URI.
        return uri.toString();
    }
}
