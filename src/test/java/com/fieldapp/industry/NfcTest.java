/*
 * The nfc channel, from MainActivity as launched: tags from MemoryTag are handed to the reader
 * that MainActivity enabled, and what reaches Dart is read from the messenger.
 */
package com.fieldapp.industry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.provider.Settings;

import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

import nfc.MemoryTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    /**
     * Tags report uid=04A1FF: each byte becomes two uppercase hex digits. 0x04 keeps its leading
     * zero, and (byte)0xFF, which is -1, gives FF.
     */
    private static final byte[] UID = {0x04, (byte)0xA1, (byte)0xFF};
    private static final String URI = "https://example.com/tag";
    private MainActivity activity;
    private ShadowNfcAdapter adapter;

    /**
     * FEATURE_NFC is set before the activity is built, so NfcAdapter.getDefaultAdapter returns an
     * adapter. Enabling it makes the state "enabled".
     */
    @Before
    public void launch() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        this.adapter = shadowOf(NfcAdapter.getDefaultAdapter(this.activity));
        this.adapter.setEnabled(true);
    }

    // Taps the tag and returns what it sent toward Dart as "method arguments".
    private String tap(Tag tag) {
        // The last invocation is read right after dispatch, so tap relies on the reader sending to
        // Dart before dispatch returns.
        this.adapter.dispatchTagDiscovered(tag);
        List<MethodCall> invoked = DartSide.nfcInvoked(this.activity);
        // tap is used only where a tag is expected to send something; stopDropsLateTags reads the
        // list directly instead.
        MethodCall last = invoked.get(invoked.size() - 1);
        return last.method + " " + last.arguments;
    }

    /**
     * This answers the error code when there is one, otherwise the value. A call answered with
     * success(null) gives null.
     */
    private String call(String method, Object arguments) {
        DartSide reply = DartSide.call(this.activity, "nfc", method, arguments);
        return reply.error != null ? reply.error : (String)reply.value;
    }

    @Test
    public void readsUriFromCachedOrConnectedTag() {
        // startRead answers with the NFC state.
        assertEquals("enabled", call("startRead", null));
        // A text record comes before the URI record, so the reader has to skip the text record to
        // find the URI.
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "label"), NdefRecord.createUri(URI));
        MemoryTag cached = new MemoryTag().nfcA(0).ndef(message, 256, true, true);
        // Every I/O fails, yet the URI is still found. This shows that the message handed over
        // with the tag at discovery is used without a read.
        cached.failing = true;
        assertEquals("tagRead {uri=" + URI + ", uid=04A1FF, classic=false}", tap(cached.build(UID)));
        // There is no cached message, so the URI comes from connecting and reading the tag.
        MemoryTag connected = new MemoryTag().ndef(message, 256, true, false);
        assertEquals("tagRead {uri=" + URI + ", uid=04A1FF, classic=false}", tap(connected.build(UID)));
        connected.failing = true;
        // When the read fails, uri is null, but the uid and the classic flag are still sent.
        assertEquals("tagRead {uri=null, uid=04A1FF, classic=false}", tap(connected.build(UID)));
    }

    @Test
    public void flagsClassicByTechListOrSak() {
        call("startRead", null);
        // A SAK of 0x18 alone is enough for classic=true, with no MifareClassic tech present.
        assertEquals("tagRead {uri=null, uid=04A1FF, classic=true}", tap(new MemoryTag().nfcA(0x18).build(UID)));
        // The MifareClassic tech marks the tag as classic even with a SAK of 0.
        assertEquals("tagRead {uri=null, uid=04A1FF, classic=true}", tap(new MemoryTag().nfcA(0).mifareClassic().build(UID)));
        // A SAK of 0x20 gives classic=false, and a null id gives uid=null.
        assertEquals("tagRead {uri=null, uid=null, classic=false}", tap(new MemoryTag().nfcA(0x20).build(null)));
    }

    @Test
    public void writesUriWithApplicationRecordOrAloneWhenSmall() {
        // startWrite with a uri answers the NFC state, like startRead.
        assertEquals("enabled", call("startWrite", Map.of("uri", URI)));
        // 256 bytes leave room for the full message: the URI record first, then a record whose
        // payload is the package name.
        MemoryTag large = new MemoryTag().nfcA(0).ndef(null, 256, true, false);
        assertEquals("tagWritten {error=null, uid=04A1FF, classic=false}", tap(large.build(UID)));
        NdefRecord[] records = large.message.getRecords();
        assertEquals(URI, records[0].toUri().toString());
        assertEquals("com.fieldapp.industry", new String(records[1].getPayload()));

        // The capacity is set to exactly the size of a URI-only message. The two-record message
        // does not fit, so the URI is written alone.
        int uriOnly = new NdefMessage(NdefRecord.createUri(URI)).getByteArrayLength();
        MemoryTag small = new MemoryTag().ndef(null, uriOnly, true, false);
        assertEquals("tagWritten {error=null, uid=04A1FF, classic=false}", tap(small.build(UID)));
        assertEquals(1, small.message.getRecords().length);

        // A tag with only NdefFormatable is formatted with the message and ends up holding both
        // records.
        MemoryTag blank = new MemoryTag().formatable();
        assertEquals("tagWritten {error=null, uid=04A1FF, classic=false}", tap(blank.build(UID)));
        assertEquals(2, blank.message.getRecords().length);
    }

    @Test
    public void writeErrorsReachDart() {
        call("startWrite", Map.of("uri", URI));
        MemoryTag broken = new MemoryTag().ndef(null, 256, true, false);
        broken.failing = true;
        MemoryTag unformattable = new MemoryTag().formatable();
        unformattable.failing = true;
        // Each case yields its own error code. A read-only tag gives read_only. An 8-byte capacity
        // is too small even for the URI alone, giving too_small. A failing write gives io. A tag
        // with neither Ndef nor NdefFormatable gives unsupported. A failing format gives
        // format_failed.
        Object[][] cases = {
            {"read_only", new MemoryTag().ndef(null, 256, false, false)},
            {"too_small", new MemoryTag().ndef(null, 8, true, false)},
            {"io", broken},
            {"unsupported", new MemoryTag().nfcA(0)},
            {"format_failed", unformattable}};
        for (Object[] c : cases) {
            assertEquals("tagWritten {error=" + c[0] + ", uid=04A1FF, classic=false}", tap(((MemoryTag)c[1]).build(UID)));
        }
    }

    @Test
    public void startWriteWithoutUriKeepsEarlierMode() {
        call("startRead", null);
        // Without a uri, startWrite answers NO_URI. The tap that follows still yields tagRead, so
        // read mode stays in place.
        assertEquals("NO_URI", call("startWrite", null));
        assertTrue(tap(new MemoryTag().nfcA(0).build(UID)).startsWith("tagRead"));
    }

    @Test
    public void stopDropsLateTags() {
        call("startRead", null);
        // The reader callback is taken before stop, because stop leaves reader mode. Calling it
        // afterwards stands for a tag that arrives late.
        NfcAdapter.ReaderCallback reader = ReflectionHelpers.getField(this.adapter, "readerCallback");
        assertNull(call("stop", null));
        assertFalse(this.adapter.isInReaderMode());
        reader.onTagDiscovered(new MemoryTag().nfcA(0x18).build(UID));
        // A tag with SAK 0x18 would otherwise send tagRead, so the empty list shows that late tags
        // are dropped.
        assertTrue(DartSide.nfcInvoked(this.activity).isEmpty());
    }

    // An absent adapter, "unsupported", is MainActivityTest's case.
    @Test
    public void stateFollowsAdapter() {
        // The adapter was enabled in launch, so the state starts as "enabled".
        assertEquals("enabled", call("state", null));
        this.adapter.setEnabled(false);
        assertEquals("disabled", call("state", null));
    }

    @Test
    public void openSettingsStartsNfcSettings() {
        // openSettings answers null and starts an activity with ACTION_NFC_SETTINGS, which the
        // shadow records as the next started activity.
        assertNull(call("openSettings", null));
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(this.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void takeLaunchUriAnswersOnce() {
        // This replaces the activity from launch with one opened by a VIEW intent whose data is
        // the URI, which onCreate stores.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(URI))).setup();
        this.activity = controller.get();
        assertEquals(URI, call("takeLaunchUri", null));
        // The URI is answered once; a second call answers null.
        assertNull(call("takeLaunchUri", null));
        // newIntent goes through onNewIntent, which sets a new launchUri that is then answered.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(URI + "/2")));
        assertEquals(URI + "/2", call("takeLaunchUri", null));
    }
}
