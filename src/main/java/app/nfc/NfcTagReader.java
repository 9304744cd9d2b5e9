/*
 * Handles each NFC tag delivered in reader mode, acting on MainActivity.nfcMode. In "read" mode it
 * takes a URI from the tag's NDEF message. In "write" mode it writes MainActivity.pendingUri to
 * the tag and checks the result. Every tag also gets a hex UID and a MIFARE Classic flag, taken
 * from its tech list or from its NfcA SAK byte. Each outcome is posted to the UI thread as a
 * ResultNotifier. Tags that succeed are briefly ignored by the adapter so that one tap is not
 * handled twice.
 */
package app.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.os.SystemClock;

import com.fieldapp.industry.MainActivity;

import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NfcTagReader implements NfcAdapter.ReaderCallback {
    public final MainActivity activity;

    public NfcTagReader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTagDiscovered(Tag tag) {
        Intrinsics.checkNotNull(tag);
        MainActivity.lastTagSeenAt = SystemClock.elapsedRealtime();

        byte[] idBytes = tag.getId();
        // Each ID byte becomes two uppercase hex digits with no separator, so ID bytes 0x04, 0xA1,
        // 0xFF give "04A1FF". A tag without an ID gets a null UID.
        String uid = idBytes != null ? ArraysKt.joinToString(idBytes, "", "", "", -1, "...", new ByteHexFormatter(0)) : null;

        String[] techList = tag.getTechList();
        Intrinsics.checkNotNullExpressionValue(techList, "getTechList(...)");
        boolean isClassic = ArraysKt.contains(techList, MifareClassic.class.getName());
        // If the tech list does not name MifareClassic, the NfcA SAK byte decides instead. Any
        // error while reading it leaves sak null, and the tag then counts as non-Classic.
        if (!isClassic) {
            Integer sak = null;
            try {
                NfcA nfcA = NfcA.get(tag);
                sak = nfcA != null ? (int) nfcA.getSak() : null;
            } catch (Exception unused) {
            }
            if (sak != null) {
                int s = sak;
                // SAK values reported by MIFARE Classic cards
                Set classicSaks = SetsKt.setOf(new Integer[]{8, 9, 24, 25, 40, 56, 136, 152, 184});
                // getSak returns a short, and masking with 255 keeps only the low byte, so a SAK
                // of 0x18 compares as 24 and matches the set.
                isClassic = classicSaks.contains(s & 255);
            }
        }

        final String mode = activity.nfcMode;

        if (Intrinsics.areEqual(mode, "read")) {
            String url = null;
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                // A cached message avoids opening a connection. Otherwise the tag is connected,
                // read and closed in finally, and a read failure leaves the URL null.
                NdefMessage msg = ndef.getCachedNdefMessage();
                if (msg == null) {
                    try {
                        ndef.connect();
                        msg = ndef.getNdefMessage();
                    } catch (Exception unused) {
                        msg = null;
                    } finally {
                        try { ndef.close(); } catch (Exception ignored) {}
                    }
                }
                url = MainActivity.uriFromMessage(msg);
            }

            // Keep the same tag from being dispatched again right away
            if (url != null || (isClassic && uid != null)) {
                try {
                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
                    if (adapter != null) adapter.ignore(tag, 1500, null, null);
                } catch (Exception unused) {}
            }

            final String finalUrl = url;
            final boolean finalIsClassic = isClassic;
            // ReaderCallback runs off the main thread, so the tagRead report is handed to the UI
            // thread.
            activity.runOnUiThread(new ResultNotifier(activity, finalUrl, uid, finalIsClassic, 0));
        } else if (Intrinsics.areEqual(mode, "write")) {
            String uri = activity.pendingUri;
            // In write mode with no pending URI, the tag is dropped and no report is sent.
            if (uri == null) return;

            // Preferred message also carries an Android Application Record; the URI-only one is the fallback for small tags.
            NdefMessage msgWithAid = new NdefMessage(new NdefRecord[]{
                    NdefRecord.createUri(uri),
                    NdefRecord.createApplicationRecord(activity.getPackageName())
            });
            NdefMessage msg = new NdefMessage(new NdefRecord[]{
                NdefRecord.createUri(uri)
            });

            String error = null;
            Ndef ndefToWrite = Ndef.get(tag);
            if (ndefToWrite != null) {
                try {
                    ndefToWrite.connect();
                    if (!ndefToWrite.isWritable()) {
                        error = "read_only";
                    } else if (msgWithAid.getByteArrayLength() > ndefToWrite.getMaxSize() && msg.getByteArrayLength() > ndefToWrite.getMaxSize()) {
                        error = "too_small";
                    } else {
                        ndefToWrite.writeNdefMessage(msgWithAid.getByteArrayLength() > ndefToWrite.getMaxSize() ? msg : msgWithAid);

                        // The tag is read back after writing and its URI is compared with the
                        // requested one. A different or null URI gives "verify_failed".
                        String currentUri = MainActivity.uriFromMessage(ndefToWrite.getNdefMessage());
                        if (!Intrinsics.areEqual(currentUri, uri)) {
                            error = "verify_failed";
                        }
                    }
                } catch (Exception e) {
                    error = "io";
                } finally {
                    try { ndefToWrite.close(); } catch (Exception ignored) {}
                }
            } else {
                // A tag without NDEF support is tried as formattable. Formatting writes the
                // message with the application record directly, with no size fallback and no
                // read-back.
                NdefFormatable formatable = NdefFormatable.get(tag);
                if (formatable == null) {
                    error = "unsupported";
                } else {
                    try {
                        formatable.connect();
                        formatable.format(msgWithAid);
                    } catch (Exception e) {
                        error = "format_failed";
                    } finally {
                        try { formatable.close(); } catch (Exception ignored) {}
                    }
                }
            }

            if (error == null) {
                try {
                    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
                    if (adapter != null) adapter.ignore(tag, 1500, null, null);
                } catch (Exception unused) {}
            }

            final String finalError = error;
            final boolean finalIsClassic = isClassic;
            activity.runOnUiThread(new ResultNotifier(activity, finalError, uid, finalIsClassic, 1));
        }

        MainActivity.lastTagSeenAt = SystemClock.elapsedRealtime();
    }
}
