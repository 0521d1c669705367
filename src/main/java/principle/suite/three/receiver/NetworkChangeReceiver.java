/*
 * Handles connectivity-change broadcasts. If the broadcast reports no connectivity, it posts a
 * RefreshPingImage event. Otherwise it starts UploadService and posts the same event, but only
 * when the static AppUtil flags show the service not running and the device connected.
 */
package principle.suite.three.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.greenrobot.eventbus.EventBus;

import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.service.UploadService;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The boolean result is discarded; the branch below reads the static AppUtil.isConnected
        // field instead.
        AppUtil.isNetworkAvailable(context);
        // Defaults to false, so a broadcast without this extra takes the connected branch.
        boolean isNetworkOff= intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if(isNetworkOff){
            Utils.print("Network reciever called: Extras: off");
            EventBus.getDefault().post(new RefreshPingImage());
        }
        else{
            if(!AppUtil.isServiceRunning && AppUtil.isConnected){
                Utils.print("Network reciever called: " + intent.toString());
                Intent intentService = new Intent(context, UploadService.class);
                context.startService(intentService);
                EventBus.getDefault().post(new RefreshPingImage());
            }
        }
    }
}
