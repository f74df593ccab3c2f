/*
 * One channel call's answer: a result, or error code, details and message.
 */
package pushresult;

public interface PushResultCallback {
    void onSuccess(Object result);

    void onError(String code, Object details, String message);
}
