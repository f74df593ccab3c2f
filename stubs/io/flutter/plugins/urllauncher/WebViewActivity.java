// Stand-in for the url_launcher Flutter plugin's in-app browser activity, which no registry
// here serves: a plain activity with nothing of its own.
package io.flutter.plugins.urllauncher;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
