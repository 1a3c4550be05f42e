// Stand-in for Flutter's BinaryMessenger, which no registry here serves: it keeps the handler set
// for each channel name and takes the calls that come from the Dart side.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A class here; Flutter's BinaryMessenger is an interface that carries encoded ByteBuffers.
 */
public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }

  /** Hands a call from the Dart side to its channel's handler; with none, it is not implemented. */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
    } else {
      // Runs the handler at once, on the caller's thread, with no codec.
      handler.onMethodCall(call, result);
    }
  }
}
