/*
 * Every add, attach and detach during one pager update goes into a single transaction, opened
 * lazily by instantiateItem or destroyItem and committed at once in finishUpdate. primaryItem
 * follows the page in front: only that fragment has its menu and user visible hint switched on,
 * and every other fragment handed out is switched off. getItem only creates fragments; this class
 * handles reuse.
 */
package principle.suite.three.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are fragments. A page's fragment is kept in the fragment manager
 * under a tag made of the pager's id and the position: leaving a page detaches it, coming back
 * (or a page reported as POSITION_NONE) attaches the same fragment again, and getItem is asked
 * only for a page that has no fragment yet.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Null between updates; instantiateItem and destroyItem open it on demand.
     */
    private FragmentTransaction transaction;
    private Fragment primaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        // A container with id 7 at position 2 gives the tag "android:switcher:7:2", so a page's
        // fragment is found again by that tag.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        }
        // New or reattached fragments, other than the current one, start with their menu and hint
        // off.
        if (fragment != primaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        // Detaching rather than removing keeps the fragment and its state in the manager, so
        // instantiateItem can attach it again.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committing right away gives the fragments their views before the pager calls
            // isViewFromObject; allowing state loss stops the commit from throwing after the host
            // has saved its state.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
