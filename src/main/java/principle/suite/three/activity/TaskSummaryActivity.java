/*
 * Hosts TaskSummaryFragment in the shared container layout under a Summary toolbar, passing it the
 * intent's extras unchanged.
 */
package principle.suite.three.activity;

import android.os.Bundle;

import principle.suite.three.R;
import principle.suite.three.fragments.TaskSummaryFragment;

/**
 * A task's summary on its own screen: extras "data12" (the rows) and "id12" (the session uid),
 * handed to TaskSummaryFragment.
 */
public class TaskSummaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar(getString(R.string.summary));
        // After a recreation the fragment manager restores the earlier fragment, so a second one
        // is added only on a first start.
        if (savedInstanceState == null) {
            TaskSummaryFragment fragment = new TaskSummaryFragment();
            // All intent extras become the fragment's arguments, "data12" and "id12" included.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, TaskSummaryFragment.TAG).commit();
        }
    }
}
