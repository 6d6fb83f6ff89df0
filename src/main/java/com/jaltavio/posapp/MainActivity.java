/*
 * Hosts the Flutter UI through FlutterActivity, adding no behavior itself.
 */
package com.jaltavio.posapp;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
}
