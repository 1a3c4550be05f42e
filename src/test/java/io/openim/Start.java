/*
 * One Robolectric test serves as a console driver: it reads the calls property, splits it on
 * semicolons and handles each part in turn. A part is either sent through call or, for home, turns
 * into userLeaving on the same controller. After every part it prints the reply next to the
 * secure, keep-screen-on and picture-in-picture states. hasFlag and call are shared with
 * MainActivityTest. call works only because the stub messenger runs the handler before send
 * returns.
 */
package io.openim;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, run with {@code mvn -q test -Dtest=Start -Dcalls="..."}: Robolectric plays Android,
 * launching MainActivity on a device with picture-in-picture, and this class plays the Dart side,
 * sending each call ({@code channel method [true|false]}, or {@code home} for the user leaving).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  @Test
  public void run() {
    // Set before setup so that the activity starts on a device with picture-in-picture.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    // With no property set, the single empty part splits into one empty word, so one usage line is
    // printed.
    for (String line : System.getProperty("calls", "").split(";")) {
      String[] words = line.trim().split("\\s+");
      String reply;
      if (words.length == 1 && "home".equals(words[0])) {
        controller.userLeaving();
        reply = "(user left)";
      } else if (words.length >= 2) {
        // Boolean.valueOf gives true only for "true" in any case, so "yes" sends false; words
        // after the third are ignored.
        reply = call(activity, words[0], words[1], words.length > 2 ? Boolean.valueOf(words[2]) : null);
      } else {
        reply = "(expected: channel method [true|false], or home)";
      }
      System.out.printf("%s -> %s | secure=%b keepScreenOn=%b pip=%b%n", line.trim(), reply,
          hasFlag(activity, FLAG_SECURE), hasFlag(activity, FLAG_KEEP_SCREEN_ON),
          activity.isInPictureInPictureMode());
    }
  }

  static boolean hasFlag(MainActivity activity, int flag) {
    // The window flags are a bitmask, so any overlap with the mask means the flag is set.
    return (activity.getWindow().getAttributes().flags & flag) != 0;
  }

  /** Sends a call as the Dart side does; the reply is the value as text, or "notImplemented". */
  static String call(MainActivity activity, String channel, String method, Boolean enabled) {
    // A one-element array lets the anonymous Result write the reply that this method returns.
    String[] reply = {null};
    activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(channel,
        new MethodCall(method, enabled == null ? null : Collections.singletonMap("enabled", enabled)),
        new MethodChannel.Result() {
          @Override
          public void success(Object result) {
            // A null result becomes the text "null".
            reply[0] = String.valueOf(result);
          }

          @Override
          public void notImplemented() {
            reply[0] = "notImplemented";
          }
        });
    // Stays null if the handler returns without replying.
    return reply[0];
  }
}
