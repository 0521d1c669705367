/*
 * A JobService that starts PingTimerTaskService each time it runs. From API 26 it uses
 * startForegroundService, and below that startService. Above API 23 it schedules the next run
 * through AppUtil.scheduleJob with time 60000, so the pings repeat.
 */
package principle.suite.three.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import principle.suite.three.utils.AppUtil;

public class PingTimerService extends JobService {
    /**
     * Holds the parameters of the latest run; it is overwritten on every start.
     */
    JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        this.jobParameters=jobParameters;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {

                    PingTimerService.this.startForegroundService(
                            new Intent(PingTimerService.this,
                                    PingTimerTaskService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        else {
            startService(new Intent(PingTimerService.this, PingTimerTaskService.class));
        }
        // jobFinished, with no reschedule, is called only on API 23 and below; above that, a new
        // job is scheduled instead.
        if (Build.VERSION.SDK_INT<=23) {
            jobFinished(jobParameters, false);
        }
        if (Build.VERSION.SDK_INT > 23) {
            int time = 60000;
            AppUtil.scheduleJob(this, time);
        }

        // Returning true tells the system the job's work is still going on.
        return true;
    }


    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the system to reschedule the job when it is stopped early.
        return true;
    }
}
