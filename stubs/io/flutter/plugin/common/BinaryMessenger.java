/*
 * Stand-in for Flutter's BinaryMessenger, with no Dart behind it. It keeps the handler that each
 * channel sets, by channel name, so that the Dart side, played by a test, can call a method or
 * listen to a stream, and it records each method that the platform invokes toward Dart.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    public final Map<String, Object> handlers = new HashMap<>();
    public final Map<String, List<MethodCall>> invoked = new HashMap<>();
}
