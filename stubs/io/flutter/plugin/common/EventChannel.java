/*
 * Stand-in for Flutter's EventChannel. setStreamHandler keeps the handler in the messenger under
 * the channel's name, where the Dart side, played by a test, listens and cancels with its own
 * EventSink.
 */
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        this.messenger.handlers.put(this.name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);
    }
}
