package app.connectivity;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

import netstate.NetworkTypePhoneListener;

/**
 * Reports the code of a 4G network to the monitor from its display info: 10 for 5G
 * non-standalone, else 5.
 */
public final class NetworkTypeTelephonyCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    private final ConnectivityMonitor monitor;

    public NetworkTypeTelephonyCallback(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        ConnectivityMonitor.notifyStateChanged(NetworkTypePhoneListener.networkTypeOf(telephonyDisplayInfo), monitor);
    }
}
