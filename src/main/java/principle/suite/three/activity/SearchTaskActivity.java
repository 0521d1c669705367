package principle.suite.three.activity;

import android.os.Bundle;

import principle.suite.three.R;
import principle.suite.three.fragments.SearchTaskFragment;

/**
 * The tasks of an order's status: extras "id", "title", "pos", handed to SearchTaskFragment, and
 * "key_name" and "location_name" for the toolbar.
 */
public class SearchTaskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar(getIntent().getStringExtra(SearchTaskFragment.KEY_NAME));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra(SearchTaskFragment.KEY_LOCATION_NAME));
        if (savedInstanceState == null) {
            SearchTaskFragment fragment = new SearchTaskFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, SearchTaskFragment.TAG).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
    }
}
