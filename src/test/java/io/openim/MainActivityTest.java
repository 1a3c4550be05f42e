/*
 * Robolectric tests that drive MainActivity the way the Dart side would: they send method-channel
 * calls through Start.call and judge the result by the window flags, the activities started and
 * the picture-in-picture state. PlatformPip is installed for every Activity by the class's Config.
 * It applies the platform's picture-in-picture checks and keeps the last accepted params, which
 * pipParams reads back. Each test gets a fresh controller, and start sets the picture-in-picture
 * feature on the shared package manager before the lifecycle runs. Several tests then flip that
 * feature on the live activity to check that it is read at call time, not cached.
 */
package io.openim;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static android.view.WindowManager.LayoutParams.FLAG_SECURE;
import static io.openim.Start.call;
import static io.openim.Start.hasFlag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.util.Rational;
import android.view.View;

import com.llfbandit.record.service.AudioRecordingService;

import de.julianassmann.flutter_background.IsolateHolderService;

import io.flutter.embedding.android.FlutterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Config makes PlatformPip the shadow of every Activity here, so MainActivity's
 * picture-in-picture requests always pass through its feature and manifest checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PlatformPip.class)
public class MainActivityTest {
  /**
   * Robolectric's Activity enters picture-in-picture on any device. This does as the platform
   * does: false without the system feature, and an exception for an activity whose manifest does
   * not declare support. It keeps the params for the tests.
   */
  @Implements(Activity.class)
  public static class PlatformPip extends ShadowActivity {
    /**
     * The activity being shadowed; its package manager and component name drive both checks below.
     */
    @RealObject private Activity activity;
    /**
     * Stays null until an entry passes both checks, so pipParams gives null for an activity that
     * never entered.
     */
    private PictureInPictureParams params;

