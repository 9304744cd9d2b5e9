/*
 * The start: the launcher intent resolves to MainActivity in package com.fieldapp.industry, and
 * once it is launched all four channels answer through the messenger.
 */
package com.fieldapp.industry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithEveryChannelJoined() {
        Context context = RuntimeEnvironment.getApplication();
        // The application package is checked first, because the launcher lookup below is made by
        // that name.
        assertEquals("com.fieldapp.industry", context.getPackageName());
        // getLaunchIntentForPackage resolves the manifest's launcher entry. Comparing class names
        // ties the launcher to MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.fieldapp.industry");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The launcher intent carries no data, so launchUri starts as null.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The downloads channel answers only saveToDownloads, so any other method reports not
        // implemented.
        assertTrue(DartSide.call(activity, "downloads", "unknown", null).notImplemented);
        // FEATURE_NFC is not set here (only NfcTest sets it), so there is no adapter and the state
        // is "unsupported".
        assertEquals("unsupported", DartSide.call(activity, "nfc", "state", null).value);
        assertTrue(DartSide.call(activity, "network", "check", null).value instanceof List);
        List<Object> events = new ArrayList<>();
        ((EventChannel.StreamHandler)DartSide.messenger(activity).handlers.get("com.fieldapp.industry/network_status")).onListen(null, events::add);
        // The first event is posted to the main looper, not sent inside onListen, so the looper is
        // idled before counting. The single event is the types sent on listen.
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.size());
    }
}
