/*
 * Holds static one-line helpers that forward to framework calls for picture-in-picture, job work
 * items, foreground services and autofill importance. None of them keeps state, and each result
 * comes straight from the call it wraps.
 */
package io.openim;

import android.app.Notification;
import android.app.PictureInPictureParams;
import android.app.job.JobWorkItem;
import android.content.Intent;

import com.llfbandit.record.service.AudioRecordingService;

import de.julianassmann.flutter_background.IsolateHolderService;

import io.flutter.embedding.android.FlutterView;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {
    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }

    public static JobWorkItem newJobWorkItem(Intent intent) {
        return new JobWorkItem(intent);
    }

    public static void ensureApiLoaded() {
    }

    /**
     * notificationBehavior is passed unchanged to stopForeground, so it must be one of the
     * platform's stop-foreground flag values.
     */
    public static void stopRecordingForeground(AudioRecordingService audioRecordingService, int notificationBehavior) {
        audioRecordingService.stopForeground(notificationBehavior);
    }

    public static void startBackgroundForeground(IsolateHolderService isolateHolderService, int id, Notification notification, int foregroundServiceType) {
        isolateHolderService.startForeground(id, notification, foregroundServiceType);
    }

    public static void setAutofillImportance(FlutterView flutterView, int mode) {
        flutterView.setImportantForAutofill(mode);
    }

    /**
     * Returns what enterPictureInPictureMode reports for mainActivity; no API level check is made
     * here, so the caller must do it.
     */
    public static boolean enterPictureInPicture(MainActivity mainActivity, PictureInPictureParams pictureInPictureParams) {
        return mainActivity.enterPictureInPictureMode(pictureInPictureParams);
    }
}
