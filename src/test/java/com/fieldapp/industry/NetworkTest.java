/*
 * The network channels, from MainActivity as launched: "check" and the network_status stream,
 * with Robolectric's ConnectivityManager setting the networks and the main looper running what
 * the stream posts.
 */
package com.fieldapp.industry;

import static android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH;
import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_USB;
import static android.net.NetworkCapabilities.TRANSPORT_VPN;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * A new instance per test gives each test its own launched activity, manager and default
     * network.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final ConnectivityManager manager = this.activity.getSystemService(ConnectivityManager.class);
    private final Network active = this.manager.getActiveNetwork();

    /**
     * Fresh capabilities are built on each call, so a second call replaces the network's
     * transports instead of adding to them.
     */
    private void setTransports(Network network, int... transports) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
        }
        shadowOf(this.manager).setNetworkCapabilities(network, capabilities);
    }

    private Object check() {
        return DartSide.call(this.activity, "network", "check", null).value;
    }

    @Test
    public void checkNamesActiveTransportsInOrder() {
        // The transports are added in the reverse of the order connectionTypes checks them. The
        // answer at the next line therefore shows that the order comes from the code, not from the
        // input.
        setTransports(this.active, TRANSPORT_BLUETOOTH, TRANSPORT_CELLULAR, TRANSPORT_VPN, TRANSPORT_ETHERNET, TRANSPORT_WIFI);
        assertEquals(List.of("wifi", "ethernet", "vpn", "mobile", "bluetooth"), check());
        // USB is a transport connectionTypes does not name, so the list holds "other" alone.
        setTransports(this.active, TRANSPORT_USB);
        assertEquals(List.of("other"), check());
        // With the default network inactive, check answers "none", which connectionTypes gives for
        // null capabilities.
        shadowOf(this.manager).setDefaultNetworkActive(false);
        assertEquals(List.of("none"), check());
        // The network channel answers only "check".
        assertTrue(DartSide.call(this.activity, "network", "ping", null).notImplemented);
    }

    // The callbacks are driven one at a time: the shadow would send its own onAvailable and
    // onLost as well when the default network changes.
    @Test
    public void streamSendsTypesAsNetworksChange() {
        // The second network, numbered 7, is given ethernet, and the active one wifi.
        Network other = ShadowNetwork.newInstance(7);
        setTransports(other, TRANSPORT_ETHERNET);
        setTransports(this.active, TRANSPORT_WIFI);
        // These capabilities are handed straight to the callback and are never set on the manager,
        // so a "mobile" event can only come from the callback's argument.
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(TRANSPORT_CELLULAR);
        List<Object> events = new ArrayList<>();
        EventChannel.StreamHandler stream = (EventChannel.StreamHandler)DartSide.messenger(this.activity).handlers.get("com.fieldapp.industry/network_status");
        // Listening registers the stream's network callback. onCancel at the end must remove it
        // again.
        stream.onListen(null, events::add);
        // This takes the only callback that is registered.
        ConnectivityManager.NetworkCallback listener = shadowOf(this.manager).getNetworkCallbacks().iterator().next();
        // Four events are expected, in order. First, wifi from onListen. Then mobile, taken from
        // these capabilities. Then ethernet, looked up for the other network after onAvailable.
        // Last, wifi from the broadcast, read from the active network.
        listener.onCapabilitiesChanged(this.active, mobile);
        listener.onAvailable(other);
        this.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each event is posted to the main looper, so the list fills only when the looper is
        // idled, in the order the events were sent.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(List.of("wifi"), List.of("mobile"), List.of("ethernet"), List.of("wifi")), events);

        // onLost sends nothing at once; the active network is read again after a delay.
        listener.onLost(other);
        // Clearing the active network info before the delay runs means the delayed read finds no
        // network.
        shadowOf(this.manager).setActiveNetworkInfo(null);
        ShadowLooper.idleMainLooper();
        // Idling without advancing the clock leaves the delayed read unrun, so the list is still
        // at four.
        assertEquals(4, events.size());
        // The delayed read runs within these 500 ms and sends "none" as the fifth event.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(List.of("none"), events.get(4));
        stream.onCancel(null);
        // Cancelling must unregister the callback, or later network changes would still reach the
        // closed sink.
        assertTrue(shadowOf(this.manager).getNetworkCallbacks().isEmpty());
    }
}
