package principle.suite.three.service;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

/**
 * Starts PingTimerTaskService each time the job runs and always reports success.
 */
public class ScheduleJob extends Job {

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        // Uses startService, not startForegroundService, so on API 26 and up this can fail when
        // the app is in the background.
        getContext().startService(new Intent(getContext(),PingTimerTaskService.class));
        return Result.SUCCESS;
    }
}
