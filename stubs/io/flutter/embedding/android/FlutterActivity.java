// Stand-in for Flutter's engine activity, which no registry here serves: a plain Activity, no engine.
package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Unlike Flutter's class, onCreate here sets no FlutterView as the content view.
 */
public class FlutterActivity extends Activity {
}
