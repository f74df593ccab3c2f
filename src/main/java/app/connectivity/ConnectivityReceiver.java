/*
 * Handles many unrelated broadcasts with one receiver class: the kind fixed at construction picks
 * a branch of onReceive, and target holds the object that branch casts and calls. Kinds 0 and 2
 * turn the active network into a small integer code for a ConnectivityMonitor or a
 * NetworkStateListener, consulting telephony when the code is 5. Kinds 5 and 8 start a background
 * sync once, then unregister themselves and drop target. Kinds 6 and 7 route push broadcasts to a
 * PushChannel, kind 9 drives a connection listener, and the rest post handler work, parse intents,
 * close a web view or forward to a wrapped receiver.
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import broadcast.BroadcastCallback;
import broadcast.IntentParser;

import channel.PushChannel;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import connection.ConnectionListener;

import dispatch.MessageDispatcher;

import handlers.HandlerHolder;

import io.ably.lib.types.ErrorInfo;
import io.flutter.plugins.urllauncher.WebViewActivity;

import methodresult.MethodResult;

import netstate.NetworkStateListener;
import netstate.NetworkTypePhoneListener;
import netstate.SdkVersion;

import pushlog.PushLogger;

import pushmessage.PushMessage;

import pushplugin.PushClient;

import pushresult.PushResultCallback;

import pushsession.PushSession;

import realtime.ConnectionHandler;

import registry.ReceiverRegistry;

import sync.ServiceContext;

import tasks.MainThreadTask;

public final class ConnectivityReceiver extends BroadcastReceiver {

    // Selects which of the registered broadcasts this receiver handles.
    public final int kind;
    /**
     * Cast to a different type in each branch; kinds 5 and 8 set it to null after unregistering,
     * and kinds 5, 6 and 8 check it for null before use.
     */
    public Object target;

    /**
     * Leaves target null.
     */
    public ConnectivityReceiver(int kind) {
        this.kind = kind;
    }

    public ConnectivityReceiver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) target;
                // If no manager is returned, or the lookup below throws SecurityException, the
                // code stays 0.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                int networkType = 0;
                if (connectivityManager != null) {
                    NetworkInfo activeNetworkInfo = null;
                    boolean readable = true;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException unused) {
                        readable = false;
                    }
                    if (readable) {
                        // A missing or disconnected active network gives 1.
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                            networkType = 1;
                        } else {
                            int type = activeNetworkInfo.getType();
                            // Types 0, 4 and 5 are the mobile ConnectivityManager types; the
                            // subtype then picks the code, e.g. GPRS or EDGE (1, 2) give 3 and LTE
                            // (13) gives 5.
                            if (type == 0 || type == 4 || type == 5) {
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        networkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break;
                                    case 13:
                                        networkType = 5;
                                        break;
                                    // IWLAN gets 2, the same code as Wi-Fi below.
                                    case 18:
                                        networkType = 2;
                                        break;
                                    case 20:
                                        // Subtype 20 only counts from API level 29 on.
                                        networkType = SdkVersion.sdkInt >= Build.VERSION_CODES.Q ? 9 : 0;
                                        break;
                                    // Any mobile subtype not listed, including 0, gives 6.
                                    default:
                                        networkType = 6;
                                        break;
                                }
                            } else if (type == 1) {
                                networkType = 2;
                            } else if (type == 6) {
                                networkType = 5;
                            } else if (type == 9) {
                                networkType = 7;
                            } else {
                                networkType = 8;
                            }
                        }
                    }
                }
                // Only from API 31 and only for code 5: the monitor is handed to a
                // TelephonyCallback that is registered and at once unregistered, and this branch
                // returns without calling notifyStateChanged itself.
                if (SdkVersion.sdkInt >= Build.VERSION_CODES.S && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        NetworkTypeTelephonyCallback telephonyCallback = new NetworkTypeTelephonyCallback(connectivityMonitor);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                        return;
                    } catch (RuntimeException unused2) {
                        ConnectivityMonitor.notifyStateChanged(5, connectivityMonitor);
                        return;
                    }
                }
                // Example: a connected Wi-Fi network reaches here with 2, after which the
                // monitor's getCapabilityFlags returns 2048.
                ConnectivityMonitor.notifyStateChanged(networkType, connectivityMonitor);
                return;
            }
            case 1: {
                HandlerHolder handlerHolder = (HandlerHolder) target;
                // The work is posted to the holder's handler rather than run inside onReceive.
                handlerHolder.handler.post(new MainThreadTask(handlerHolder, 12));
                return;
            }
            // The classification repeats kind 0 step for step, so a mapping change must be made in
            // both branches.
            case 2: {
                NetworkStateListener networkStateListener = (NetworkStateListener) target;
                ConnectivityManager connectivityManager2 = (ConnectivityManager) context.getSystemService("connectivity");
                int networkType = 0;
                if (connectivityManager2 != null) {
                    NetworkInfo activeNetworkInfo = null;
                    boolean readable = true;
                    try {
                        activeNetworkInfo = connectivityManager2.getActiveNetworkInfo();
                    } catch (SecurityException unused3) {
                        readable = false;
                    }
                    if (readable) {
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                            networkType = 1;
                        } else {
                            int type2 = activeNetworkInfo.getType();
                            if (type2 == 0 || type2 == 4 || type2 == 5) {
                                switch (activeNetworkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        networkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break;
                                    case 13:
                                        networkType = 5;
                                        break;
                                    case 18:
                                        networkType = 2;
                                        break;
                                    case 20:
                                        // Subtype 20 only counts from API level 29 on.
                                        networkType = SdkVersion.sdkInt >= Build.VERSION_CODES.Q ? 9 : 0;
                                        break;
                                    default:
                                        networkType = 6;
                                        break;
                                }
                            } else if (type2 == 1) {
                                networkType = 2;
                            } else if (type2 == 6) {
                                networkType = 5;
                            } else if (type2 == 9) {
                                networkType = 7;
                            } else {
                                networkType = 8;
                            }
                        }
                    }
                }
                final int sdk = SdkVersion.sdkInt;
                // Here the telephony check starts at API 29, not 31 as in kind 0, and the listen
                // flag depends on the API level: service state below 31, display info from 31 on.
                if (sdk >= Build.VERSION_CODES.Q && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager2 = (TelephonyManager) context.getSystemService("phone");
                        NetworkTypePhoneListener phoneStateListener = new NetworkTypePhoneListener(networkStateListener);
                        if (sdk < Build.VERSION_CODES.S) {
                            telephonyManager2.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
                        } else {
                            telephonyManager2.listen(phoneStateListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                        }
                        // LISTEN_NONE removes the listener right after it was added.
                        telephonyManager2.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        // Returning skips dispatchState, so this path hands the listener to the
                        // telephony listener instead of reporting 5.
                        return;
                    } catch (RuntimeException unused4) {
                    }
                }
                // Reached for any code other than 5, for 5 below API 29, and after a telephony
                // exception, whose empty catch falls through here with code 5.
                NetworkStateListener.dispatchState(networkStateListener, networkType);
                return;
            }
            case 3:
                // The sticky broadcast replayed at registration is ignored, so the callback only
                // sees broadcasts sent afterwards, parsed with its own pattern and flags.
                if (!isInitialStickyBroadcast()) {
                    BroadcastCallback broadcastCallback = (BroadcastCallback) target;
                    broadcastCallback.onResult(IntentParser.parse(context, intent, broadcastCallback.pattern, broadcastCallback.flags));
                    return;
                }
                return;
            case 4:
                // Any other action leaves the activity open.
                if ("close action".equals(intent.getAction())) {
                    ((WebViewActivity) target).finish();
                    return;
                }
                return;
            case 5: {
                ServiceContext serviceContext = (ServiceContext) target;
                // A null target means an earlier broadcast already started the sync and cleared
                // it, so late deliveries do nothing.
                if (serviceContext != null) {
                    ConnectivityManager connectivityManager3 = (ConnectivityManager) serviceContext.context().getSystemService("connectivity");
                    NetworkInfo activeNetworkInfo2 = connectivityManager3 != null ? connectivityManager3.getActiveNetworkInfo() : null;
                    // A disconnected or missing network leaves the receiver registered, so it
                    // waits for a later broadcast.
                    if (activeNetworkInfo2 != null && activeNetworkInfo2.isConnected()) {
                        if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                            Log.d("FirebaseInstanceId", "Connectivity changed. Starting background sync.");
                        }
                        // The sync is started before unregistering, and target is cleared right
                        // after.
                        FirebaseInstanceId.e(serviceContext, 0L);
                        serviceContext.context().unregisterReceiver(this);
                        // Clearing target turns any broadcast still queued after unregistering
                        // into a no-op via the null check above.
                        target = null;
                        return;
                    }
                    return;
                }
                return;
            }
            case 6: {
                String action2 = intent.getAction();
                // The error is read once for all actions; a null error means the operation
                // succeeded.
                ErrorInfo errorFromIntent = PushLogger.errorFromIntent(intent);
                PushClient pushClient = (PushClient) target;
                if (pushClient != null) {
                    PushSession pushSession = pushClient.session;
                    PushChannel pushChannel = pushSession.service;
                    // Each action is first forwarded to the channel; activate and deactivate then
                    // complete their pending callback, with onError given the error code as a
                    // string or onSuccess given null, and only log a warning when no callback is
                    // pending.
                    switch (action2) {
                        case "io.ably.broadcast.PUSH_ACTIVATE":
                            pushChannel.invokeMethod("pushOnActivate", errorFromIntent, null);
                            PushResultCallback pushResultCallback = pushSession.activateCallback;
                            if (pushResultCallback != null) {
                                PushLogger.info("j6.a", "resultForActivate received on PUSH_ACTIVATE_ACTION.");
                                if (errorFromIntent != null) {
                                    pushResultCallback.onError(String.valueOf(errorFromIntent.code), errorFromIntent, errorFromIntent.message);
                                    break;
                                } else {
                                    pushResultCallback.onSuccess(null);
                                    break;
                                }
                            } else {
                                PushLogger.warn("j6.a", "resultForActivate is null on PUSH_ACTIVATE_ACTION.");
                                break;
                            }
                        case "io.ably.broadcast.PUSH_DEACTIVATE":
                            pushChannel.invokeMethod("pushOnDeactivate", errorFromIntent, null);
                            PushResultCallback pushResultCallback2 = pushSession.deactivateCallback;
                            if (pushResultCallback2 != null) {
                                PushLogger.info("j6.a", "resultForDeactivate received on PUSH_DEACTIVATE_ACTION.");
                                if (errorFromIntent != null) {
                                    pushResultCallback2.onError(String.valueOf(errorFromIntent.code), errorFromIntent, errorFromIntent.message);
                                    break;
                                } else {
                                    pushResultCallback2.onSuccess(null);
                                    break;
                                }
                            } else {
                                PushLogger.warn("j6.a", "resultForDeactivate is null on PUSH_DEACTIVATE_ACTION.");
                                break;
                            }
                        // Update failures have no pending callback and are only forwarded.
                        case "io.ably.broadcast.PUSH_UPDATE_FAILED":
                            pushChannel.invokeMethod("pushOnUpdateFailed", errorFromIntent, null);
                            break;
                        default:
                            PushLogger.warn("j6.a", "Received unknown intent action from receiver: " + action2);
                            break;
                    }
                }
                return;
            }
            case 7: {
                String action3 = intent.getAction();
                // The extras are wrapped before the action is checked, so the message is built
                // even for an unknown action.
                PushMessage pushMessage = new PushMessage(intent.getExtras());
                if (action3.equals("io.ably.ably_flutter.PUSH_ON_BACKGROUND_MESSAGE_RECEIVED")) {
                    // Background messages use mode 2 and foreground messages mode 1; each
                    // MethodResult carries the same method name that is passed to invokeMethod.
                    MessageDispatcher messageDispatcher = new MessageDispatcher(this, context, 2);
                    ((PushChannel) target).invokeMethod("pushOnBackgroundMessage", pushMessage, new MethodResult(messageDispatcher, "pushOnBackgroundMessage"));
                    return;
                }
                if (action3.equals("io.ably.ably_flutter.PUSH_ON_MESSAGE_RECEIVED")) {
                    MessageDispatcher messageDispatcher2 = new MessageDispatcher(this, context, 1);
                    ((PushChannel) target).invokeMethod("pushOnMessage", pushMessage, new MethodResult(messageDispatcher2, "pushOnMessage"));
                    return;
                }
                PushLogger.warn("V5.d", "Received unknown intent action: " + action3);
                return;
            }
            case 8: {
                ServiceContext serviceContext = (ServiceContext) target;
                // Unlike kind 5, the network is not checked here: an available service alone
                // starts the sync.
                if (serviceContext == null || !serviceContext.isAvailable()) {
                    return;
                }
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                }
                FirebaseMessaging.c(serviceContext, 0L);
                ((FirebaseMessaging) serviceContext.service).c.unregisterReceiver(this);
                target = null;
                return;
            }
            case 9: {
                ConnectionListener connectionListener = (ConnectionHandler) target;
                // Broadcasts without extras are ignored.
                if (intent == null || intent.getExtras() == null) {
                    return;
                }
                NetworkInfo activeNetworkInfo3 = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
                // A connected network calls onConnected; otherwise an error carrying 503 and 80003
                // is sent only when the noConnectivity extra is true, so a disconnect without that
                // extra produces no callback.
                if (activeNetworkInfo3 != null && activeNetworkInfo3.getState() == NetworkInfo.State.CONNECTED) {
                    connectionListener.onConnected();
                    return;
                } else {
                    if (intent.getBooleanExtra("noConnectivity", false)) {
                        connectionListener.onConnectionError(new ErrorInfo("No network connection available", 503, 80003));
                        return;
                    }
                    return;
                }
            }
            default:
                // Unregisters from the application context's registry before forwarding the same
                // context and intent to the wrapped receiver.
                ReceiverRegistry.forContext(context.getApplicationContext()).unregister(this);
                ((BroadcastReceiver) target).onReceive(context, intent);
                return;
        }
    }

    /**
     * Kind 5 registers on the ServiceContext's own context and every other kind on the context
     * held by its FirebaseMessaging service; these are the contexts that kinds 5 and 8 unregister
     * from in onReceive.
     */
    public void registerConnectivityReceiver() {
        switch (kind) {
            case 5:
                if (Log.isLoggable("FirebaseInstanceId", Log.DEBUG)) {
                    Log.d("FirebaseInstanceId", "Connectivity change received registered");
                }
                IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                ((ServiceContext) target).context().registerReceiver(this, intentFilter);
                return;
            default:
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Connectivity change received registered");
                }
                IntentFilter intentFilter2 = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                ((FirebaseMessaging) ((ServiceContext) target).service).c.registerReceiver(this, intentFilter2);
                return;
        }
    }
}
