package principle.suite.three.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import principle.suite.three.R;
import principle.suite.three.fragments.EntitySchedulingFragment;
import principle.suite.three.fragments.SearchTaskFragment;
import principle.suite.three.utils.Constants;

/**
 * One entity's tasks and schedules, in two tabs: extras "id", "title", "pos", handed to both
 * fragments, and "key_name" and "location_name" for the toolbar. The tab shown is kept in
 * Constants.CURRENT_TASK_SCHEDULE_TAB.
 */
public class SearchTaskAltActivity extends BaseActivity {

    private final Fragment[] fragments = {new SearchTaskFragment(), new EntitySchedulingFragment()};
    private final int[] titles = {R.string.tasks_tab, R.string.schedules_tab};
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_task_alt);
        setupToolbar(getIntent().getStringExtra(SearchTaskFragment.KEY_NAME));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra(SearchTaskFragment.KEY_LOCATION_NAME));
        for (Fragment fragment : fragments) {
            fragment.setArguments(getIntent().getExtras());
        }
        mPager = findViewById(R.id.viewPager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.materialTabs)).setupWithViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Constants.CURRENT_TASK_SCHEDULE_TAB = position;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
        mPager.setCurrentItem(Constants.CURRENT_TASK_SCHEDULE_TAB);
    }
}
