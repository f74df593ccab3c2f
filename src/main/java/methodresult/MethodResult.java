/*
 * Handed to the channel with each message call; both answer paths end in dispatcher.finish(), so
 * any answer, success or error, releases the broadcast that goAsync held open.
 */
package methodresult;

import dispatch.MessageDispatcher;

import pushlog.PushLogger;

import pushresult.PushResultCallback;

/**
 * Finishes the dispatcher's broadcast once the Dart side answers; an error is logged first.
 */
public final class MethodResult implements PushResultCallback {
    private final MessageDispatcher dispatcher;
    /**
     * Named in the warning line, as in 'pushOnMessage failed: 7 no handler'.
     */
    private final String method;

    public MethodResult(MessageDispatcher dispatcher, String method) {
        this.dispatcher = dispatcher;
        this.method = method;
    }

    @Override
    public void onSuccess(Object result) {
        dispatcher.finish();
    }

    @Override
    public void onError(String code, Object details, String message) {
        PushLogger.warn("MethodResult", method + " failed: " + code + " " + message);
        dispatcher.finish();
    }
}
