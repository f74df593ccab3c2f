package netstate;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;

/**
 * Reports the code of a 4G network to the listener: 10 for 5G non-standalone, else 5. From API
 * level 31 it reads the display info, below that the service state.
 */
public final class NetworkTypePhoneListener extends PhoneStateListener {
    private final NetworkStateListener listener;

    public NetworkTypePhoneListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    public static int networkTypeOf(TelephonyDisplayInfo telephonyDisplayInfo) {
        switch (telephonyDisplayInfo.getOverrideNetworkType()) {
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA:
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE:
            case TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED:
                return 10;
            default:
                return 5;
        }
    }

    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
        NetworkStateListener.dispatchState(listener, networkTypeOf(telephonyDisplayInfo));
    }

    // Before API level 31 the NR state is only found in the service state's text.
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        String text = serviceState.toString();
        boolean nr = text.contains("nrState=CONNECTED") || text.contains("nrState=NOT_RESTRICTED");
        NetworkStateListener.dispatchState(listener, nr ? 10 : 5);
    }
}
