/*
 * Builds a ConnectivityReceiver for each kind with its target, registers it on the application
 * context under the given actions and drives it with real broadcasts. Every observed effect, from
 * channel invocations to callbacks and the running thread, is appended to the one calls list, so
 * each test compares a single ordered list. registered() asks the shadow application which
 * receivers would get a connectivity broadcast, which shows whether a receiver has unregistered
 * itself. The two enqueued lists are static and outlive a test, so clearSyncs empties them before
 * each one.
 */
package app.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import broadcast.BroadcastCallback;

import channel.PushChannel;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import handlers.HandlerHolder;

import io.ably.lib.types.ErrorInfo;
import io.flutter.plugins.urllauncher.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import methodresult.MethodResult;

import netstate.NetworkStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushmessage.PushMessage;

import pushplugin.PushClient;

import pushresult.PushResultCallback;

import pushsession.PushSession;

import realtime.ConnectionHandler;

import sync.ServiceContext;

/**
 * Kinds 1 to 9 and the wrapper: each receiver registered on the application context and driven
 * by real broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Object> calls = new ArrayList<>();
    /**
     * Records each invocation as [method, arguments, result], so a test can later answer through
     * the result object itself.
     */
    private final PushChannel channel = (method, arguments, result) -> calls.add(Arrays.asList(method, arguments, result));

    @Before
    public void clearSyncs() {
        FirebaseInstanceId.enqueued.clear();
        FirebaseMessaging.enqueued.clear();
    }

    private ConnectivityReceiver register(Object target, int kind, String... actions) {
        ConnectivityReceiver receiver = new ConnectivityReceiver(target, kind);
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Exported, so the test's own app-defined broadcasts reach it.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        return receiver;
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        // Delivery is queued on the main looper; without idle() nothing would have run when the
        // test checks calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean registered(BroadcastReceiver receiver) {
        return shadowOf(context).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).contains(receiver);
    }

    /**
     * Puts completions into calls as ["success", result] or ["error", code, details, message], so
     * they interleave in order with channel invocations.
     */
    private PushResultCallback result() {
        return new PushResultCallback() {
            @Override
            public void onSuccess(Object result) {
                calls.add(Arrays.asList("success", result));
            }

            @Override
            public void onError(String code, Object details, String message) {
                calls.add(Arrays.asList("error", code, details, message));
            }
        };
    }

    @Test
    public void kind1RunsTheListenerOnTheHoldersHandler() {
        HandlerThread thread = new HandlerThread("holder");
        thread.start();
        register(new HandlerHolder(new Handler(thread.getLooper()), () -> calls.add(Thread.currentThread())), 1, "any");
        send(new Intent("any"));
        // send() drains only the main looper, so the holder's looper is drained too; the expected
        // list then holds the HandlerThread, not the main thread.
        shadowOf(thread.getLooper()).idle();
        assertEquals(Arrays.asList(thread), calls);
    }

    @Test
    public void kind2HandsCodeChangesToTheListenersCallback() {
        register(new NetworkStateListener(calls::add), 2, ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityMonitorTest.network(context, ConnectivityManager.TYPE_WIFI, 0);
        // A repeat of code 2; NetworkStateListener.dispatchState returns early on an unchanged
        // code, so only 2 and then 10 reach calls.
        ConnectivityMonitorTest.network(context, ConnectivityManager.TYPE_WIFI, 0);
        ConnectivityMonitorTest.displayInfo(context, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA);
        ConnectivityMonitorTest.network(context, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(Arrays.asList(2, 10), calls);
    }

    @Test
    public void kind3HandsTheParsedTextToOnResultButNotTheStickyReplay() {
        BroadcastCallback callback = new BroadcastCallback("code: (\\d+)", 0) {
            @Override
            public void onResult(String result) {
                calls.add(result);
            }
        };
        // Sent before registering, so registerReceiver replays it as a sticky broadcast; the
        // expected list has no 'code: 1', so the replay must not reach onResult.
        context.sendStickyBroadcast(new Intent("sms").putExtra("body", "code: 1"));
        register(callback, 3, "sms");
        shadowOf(Looper.getMainLooper()).idle();
        send(new Intent("sms").putExtra("body", "your code: 42"));
        send(new Intent("sms").putExtra("body", "no match"));
        // matcher.group() returns the whole match, so 'your code: 42' yields 'code: 42' rather
        // than the captured 42, and 'no match' yields null.
        assertEquals(Arrays.asList("code: 42", null), calls);
    }

    @Test
    public void kind4FinishesTheBrowserOnlyOnCloseAction() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).create().get();
        // Registered for both actions, so the 'other' broadcast does reach the receiver and must
        // leave the activity running.
        register(activity, 4, "close action", "other");
        send(new Intent("other"));
        assertFalse(activity.isFinishing());
        send(new Intent("close action"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void kind5SyncsOnceOnTheFirstConnectedBroadcast() {
        ServiceContext serviceContext = new ServiceContext(context, null);
        // Registered by registerConnectivityReceiver rather than register(), so the check on the
        // connectivity action also shows that method's filter.
        ConnectivityReceiver receiver = new ConnectivityReceiver(serviceContext, 5);
        receiver.registerConnectivityReceiver();
        // With no active network nothing is enqueued and the receiver stays registered.
        ConnectivityMonitorTest.network(context, -1, 0);
        assertTrue(FirebaseInstanceId.enqueued.isEmpty());
        assertTrue(registered(receiver));

        ConnectivityMonitorTest.network(context, ConnectivityManager.TYPE_WIFI, 0);
        // A second connected delivery after the Wi-Fi broadcast; exactly one enqueued task is
        // expected, the same ServiceContext, and the receiver must have unregistered.
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList(serviceContext), FirebaseInstanceId.enqueued);
        assertFalse(registered(receiver));
    }

    @Test
    public void kind6TellsTheChannelAndCompletesThePendingResults() {
        PushSession session = new PushSession(channel);
        session.activateCallback = result();
        session.deactivateCallback = result();
        // 'unknown' is in the filter, so it reaches the receiver and is expected to add nothing.
        register(new PushClient(session), 6, "io.ably.broadcast.PUSH_ACTIVATE", "io.ably.broadcast.PUSH_DEACTIVATE",
                "io.ably.broadcast.PUSH_UPDATE_FAILED", "unknown");
        // PushLogger.errorFromIntent builds an ErrorInfo with message 'denied', status 401 and
        // code 40100; the channel gets it as arguments, and the pending activate result gets
        // onError with code '40100', that ErrorInfo and 'denied'.
        send(new Intent("io.ably.broadcast.PUSH_ACTIVATE").putExtra("hasError", true)
                .putExtra("error.message", "denied").putExtra("error.statusCode", 401).putExtra("error.code", 40100));
        // Taken from the first invocation so the expected list holds that very object.
        ErrorInfo error = (ErrorInfo) ((List) calls.get(0)).get(1);
        send(new Intent("io.ably.broadcast.PUSH_DEACTIVATE"));
        // With no pending activate result, the next activate still reaches the channel but adds no
        // completion entry.
        session.activateCallback = null;
        send(new Intent("io.ably.broadcast.PUSH_ACTIVATE"));
        send(new Intent("io.ably.broadcast.PUSH_UPDATE_FAILED"));
        send(new Intent("unknown"));

        assertEquals(Arrays.asList(Arrays.asList("pushOnActivate", error, null), Arrays.asList("error", "40100", error, "denied"),
                Arrays.asList("pushOnDeactivate", null, null), Arrays.asList("success", null),
                Arrays.asList("pushOnActivate", null, null), Arrays.asList("pushOnUpdateFailed", null, null)), calls);
        assertEquals(401, error.statusCode);
    }

    @Test
    public void kind6WithoutClientDropsTheBroadcast() {
        // A null client: the broadcast is delivered, but nothing may reach calls.
        register(null, 6, "io.ably.broadcast.PUSH_ACTIVATE");
        send(new Intent("io.ably.broadcast.PUSH_ACTIVATE"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void kind7HandsMessagesToTheChannelAndFinishesOnItsAnswer() {
        ConnectivityReceiver receiver = register(channel, 7, "io.ably.ably_flutter.PUSH_ON_BACKGROUND_MESSAGE_RECEIVED",
                "io.ably.ably_flutter.PUSH_ON_MESSAGE_RECEIVED", "unknown");
        send(new Intent("io.ably.ably_flutter.PUSH_ON_BACKGROUND_MESSAGE_RECEIVED").putExtra("title", "hi"));
        // Each broadcast has its own pending result, so its future is read right after that
        // broadcast, before the next one replaces it.
        Future<?> backgroundDone = shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture();
        send(new Intent("io.ably.ably_flutter.PUSH_ON_MESSAGE_RECEIVED"));
        Future<?> foregroundDone = shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture();
        // Filtered in, yet it adds no invocation, hence the size of 2.
        send(new Intent("unknown"));

        List background = (List) calls.get(0);
        List foreground = (List) calls.get(1);
        assertEquals(2, calls.size());
        assertEquals("pushOnBackgroundMessage", background.get(0));
        // The intent's extras arrive as the PushMessage's Bundle, so 'title' reads back as 'hi'.
        assertEquals("hi", ((PushMessage) background.get(1)).data.getString("title"));
        assertEquals("pushOnMessage", foreground.get(0));
        // goAsync holds the broadcast open until MethodResult answers, so the background future is
        // still pending here.
        assertFalse(backgroundDone.isDone());
        ((MethodResult) background.get(2)).onSuccess(null);
        assertTrue(backgroundDone.isDone());
        ((MethodResult) foreground.get(2)).onError("7", null, "no handler");
        assertTrue(foregroundDone.isDone());
        assertEquals("pushOnMessage failed: 7 no handler", ShadowLog.getLogsForTag("MethodResult").get(0).msg);
    }

    @Test
    public void kind8SyncsOnceWhileTheServiceIsAvailable() {
        ServiceContext serviceContext = new ServiceContext(context, new FirebaseMessaging(context));
        ConnectivityReceiver receiver = new ConnectivityReceiver(serviceContext, 8);
        receiver.registerConnectivityReceiver();
        // A second receiver whose ServiceContext has no service; it is expected to enqueue nothing
        // and stay registered.
        ConnectivityReceiver withoutService = register(new ServiceContext(context, null), 8, ConnectivityManager.CONNECTIVITY_ACTION);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first receiver got the sent broadcast too, so this is its second delivery;
        // FirebaseMessaging.enqueued must still hold only one task.
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(Arrays.asList(serviceContext), FirebaseMessaging.enqueued);
        assertFalse(registered(receiver));
        assertTrue(registered(withoutService));
    }

    @Test
    public void kind9ReportsConnectedAndLostConnections() {
        register(new ConnectionHandler() {
            @Override
            public void onConnected() {
                calls.add("connected");
            }

            @Override
            public void onConnectionError(ErrorInfo error) {
                calls.add(error.message + " " + error.statusCode + " " + error.code);
            }
        }, 9, ConnectivityManager.CONNECTIVITY_ACTION);
        // network() sends its broadcast without extras, which kind 9 ignores.
        ConnectivityMonitorTest.network(context, ConnectivityManager.TYPE_WIFI, 0);
        // Wi-Fi is active and noConnectivity is false, so 'connected' is expected.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        // Leaves no active network for the two broadcasts that follow.
        ConnectivityMonitorTest.network(context, -1, 0);
        // Of this and the next broadcast, exactly one error is expected, with message 'No network
        // connection available', status 503 and code 80003.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", false));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("noConnectivity", true));
        assertEquals(Arrays.asList("connected", "No network connection available 503 80003"), calls);
    }

    @Test
    public void otherKindsUnregisterThemselvesAndForward() {
        BroadcastReceiver wrapped = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls.add(intent.getAction());
            }
        };
        // Kind 10 takes the forwarding path: the first broadcast reaches the wrapped receiver, the
        // receiver is then expected to be unregistered, and so the second adds nothing.
        ConnectivityReceiver receiver = register(wrapped, 10, ConnectivityManager.CONNECTIVITY_ACTION);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Arrays.asList(ConnectivityManager.CONNECTIVITY_ACTION), calls);
        assertFalse(registered(receiver));
    }
}
