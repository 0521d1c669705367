/*
 * Creates a ScheduleJob for every tag the job library asks for, so all tags run the same job.
 */
package principle.suite.three.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class ScheduleJobCreator implements JobCreator {
    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        return new ScheduleJob();
    }
}
