package principle.suite.three;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.evernote.android.job.JobManager;

import principle.suite.three.receiver.NetworkChangeReceiver;
import principle.suite.three.service.ScheduleJobCreator;
import principle.suite.three.utils.AppUtil;

/**
 * The application: keeps its context for the classes that have none of their own, gives it to
 * AppUtil, and registers what the manifest cannot: the connectivity receiver (not delivered to
 * manifest receivers since Android 7) and the creator of the scheduled jobs.
 */
public class MyApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        new AppUtil(context);
        JobManager.create(this).addJobCreator(new ScheduleJobCreator());
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(new NetworkChangeReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(new NetworkChangeReceiver(), filter);
    }

    public static Context getContext() {
        return context;
    }
}
