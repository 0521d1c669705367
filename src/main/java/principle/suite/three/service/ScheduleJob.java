/*
 * A job run by the Evernote job library. It starts PingTimerTaskService, using
 * startForegroundService from API 26, and reports success without waiting for the service's work.
 */
package principle.suite.three.service;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

public class ScheduleJob extends Job {

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        // From API 26 a background start needs startForegroundService, as in PingTimerService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getContext().startForegroundService(new Intent(getContext(),PingTimerTaskService.class));
        } else {
            getContext().startService(new Intent(getContext(),PingTimerTaskService.class));
        }
        // SUCCESS is returned as soon as the start call returns; the ping outcome plays no part in
        // it.
        return Result.SUCCESS;
    }
}
