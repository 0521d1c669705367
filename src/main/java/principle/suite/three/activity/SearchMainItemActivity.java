package principle.suite.three.activity;

import android.os.Bundle;

import principle.suite.three.R;
import principle.suite.three.fragments.SearchItemFragment;

/**
 * Lists the entities of one kind from a card of the search menu: extras "id" (0 fixed items, 1
 * products, 2 sub-locations) and "title", handed to SearchItemFragment.
 */
public class SearchMainItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar(getIntent().getStringExtra("title"));
        if (savedInstanceState == null) {
            SearchItemFragment fragment = new SearchItemFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, SearchItemFragment.TAG).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
    }
}
