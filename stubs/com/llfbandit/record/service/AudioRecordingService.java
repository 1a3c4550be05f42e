// Stand-in for the record plugin's AudioRecordingService, which no registry here serves: a plain
// Service.
package com.llfbandit.record.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioRecordingService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
