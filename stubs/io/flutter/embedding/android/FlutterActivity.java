/*
 * Stand-in for Flutter's FlutterActivity, which Flutter's engine and Dart side provide and no
 * registry here serves. onCreate creates a FlutterEngine and hands it to configureFlutterEngine,
 * where the app joins its channels.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public abstract class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.flutterEngine = new FlutterEngine();
        configureFlutterEngine(this.flutterEngine);
    }

    public abstract void configureFlutterEngine(FlutterEngine flutterEngine);

    public FlutterEngine getFlutterEngine() {
        return this.flutterEngine;
    }
}
