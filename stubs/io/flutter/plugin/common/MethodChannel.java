/*
 * Stand-in for Flutter's MethodChannel. setMethodCallHandler keeps the handler in the messenger
 * under the channel's name, and invokeMethod records the call there as sent toward Dart.
 */
package io.flutter.plugin.common;

import java.util.ArrayList;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.messenger.handlers.put(this.name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        this.messenger.invoked.computeIfAbsent(this.name, key -> new ArrayList<>()).add(new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
