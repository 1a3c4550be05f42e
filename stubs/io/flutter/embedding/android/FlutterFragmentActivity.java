// Stand-in for the Flutter embedding's FlutterFragmentActivity, which no registry here serves: an
// Activity that creates its FlutterEngine on create and hands it to configureFlutterEngine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine();
    configureFlutterEngine(flutterEngine);
  }

  /**
   * Empty in this stub, so no plugins are registered; Flutter's version registers the generated
   * plugins here.
   */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
  }

  /** The engine whose messenger takes the Dart side's calls. */
  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
