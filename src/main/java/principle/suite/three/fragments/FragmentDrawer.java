/*
 * Builds the navigation drawer list and ties it to the activity's DrawerLayout and Toolbar.
 * getData pairs each title in the drawer_tabs array with an icon by position; onViewCreated fills
 * a RecyclerView with these entries and forwards taps to MainActivity. The host must call setUp
 * before any tap, because setUp supplies the DrawerLayout that the tap handler closes. Whether the
 * user has already opened the drawer is kept in the default SharedPreferences under
 * user_learned_drawer.
 */
package principle.suite.three.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.activity.MainActivity;
import principle.suite.three.adapters.AdapterDrawer;
import principle.suite.three.listners.RecyclerTouchListener;
import principle.suite.three.models.Information;

public class FragmentDrawer extends Fragment {

    /**
     * Preference key for the flag that is set the first time the drawer is opened.
     */
    public static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    private boolean mDrawerOpened = false;
    private AdapterDrawer mAdapter;
    private View mContainer;
    private RecyclerView mRecyclerDrawer;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;

    public List<Information> getData() {
        List<Information> data = new ArrayList<>();
        // Icons are matched to titles by index, so drawer_tabs may hold at most five entries; for
        // example, title 3 gets the scheduling icon.
        int[] icon = {R.drawable.scan_item,R.drawable.suspended_items,R.drawable.search_items,R.drawable.scheduling,R.drawable.setting};
        String[] title = getResources().getStringArray(R.array.drawer_tabs);

        for (int i = 0; i < title.length; i++) {
            Information information = new Information();
            information.title = title[i];
            information.iconId = icon[i];
            data.add(information);
        }

        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on each creation; it stays false until the drawer has been opened once.
        mUserLearnedDrawer = readFromPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, false);
        mFromSavedInstanceState = savedInstanceState != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerDrawer = (RecyclerView) view.findViewById(R.id.drawerList);
        mRecyclerDrawer.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new AdapterDrawer(getActivity(), getData());
        mRecyclerDrawer.setAdapter(mAdapter);

        // The touch listener reports adapter positions, and the callback shifts each down by one
        // before passing it to MainActivity, so position 1 becomes item 0.
        mRecyclerDrawer.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerDrawer, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // Closes the drawer before the host handles the choice; the host must be a
                // MainActivity or the cast fails.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                ((MainActivity) getActivity()).onDrawerItemClicked(position-1);
            }

            @Override
            public void onLongClick(View view, int position) {
            }

        }));


    }


    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        mContainer = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

           // The toggle drives the navigation icon and receives the drawer's open, close and slide
           // callbacks.
           mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
               @Override
               public void onDrawerOpened(View drawerView) {
                   super.onDrawerOpened(drawerView);
                   Log.d("Log", "onDrawerOpened");
                   // The learned flag is written only on the first open; later opens skip the
                   // preference write.
                   if (!mUserLearnedDrawer) {
                       mUserLearnedDrawer = true;
                       saveToPreferences(getActivity(), KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer);
                   }
                   // Rebuilds the options menu so it can reflect the drawer's open or closed
                   // state.
                   getActivity().supportInvalidateOptionsMenu();
               }

               @Override
               public void onDrawerClosed(View drawerView) {
                   super.onDrawerClosed(drawerView);
                   Log.d("Log", "onDrawerClosed");
                   getActivity().supportInvalidateOptionsMenu();
               }

               @Override
               public void onDrawerSlide(View drawerView, float slideOffset) {
                   super.onDrawerSlide(drawerView, slideOffset);
                   ((MainActivity)getActivity()).onDrawerSlide(slideOffset);
                     // Fades the toolbar as the drawer opens: slideOffset 0 gives alpha 1, 0.5
                     // gives 0.75, and 1 gives 0.5.
                     toolbar.setAlpha(1- slideOffset / 2);
               }
           };




          // setDrawerListener replaces any earlier drawer listener with the toggle.
          mDrawerLayout.setDrawerListener(mDrawerToggle);


          // syncState is posted to the drawer's message queue, so the toggle icon is synced after
          // the current layout pass.
          mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    /**
     * Uses the application context and apply(), so the write is asynchronous and does not keep a
     * reference to the activity.
     */
    public static void saveToPreferences(Context context, String preferenceName, boolean preferenceValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(preferenceName, preferenceValue);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key has never been saved.
     */
    public static boolean readFromPreferences(Context context, String preferenceName, boolean defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(preferenceName, defaultValue);
    }


}
