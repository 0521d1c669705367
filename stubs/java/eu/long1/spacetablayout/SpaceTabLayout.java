/*
 * Stand-in for the SpaceTabLayout library's eu.long1.spacetablayout.SpaceTabLayout (served by no
 * registry here): a bar of icon tabs, one per fragment, bound to a ViewPager. initialize gives the
 * pager an adapter over the fragments; tapping a tab shows its page, and tapping the current tab calls
 * the listener given to setOnClickListener (the library's action button). The current tab is drawn
 * selected and the others dimmed. saveState keeps the current page for initialize to restore.
 */
package eu.long1.spacetablayout;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs exist only after initialize has run, so setTabOneIcon through setTabFiveIcon and saveState
 * must be called after it, and each icon setter reads its tab from the list by fixed index. The
 * page-change listener calls select on swipes as well as taps, so the dimming follows the pager
 * either way.
 */
public class SpaceTabLayout extends LinearLayout {

    private static final String CURRENT_POSITION = "SpaceTabLayout.currentPosition";

    private final List<ImageView> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private OnClickListener actionListener;

    public SpaceTabLayout(Context context) {
        this(context, null);
    }

    public SpaceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void initialize(ViewPager pager, FragmentManager fragmentManager, final List<Fragment> fragments,
                           Bundle savedInstanceState) {
        viewPager = pager;
        pager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        removeAllViews();
        tabs.clear();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < fragments.size(); i++) {
            final int position = i;
            ImageView tab = new ImageView(getContext());
            tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewPager.getCurrentItem() == position && actionListener != null) {
                        actionListener.onClick(view);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            addView(tab);
            tabs.add(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        if (savedInstanceState != null) {
            pager.setCurrentItem(savedInstanceState.getInt(CURRENT_POSITION, 0), false);
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
            tabs.get(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    public void setTabOneIcon(int icon) {
        tabs.get(0).setImageResource(icon);
    }

    public void setTabTwoIcon(int icon) {
        tabs.get(1).setImageResource(icon);
    }

    public void setTabThreeIcon(int icon) {
        tabs.get(2).setImageResource(icon);
    }

    public void setTabFourIcon(int icon) {
        tabs.get(3).setImageResource(icon);
    }

    public void setTabFiveIcon(int icon) {
        tabs.get(4).setImageResource(icon);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        actionListener = listener;
    }

    public void saveState(Bundle outState) {
        outState.putInt(CURRENT_POSITION, viewPager.getCurrentItem());
    }
}
