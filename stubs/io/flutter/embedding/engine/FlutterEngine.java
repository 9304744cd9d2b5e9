/*
 * Stand-in for Flutter's FlutterEngine. It runs no Dart: getDartExecutor hands out the messenger
 * through which the app's channels reach the Dart side, which a test plays.
 */
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final BinaryMessenger dartExecutor = new BinaryMessenger();

    public BinaryMessenger getDartExecutor() {
        return this.dartExecutor;
    }
}
