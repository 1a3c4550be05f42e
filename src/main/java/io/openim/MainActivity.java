/*
 * Links the Flutter side to window and system features through three method channels: one toggles
 * keep-screen-on and opens auto-start settings, one toggles screenshot blocking, and one drives
 * picture-in-picture. Window flag changes are posted to the UI thread while the reply goes back at
 * once, so a true reply means the change was queued, not applied. The pipAllowed flag, set over
 * the PIP channel, is read in onUserLeaveHint to decide whether leaving the app opens a 16:9 PIP
 * window. Screenshot blocking starts on in onCreate and stays on until Dart clears it.
 */
package io.openim;

import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Rational;
import android.view.WindowManager;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterFragmentActivity {
  /**
   * Dart calls sent on a channel with any other name reach no handler here.
   */
  private static final String KEEPALIVE_CHANNEL = "imgo/keepalive";
  private static final String SECURE_CHANNEL = "imgo/secure";
  private static final String PIP_CHANNEL = "imgo/pip";

  /** 用户离开界面时是否自动进入画中画。 */
  private boolean pipAllowed = false;

  /** 窗口级别的防截屏/最近任务缩略图隐藏，默认开启。 */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before any Flutter content is drawn, so the first frame is already hidden from
    // screenshots and recents thumbnails.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);

    // 保活设置 + 屏幕常亮开关
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), KEEPALIVE_CHANNEL)
        .setMethodCallHandler((call, result) -> {
          if ("openAutoStartSettings".equals(call.method)) {
            result.success(openAutoStartSettings());
          } else if ("setKeepScreenOn".equals(call.method)) {
            // Boolean.TRUE.equals treats a missing, null or non-boolean argument as false, so a
            // call without "enabled" turns the flag off.
            boolean enabled = Boolean.TRUE.equals(call.argument("enabled"));
            // Window flags are changed on the UI thread; because this is only posted,
            // result.success below answers before the flag actually changes.
            runOnUiThread(() -> {
              if (enabled) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
              } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
              }
            });
            result.success(true);
          } else {
            // Any other method name gets not-implemented, so the Dart caller sees an error rather
            // than a silent null.
            result.notImplemented();
          }
        });

    // 安全开关（防截屏 FLAG_SECURE）
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), SECURE_CHANNEL)
        .setMethodCallHandler((call, result) -> {
          if ("setSecure".equals(call.method)) {
            // Same rule as above: anything but a real true clears FLAG_SECURE, including a missing
            // argument.
            boolean enabled = Boolean.TRUE.equals(call.argument("enabled"));
            runOnUiThread(() -> {
              if (enabled) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
              } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
              }
            });
            result.success(true);
          } else {
            result.notImplemented();
          }
        });

    // 画中画：启用后，用户离开界面即进入 PIP 小窗。
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), PIP_CHANNEL)
        .setMethodCallHandler((call, result) -> {
          switch (call.method) {
            case "setEnabled":
              // 控制用户离开时是否自动进 PIP。
              pipAllowed = Boolean.TRUE.equals(call.argument("enabled"));
              result.success(true);
              break;
            case "enter":
              // Replies with enterPip's own outcome, so false covers both old Android versions and
              // a refused request.
              result.success(enterPip());
              break;
            case "isSupported":
              // Both checks must pass: for example, an API 28 device that does not list the PIP
              // feature still answers false.
              result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                  && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE));
              break;
            default:
              result.notImplemented();
          }
        });
  }

  /** 进入画中画小窗，成功返回 true。Android 8.0+ 才支持。 */
  private boolean enterPip() {
    // PictureInPictureParams only exists from API 26, so older devices return before it is
    // touched.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;
    try {
      PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
          // 固定 16:9 比例。
          .setAspectRatio(new Rational(16, 9));
      // enterPictureInPictureMode throws if this activity does not support PIP; the catch turns
      // that into false.
      return enterPictureInPictureMode(builder.build());
    } catch (Exception e) {
      return false;
    }
  }

  /** 用户按 Home 或上滑离开时，若已允许则自动进 PIP。 */
  @Override
  public void onUserLeaveHint() {
    super.onUserLeaveHint();
    // pipAllowed starts false, so nothing happens until Dart sends setEnabled with true; the
    // outcome of enterPip is ignored here.
    if (pipAllowed) {
      enterPip();
    }
  }

  /**
   * Tries a fixed list of vendor auto-start managers in order and returns true on the first one
   * that launches. startActivity throws when a component is absent on this device, so each failure
   * just moves on to the next entry.
   */
  private boolean openAutoStartSettings() {
    final ComponentName[] targets = {
        new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
        new ComponentName("com.hihonor.systemmanager", "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
        new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
        new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
        new ComponentName("com.meizu.safe", "com.meizu.safe.security.SHOW_APPSEC"),
        new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.BatteryActivity"),
        new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity")
    };
    for (ComponentName target : targets) {
      try {
        Intent intent = new Intent();
        intent.setComponent(target);
        // Needed alongside the other flags so the target settings screen opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return true;
      } catch (Exception ignored) {
      }
    }
    // Fallback when no vendor screen opened: this app's standard details page, which is built from
    // a "package:" URI plus the app's package name; false only if even this fails.
    try {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:" + getPackageName()));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      return true;
    } catch (Exception ignored) {
      return false;
    }
  }
}
