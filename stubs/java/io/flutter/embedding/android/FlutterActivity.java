package io.flutter.embedding.android;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's host activity, which is not rebuilt here: a plain Activity
 * that lets the app's MainActivity start. It runs no Dart code and draws nothing.
 */
public class FlutterActivity extends Activity {
}
