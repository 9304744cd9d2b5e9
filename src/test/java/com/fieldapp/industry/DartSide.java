/*
 * Plays the Dart side in tests: calls a method on one of MainActivity's channels and keeps the
 * reply, and reads what the platform invoked toward Dart.
 */
package com.fieldapp.industry;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

final class DartSide implements MethodChannel.Result {
    Object value;
    String error;
    boolean notImplemented;

    static DartSide call(MainActivity activity, String channel, String method, Object arguments) {
        DartSide reply = new DartSide();
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler)messenger(activity).handlers.get("com.fieldapp.industry/" + channel);
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    static BinaryMessenger messenger(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor();
    }

    // The methods invoked toward Dart on the nfc channel, oldest first.
    static List<MethodCall> nfcInvoked(MainActivity activity) {
        return messenger(activity).invoked.getOrDefault("com.fieldapp.industry/nfc", List.of());
    }

    @Override
    public void success(Object result) {
        this.value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.error = errorCode;
    }

    @Override
    public void notImplemented() {
        this.notImplemented = true;
    }
}
