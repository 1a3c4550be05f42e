// Stand-in for the flutter_background plugin's IsolateHolderService, which no registry here serves:
// a plain Service.
package de.julianassmann.flutter_background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IsolateHolderService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
