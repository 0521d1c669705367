/*
 * A service that accepts no binding and defines no other behaviour of its own.
 */
package principle.suite.three.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
