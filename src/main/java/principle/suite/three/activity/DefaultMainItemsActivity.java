package principle.suite.three.activity;

import android.os.Bundle;

import principle.suite.three.R;
import principle.suite.three.fragments.FragmentSearchItems;

/**
 * The search menu's cards in order mode's default type: extras "id" and "title", handed to
 * FragmentSearchItems.
 */
public class DefaultMainItemsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setupToolbar(getIntent().getStringExtra("title"));
        if (savedInstanceState == null) {
            FragmentSearchItems fragment = new FragmentSearchItems();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
    }
}
