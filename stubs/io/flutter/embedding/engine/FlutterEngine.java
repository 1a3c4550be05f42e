// Stand-in for the Flutter embedding's FlutterEngine, which no registry here serves: it only holds
// the DartExecutor through which the Dart side's calls arrive.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Takes no Context and starts no Dart VM, unlike Flutter's.
 */
public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }
}
