package channel;

import pushresult.PushResultCallback;

/**
 * The method channel to the Dart side, handed in by the Flutter binding.
 */
public interface PushChannel {
    void invokeMethod(String method, Object arguments, PushResultCallback result);
}