    @Implementation
    @Override
    protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
      // Read from the shadow package manager on every call, so a setSystemFeature made after setup
      // changes the very next answer.
      if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
        return false;
      }
      try {
        // The activity info comes from the manifest as the package manager resolves it, so this
        // entry passes only if the manifest declares picture-in-picture support.
        if (!activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0)
            .supportsPictureInPicture()) {
          throw new IllegalStateException("Activity does not support picture-in-picture");
        }
      } catch (PackageManager.NameNotFoundException e) {
        // A lookup failure surfaces as the same exception type as the unsupported case.
        throw new IllegalStateException(e);
      }
      // Stored only after both checks pass; a refused entry leaves the earlier params in place.
      this.params = params;
      // The tests rely on the superclass making isInPictureInPictureMode report true afterwards.
      return super.enterPictureInPictureMode(params);
    }
  }

  private static PictureInPictureParams pipParams(Activity activity) {
    // Shadow.extract returns the PlatformPip instance Robolectric attached to this activity, so
    // the cast holds under this class's Config.
    return ((PlatformPip) Shadow.extract(activity)).params;
  }

  /**
   * The application's package manager, which the activity shares, so features and activities added
   * here are what MainActivity sees.
   */
  private final ShadowPackageManager packageManager =
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
  /**
   * Built but not yet created; each test moves it through the lifecycle itself, and userLeaving
   * later acts on this same controller.
   */
  private final ActivityController<MainActivity> controller =
      Robolectric.buildActivity(MainActivity.class);

  /**
   * The feature is set before setup so that it is already in place while create, start and resume
   * run.
   */
  private MainActivity start(boolean pipFeature) {
    packageManager.setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, pipFeature);
    return controller.setup().get();
  }

  @Test
  public void startsSecureFromTheAppManifest() {
    // Only create runs, so the secure flag is expected before the activity is ever started or
    // resumed.
    MainActivity activity = controller.create().get();
    assertTrue(hasFlag(activity, FLAG_SECURE));
    assertEquals("io.openim", activity.getPackageName());
    assertEquals(34, activity.getApplicationInfo().targetSdkVersion);
  }

  @Test
  public void setSecureClearsAndSetsTheSecureFlag() {
    MainActivity activity = start(false);
    // The reply is text because call applies String.valueOf, so a Boolean true from the handler
    // reads "true".
    assertEquals("true", call(activity, "imgo/secure", "setSecure", false));
    assertFalse(hasFlag(activity, FLAG_SECURE));
    assertEquals("true", call(activity, "imgo/secure", "setSecure", true));
    assertTrue(hasFlag(activity, FLAG_SECURE));
  }

  @Test
  public void setKeepScreenOnTakesAMissingArgumentAsFalse() {
    MainActivity activity = start(false);
    assertEquals("true", call(activity, "imgo/keepalive", "setKeepScreenOn", true));
    assertTrue(hasFlag(activity, FLAG_KEEP_SCREEN_ON));
    call(activity, "imgo/keepalive", "setKeepScreenOn", false);
    assertFalse(hasFlag(activity, FLAG_KEEP_SCREEN_ON));
    call(activity, "imgo/keepalive", "setKeepScreenOn", true);
    // A null argument sends the call with no arguments at all, so the handler's lookup of enabled
    // yields null, and the test expects that to clear the flag.
    assertEquals("true", call(activity, "imgo/keepalive", "setKeepScreenOn", null));
    assertFalse(hasFlag(activity, FLAG_KEEP_SCREEN_ON));
  }

  @Test
  public void openAutoStartSettingsTriesOemScreensThenTheDetailsPage() throws Exception {
    MainActivity activity = start(false);
    // With activity checking on, an intent that resolves to nothing makes startActivity fail, so
    // with no settings screen registered the expected reply is "false" and nothing is recorded as
    // started.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    assertEquals("false", call(activity, "imgo/keepalive", "openAutoStartSettings", null));
    assertNull(shadowOf(activity).getNextStartedActivity());

    ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Details");
    IntentFilter details = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The default category is needed because startActivity resolves implicit intents with
    // CATEGORY_DEFAULT; without it this filter would not match.
    details.addCategory(Intent.CATEGORY_DEFAULT);
    details.addDataScheme("package");
    packageManager.addActivityIfNotPresent(settings);
    packageManager.addIntentFilterForActivity(settings, details);
    assertEquals("true", call(activity, "imgo/keepalive", "openAutoStartSettings", null));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
    // The data expected is the package scheme followed by this app's package name.
    assertEquals("package:io.openim", started.getDataString());

    ComponentName oneplus = new ComponentName("com.oneplus.security",
        "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
    ComponentName huawei = new ComponentName("com.huawei.systemmanager",
        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
    packageManager.addActivityIfNotPresent(oneplus);
    packageManager.addActivityIfNotPresent(huawei);
    // Both OEM screens now resolve, yet the Huawei one is expected, which pins the order in which
    // MainActivity tries them.
    assertEquals("true", call(activity, "imgo/keepalive", "openAutoStartSettings", null));
    assertEquals(huawei, shadowOf(activity).getNextStartedActivity().getComponent());
  }

  @Test
  public void pipIsSupportedOnlyWithTheSystemFeature() {
    assertEquals("false", call(start(false), "imgo/pip", "isSupported", null));
    packageManager.setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    // The same activity answers differently once the feature is on, so isSupported must read it
    // per call.
    assertEquals("true", call(controller.get(), "imgo/pip", "isSupported", null));
  }

  @Test
  public void pipEnterGoesSixteenByNineOrAnswersFalse() {
    MainActivity activity = start(false);
    // Without the feature, PlatformPip returns false, and the reply must follow it.
    assertEquals("false", call(activity, "imgo/pip", "enter", null));
    assertFalse(activity.isInPictureInPictureMode());

    packageManager.setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    // This entry also needs the manifest to declare picture-in-picture support; otherwise
    // PlatformPip throws instead of answering.
    assertEquals("true", call(activity, "imgo/pip", "enter", null));
    assertTrue(activity.isInPictureInPictureMode());
    assertEquals(new Rational(16, 9), pipParams(activity).getAspectRatio());
  }

  @Test
  public void pipSetEnabledDecidesWhetherLeavingEntersPip() {
    MainActivity activity = start(true);
    // Enabling first makes the false that follows a real change from on to off.
    call(activity, "imgo/pip", "setEnabled", true);
    assertEquals("true", call(activity, "imgo/pip", "setEnabled", false));
    // userLeaving runs the user-leave-hint path that a press of Home would run.
    controller.userLeaving();
    assertFalse(activity.isInPictureInPictureMode());

    assertEquals("true", call(activity, "imgo/pip", "setEnabled", true));
    controller.userLeaving();
    assertTrue(activity.isInPictureInPictureMode());
  }

  @Test
  public void unknownMethodsAndChannelsAreNotImplemented() {
    MainActivity activity = start(true);
    for (String channel : new String[] {"imgo/keepalive", "imgo/secure", "imgo/pip"}) {
      // The channel name is the assertion message, so a failure shows which channel broke.
      assertEquals(channel, "notImplemented", call(activity, channel, "unknown", true));
    }
    // No handler is registered under this name, so the stub messenger answers notImplemented
    // before MainActivity is reached.
    assertEquals("notImplemented", call(activity, "imgo/other", "setSecure", true));
  }

  @Test
  public void apiOutlinesForwardToThePlatform() {
    MainActivity activity = start(true);
    PictureInPictureParams params = MainActivity$$ExternalSyntheticApiModelOutline0
        .newPictureInPictureParamsBuilder().setAspectRatio(new Rational(4, 3)).build();
    // assertSame shows that the helper hands the very params object it was given to the platform.
    assertTrue(MainActivity$$ExternalSyntheticApiModelOutline0.enterPictureInPicture(activity, params));
    assertSame(params, pipParams(activity));

    Intent intent = new Intent("work");
    assertSame(intent, MainActivity$$ExternalSyntheticApiModelOutline0.newJobWorkItem(intent).getIntent());
    // Only checked not to throw.
    MainActivity$$ExternalSyntheticApiModelOutline0.ensureApiLoaded();

    // FlutterView here is the stub FrameLayout, so only the View's autofill setting is exercised.
    FlutterView view = new FlutterView(activity);
    MainActivity$$ExternalSyntheticApiModelOutline0.setAutofillImportance(view, View.IMPORTANT_FOR_AUTOFILL_NO);
    assertEquals(View.IMPORTANT_FOR_AUTOFILL_NO, view.getImportantForAutofill());

    Notification notification = new Notification.Builder(activity, "background").build();
    IsolateHolderService isolate = Robolectric.setupService(IsolateHolderService.class);
    MainActivity$$ExternalSyntheticApiModelOutline0.startBackgroundForeground(
        isolate, 7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    assertEquals(7, shadowOf(isolate).getLastForegroundNotificationId());
    assertSame(notification, shadowOf(isolate).getLastForegroundNotification());

    AudioRecordingService recording = Robolectric.setupService(AudioRecordingService.class);
    // The service is put in the foreground first so that there is something for the helper to
    // stop.
    recording.startForeground(8, notification);
    MainActivity$$ExternalSyntheticApiModelOutline0.stopRecordingForeground(
        recording, android.app.Service.STOP_FOREGROUND_REMOVE);
    assertTrue(shadowOf(recording).isForegroundStopped());
    // STOP_FOREGROUND_REMOVE must also mark the notification for removal, not only leave the
    // foreground.
    assertTrue(shadowOf(recording).getNotificationShouldRemoved());
  }
}
