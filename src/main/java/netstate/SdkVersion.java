package netstate;

import android.os.Build;

/**
 * The device's API level. Not final, so the branches for older levels can be taken in tests.
 */
public final class SdkVersion {
    public static int sdkInt = Build.VERSION.SDK_INT;
}
