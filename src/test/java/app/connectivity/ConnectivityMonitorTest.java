/*
 * Fakes the active network and the telephony display info under Robolectric, sends the
 * connectivity broadcast, drains the main looper and compares the codes each observer collected.
 * The monitor's listeners append to monitorSaw, and the kind-2 receiver from monitorAndListener
 * appends to listenerSaw, so one broadcast is checked on both paths. SdkVersion.sdkInt is a
 * mutable static shared by every test, so restoreSdk puts back the captured value after each one.
 */
package app.connectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import callbacks.NetworkStateCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import netstate.NetworkStateListener;
import netstate.SdkVersion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The monitor (case 0) and the code table that cases 0 and 2 share.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before a test lowers it, so restoreSdk has the device
     * level to put back.
     */
    private final int sdk = SdkVersion.sdkInt;
    private final List<Integer> monitorSaw = new ArrayList<>();
    private final List<Integer> listenerSaw = new ArrayList<>();
    /**
     * Kept in a field so the callback stays strongly reachable while the monitor holds it only
     * through a WeakReference.
     */
    private final NetworkStateCallback monitorCallback = monitorSaw::add;

    @After
    public void restoreSdk() {
        SdkVersion.sdkInt = sdk;
    }

    /**
     * A negative type leaves no active network, as network(context, -1, 0) does; idle() runs the
     * receivers the broadcast queued before the helper returns.
     */
    static void network(Context context, int type, int subtype) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends no broadcast: the override, on an LTE base type, only shows in codes reported by later
     * network() calls.
     */
    static void displayInfo(Context context, int overrideType) {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, overrideType));
    }

    /**
     * Builds the monitor directly instead of through getInstance and registers a kind-2 receiver
     * beside it, so both see the same broadcasts.
     */
    private ConnectivityMonitor monitorAndListener() {
        ConnectivityMonitor monitor = new ConnectivityMonitor(context);
        monitor.listeners.add(new WeakReference<>(monitorCallback));
        context.registerReceiver(new ConnectivityReceiver(new NetworkStateListener(listenerSaw::add), 2), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return monitor;
    }

    @Test
    public void monitorReportsEachNetworkChangeOnce() {
        // Clears the singleton so getInstance builds a monitor no other test has fed.
        ConnectivityMonitor.instance = null;
        ConnectivityMonitor monitor = ConnectivityMonitor.getInstance(context);
        monitor.listeners.add(new WeakReference<>(monitorCallback));

        network(context, ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(2048, monitor.getCapabilityFlags());
        network(context, ConnectivityManager.TYPE_WIFI, 0);
        network(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(512, monitor.getCapabilityFlags());
        // With the NR_NSA override set, the next LTE network is expected as 10 rather than 5, with
        // capability flags 0, against 2048 for Wi-Fi and 512 for EDGE.
        displayInfo(context, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA);
        network(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        assertEquals(Arrays.asList(2, 3, 10), monitorSaw);
        assertEquals(10, monitor.getNetworkState());
        assertEquals(0, monitor.getCapabilityFlags());
    }

    @Test
    public void bothCasesClassifyTheActiveNetwork() {
        ConnectivityMonitor monitor = monitorAndListener();
        // A cleared reference; the final size of 1 expects the monitor to drop it and keep only
        // monitorCallback.
        monitor.listeners.add(new WeakReference<NetworkStateCallback>(null));
        // No override, so LTE reads 5 instead of 10.
        displayInfo(context, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE);
        int[][] networks = {
            {ConnectivityManager.TYPE_WIFI, 0}, {ConnectivityManager.TYPE_WIMAX, 0},
            {ConnectivityManager.TYPE_ETHERNET, 0}, {ConnectivityManager.TYPE_BLUETOOTH, 0},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_IWLAN},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GSM}, {-1, 0}};
        for (int[] network : networks) {
            network(context, network[0], network[1]);
        }

        // Wi-Fi 2, WiMAX 5, Ethernet 7, Bluetooth 8, GPRS 3, UMTS 4, LTE 5, IWLAN 2, NR 9, GSM 6,
        // no network 1; no two neighbors are equal, so each broadcast adds one entry to both
        // lists.
        List<Integer> expected = Arrays.asList(2, 5, 7, 8, 3, 4, 5, 2, 9, 6, 1);
        assertEquals(expected, monitorSaw);
        assertEquals(expected, listenerSaw);
        assertEquals(1, monitor.listeners.size());
    }

    @Test
    public void olderApiLevelsReport4GWithoutTheDisplayInfo() {
        monitorAndListener();
        // At level 28, LTE is expected as 5 and NR as 0 on both lists.
        SdkVersion.sdkInt = 28;
        network(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        network(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR);

        SdkVersion.sdkInt = 30;
        ShadowBuild.setDebuggable(true);
        // At level 30 the service state reports NR connected for the packet-switched domain; only
        // the listener's code turns this into 10, while the monitor still reports 5.
        NetworkRegistrationInfo registration = new NetworkRegistrationInfo.Builder()
                .setDomain(NetworkRegistrationInfo.DOMAIN_PS).setTransportType(1).build();
        registration.setNrState(NetworkRegistrationInfo.NR_STATE_CONNECTED);
        ServiceState serviceState = new ServiceState();
        serviceState.addNetworkRegistrationInfo(registration);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(serviceState);
        network(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);

        assertEquals(Arrays.asList(5, 0, 5), monitorSaw);
        assertEquals(Arrays.asList(5, 0, 10), listenerSaw);
    }
}
