/*
 * STAND-IN for the Flutter engine's messenger, which is not served. It routes by channel name:
 * a method call to the handler its MethodChannel registered, a listen or cancel to the stream
 * handler its EventChannel registered. Calls run on the caller's thread, as Dart's would arrive on
 * the platform thread.
 */
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();

    /** Dart calls method on channel; a channel with no handler is not implemented. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** Dart starts listening on channel; events go to sink. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        // Listening or cancelling on a channel without a stream handler throws
        // NullPointerException here; in Flutter, Dart gets MissingPluginException instead.
        streamHandlers.get(channel).onListen(arguments, sink);
    }

    public void cancel(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
