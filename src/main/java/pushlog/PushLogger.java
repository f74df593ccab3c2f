package pushlog;

import android.content.Intent;
import android.util.Log;

import io.ably.lib.types.ErrorInfo;

public final class PushLogger {

    /**
     * The error that the Ably SDK puts on its push broadcasts, or null when hasError is not set.
     */
    public static ErrorInfo errorFromIntent(Intent intent) {
        if (!intent.getBooleanExtra("hasError", false)) {
            return null;
        }

        return new ErrorInfo(intent.getStringExtra("error.message"), intent.getIntExtra("error.statusCode", 0), intent.getIntExtra("error.code", 0));
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
