/*
 * Shows a two-tab pager for a product, a photo tab and a specifications tab, with the toolbar
 * title built from the title extra. The tab fragments are created once and handed out by position
 * by the inner adapter. The last selected tab is kept in the static
 * Constants.CURRENT_TASK_SCHEDULE_TAB, written by the page listener and read by setTabPosition, so
 * it is shared with any other code using that constant. Leaving the photo tab refreshes the pager,
 * and the photo fragment reports POSITION_NONE so the pager treats it as changed.
 */
package principle.suite.three.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.adapters.FragmentPagerAdapter;
import principle.suite.three.fragments.FragmentProductPhoto;
import principle.suite.three.fragments.FragmentProductSpecs;
import principle.suite.three.utils.Constants;

public class ProductSummaryActivity extends BaseActivity implements TabLayout.OnTabSelectedListener{

    public static final String KEY_TITLE = "title";

    public static final int TAB_PHOTOS = 0;
    public static final int TAB_COUNT = 2;

    private ViewPager mPager;

    private List<Fragment> viewPagerFragments;

    private Logger logger = LoggerFactory.getLogger(SearchTaskAltActivity.class);
    private TabLayout mTabLayout;
    private ViewPagerAdapter mAdapter;

    private int current;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_summary);

        Intent intent = getIntent();
        // With an intent present, the title is the title extra followed by the summary suffix; a
        // missing extra puts the text null before the suffix.
        String toolbarTitle = (intent == null) ?
                getString(R.string.product_summary) : intent.getStringExtra(KEY_TITLE) + getString(R.string.ps_act_summary);

        setupToolbar(toolbarTitle);
        // Fragments must exist before setupTabs attaches the adapter, and setTabPosition needs the
        // mPager that setupTabs assigns.
        initializeViewPagerFragments();
        setupTabs();

        setTabPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onUserInteraction();
        // Runs after setTabPosition in onCreate, so every resume ends on the photo tab; if the tab
        // changes, the page listener records 0 in the shared constant.
        mPager.setCurrentItem(TAB_PHOTOS);
        logger.info("End PSActivity-->onResume method");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void initializeViewPagerFragments(){
        if (viewPagerFragments == null) {
            viewPagerFragments = new ArrayList<>();
            viewPagerFragments.add(FragmentProductPhoto.newInstance("", ""));
            viewPagerFragments.add(FragmentProductSpecs.newInstance("", ""));
        }
    }

    public void setTabPosition() {
        mPager.setCurrentItem(Constants.CURRENT_TASK_SCHEDULE_TAB);
    }

    private void setupTabs() {
        logger.info("In -->setupTabs method");
        mTabLayout = (TabLayout) findViewById(R.id.materialTabs);
        mPager = (ViewPager) findViewById(R.id.viewPager);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);
        // A limit of two with only two pages keeps both fragments alive while switching tabs.
        mPager.setOffscreenPageLimit(TAB_COUNT);
        mTabLayout.setupWithViewPager(mPager);

        int size = mAdapter.getCount();
        // Titles are set after setupWithViewPager, since that call creates one tab per page.
        for (int i = 0; i < size; i++) {
            mTabLayout.getTabAt(i).setText(mAdapter.getPageTitle(i));
        }

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // current keeps the previous tab before the shared constant takes the new
                // position; for example, moving from photos (0) to specs (1) sets current to 0 and
                // the constant to 1, which triggers the refresh.
                current = Constants.CURRENT_TASK_SCHEDULE_TAB;
                Constants.CURRENT_TASK_SCHEDULE_TAB = position;

                if (position != TAB_PHOTOS && current == TAB_PHOTOS) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        logger.info("Creating all tabs for the SearchTaskAlt activity.");
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private Logger logger = LoggerFactory.getLogger(ViewPagerAdapter.class);

        /**
         * Indexed by page position; only the first TAB_COUNT entries are read.
         */
        int[] titles = {R.string.photo, R.string.specification, R.string.components};

        FragmentManager fragmentManager;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            logger.info("Calling ViewPagerAdapter-->Fragment method");
            // Returns the instance built in initializeViewPagerFragments, so position must be
            // below TAB_COUNT.
            return viewPagerFragments.get(position);
        }

        @Override
        public int getCount() {
            logger.info("Calling ViewPagerAdapter-->getCount method");
            return TAB_COUNT;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE for the photo fragment makes notifyDataSetChanged treat that
            // page as changed, while the specs page keeps its position.
            return object instanceof FragmentProductPhoto ? POSITION_NONE
                    : super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            logger.info("Calling ViewPagerAdapter-->getPageTitle method");
            return new SpannableString(getResources().getString(titles[position]));
        }
    }
}
