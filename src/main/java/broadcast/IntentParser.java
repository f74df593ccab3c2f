package broadcast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IntentParser {

    /**
     * Returns the first text that the pattern finds in the intent's String extras, or null when
     * nothing matches or there are no extras.
     */
    public static String parse(Context context, Intent intent, String pattern, int flags) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }

        Pattern compiled = Pattern.compile(pattern, flags);
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) {
                Matcher matcher = compiled.matcher((String) value);
                if (matcher.find()) {
                    return matcher.group();
                }
            }
        }

        return null;
    }
}
