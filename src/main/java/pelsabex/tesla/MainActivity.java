/*
 * Android activity hosting Flutter content, relying entirely on FlutterActivity's inherited
 * behavior.
 */
package pelsabex.tesla;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {

}
