/*
 * Main screen shown after login: five pages in a ViewPager with a SpaceTabLayout, a navigation
 * drawer, and a logout panel that slides up from the bottom. A Timer ticks once a second and
 * checks every suspended task session's resume time; when one falls due it posts an alert to the
 * main-thread handler and marks the session timed out. EventBus events refresh the ping image and
 * bell icon on the UI thread. Back press toggles the logout panel, and confirming it either logs
 * out or asks first when queued task files exist. Registration, the login flag and the timer are
 * set up in onCreate and torn down in onDestroy.
 */
package principle.suite.three.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.tabs.TabLayout;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import eu.long1.spacetablayout.SpaceTabLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.MyApp;
import principle.suite.three.R;
import principle.suite.three.adapters.FragmentPagerAdapter;
import principle.suite.three.dialogs.ExitDialog;
import principle.suite.three.events.RefreshBellIcon;
import principle.suite.three.events.RefreshPingImage;
import principle.suite.three.events.RefreshSchedulingData;
import principle.suite.three.fragments.FragmentDrawer;
import principle.suite.three.fragments.FragmentScanItem;
import principle.suite.three.fragments.FragmentScheduling;
import principle.suite.three.fragments.FragmentSearch;
import principle.suite.three.fragments.FragmentSettings;
import principle.suite.three.fragments.FragmentSuspendItem;
import principle.suite.three.interfaces.CustomListener;
import principle.suite.three.interfaces.LogoutConfirmation;
import principle.suite.three.output.parsing.suspend.TaskSession;
import principle.suite.three.scheduling.Scheduler;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

public class MainActivity extends DownloadActivity implements TabLayout.OnTabSelectedListener{
    /**
     * Used both to print the current time and to parse each session's resume string, so both sides
     * are cut to whole seconds and compared at one-second granularity.
     */
    public static final String RESUME_DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";
    /**
     * Consecutive page indexes from 0; TAB_COUNT ends up as 5 and has to match the fragment lists,
     * the adapter's icons array and the drawer_tabs string array, which are all indexed by these
     * values.
     */
    public static final int TAB_SCAN_ITEM = 0;
    public static final int TAB_SUSPEND_ITEM = TAB_SCAN_ITEM + 1;
    public static final int TAB_SEARCH_ITEM = TAB_SUSPEND_ITEM + 1;
    public static final int TAB_SCHEDULING = TAB_SEARCH_ITEM + 1;
    public static final int TAB_SETTINGS = TAB_SCHEDULING + 1;
    public static final int TAB_COUNT = TAB_SETTINGS + 1;
    /**
     * Set true when a suspend alert is posted; while it is true, each timer tick skips
     * matchTaskTime entirely.
     */
    public static boolean isDialogueShowing = false;
    private Toolbar mToolbar;
    private FloatingActionButton mFAB;
    private FloatingActionMenu mFABMenu;
    private ViewPager mPager;
    private TabLayout mTabLayout;
    private ViewPagerAdapter mAdapter;
    private FragmentDrawer mDrawerFragment;
    private ViewGroup mContainerToolbar;
    private Date resumeDate = null;
    /**
     * Keeps the second parsed on the previous tick between calls, so matchTaskTime can tell
     * whether a resume time fell between two ticks; null before the first tick.
     */
    private Date currDate = null;
    /**
     * One background thread runs every scheduled task; cancelled in onDestroy so no ticks run
     * after the activity is gone.
     */
    private Timer suspendTaskTimer = new Timer();
    private long timerTime = 0;
    private Context context;
    private Context staticContext;
    private boolean isActivityRunning = false;
    protected PowerManager.WakeLock mWakeLock;
    private ViewPager viewPager;
    SpaceTabLayout tabLayout;
    private Calendar gc;
    private int current;
    private Scheduler scheduler;

    private Logger logger = LoggerFactory.getLogger(MainActivity.class);
    private Handler handler;
    /**
     * Number of entries in the active site's task queue directory, refreshed by countPendingTasks
     * on each back press that opens the panel; stays 0 if there is no active site or directory.
     */
    private int noOfPendingTask;

    private RelativeLayout logoutMainLayout;
    private RelativeLayout logoutPanel;
    private MaterialRippleLayout logoutLayout;
    private MaterialRippleLayout cancelLayout;


    /**
     * Order matters: panel views are looked up before their listeners, the handler exists before
     * the timer can post to it, and the drawer creates mToolbar before a page change can set its
     * title. Events posted before the final register are not received.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.info("In MainActivity-->onCreate method");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        AppUtil.activityNumber = 1;

        logoutPanel = (RelativeLayout)findViewById(R.id.logoutPanel);
        logoutLayout = (MaterialRippleLayout)findViewById(R.id.logoutLayout);
        logoutMainLayout = (RelativeLayout)findViewById(R.id.logoutMainLayout);
        cancelLayout = (MaterialRippleLayout)findViewById(R.id.cancelLayout);

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLogoutPanel();
                // A non-zero count from the last back press asks for confirmation first; zero logs
                // out straight away.
                if(noOfPendingTask != 0)
                    showCustomExitDialog();
                else
                    handler.post(logoutRunnable);
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLogoutPanel();
            }
        });

        Constants.IS_LOGGED_IN = true;
        isActivityRunning = true;
        staticContext = this;
        context = this;
        AppUtil.mainActicityContext = this;
        gc = new GregorianCalendar();
        // Created on the main thread, so runnables posted from the timer thread run on the UI
        // thread.
        handler = new Handler();
        logger.debug("**********************************************************************************");
        logger.debug("********************************* Main Activity ********************************");
        logger.debug("**********************************************************************************");
        initializeViewPagerFragments();
        setupTabsNew(savedInstanceState);
        setupDrawer();
        setTabPosition();
        starSuspendTimerTask();
        startPing();
        logger.info("End MainActivity-->onCreate method");
        EventBus.getDefault().register(this);
    }

    /**
     * Builds a fresh fragment list, separate from viewPagerFragments, and hands it to the
     * SpaceTabLayout. The saved state is passed through so the selected tab can be restored. Icons
     * go in the same order as the TAB_ constants.
     */
    private void setupTabsNew(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (SpaceTabLayout) findViewById(R.id.spaceTabLayout);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        final List<Fragment> fragmentList = new ArrayList<>();
        FragmentScanItem fragmente1 = new FragmentScanItem();
        FragmentSuspendItem fragmente2 = new FragmentSuspendItem();
        FragmentSearch fragmente3 = new FragmentSearch();
        FragmentScheduling fragmente4 = new FragmentScheduling();
        FragmentSettings fragmente5 = new FragmentSettings();
        fragmentList.add(fragmente1);
        fragmentList.add(fragmente2);
        fragmentList.add(fragmente3);
        fragmentList.add(fragmente4);
        fragmentList.add(fragmente5);
        tabLayout.initialize(viewPager,getSupportFragmentManager(),fragmentList,savedInstanceState);
        tabLayout.setTabOneIcon(R.drawable.scan_new);
        tabLayout.setTabTwoIcon(R.drawable.suspended_new);
        tabLayout.setTabThreeIcon(R.drawable.search_new);
        tabLayout.setTabFourIcon(R.drawable.scheduling_new);
        tabLayout.setTabFiveIcon(R.drawable.setting_new);
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The previous tab is read before CURRENT_TAB is overwritten. Example: moving from
                // scan (0) to search (2) gives current 0 and position 2, so the adapter is
                // notified and the scan fragment's getItemPosition returns POSITION_NONE.
                current = Constants.CURRENT_TAB;
                Constants.CURRENT_TAB = position;
                mToolbar.setTitle(getCurrentPageTitle(position));
                // The cast holds because index 0 of fragmentList is the FragmentScanItem.
                if(position == TAB_SCAN_ITEM) {
                    ((FragmentScanItem) (fragmentList.get(position))).refreshField();
                }
                if(position != TAB_SCAN_ITEM && current == TAB_SCAN_ITEM)
                    mAdapter.notifyDataSetChanged();
                // Runs on every page change, whichever page is selected.
                AppUtil.clearOrderObject();
            }
        });
}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tab layout's state goes into the bundle before the superclass saves the rest.
        tabLayout.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Acquires a dim-screen wake lock with no timeout, so it stays held until mWakeLock.release()
     * is called.
     */
    public void keepScreenOn(){
        logger.info("In MainActivity-->keepScreenOn method");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
        logger.info("End MainActivity-->keepScreenOn method");
    }

    @Override
    protected void onResume() {
        logger.info("In MainActivity-->onResume method");
        super.onResume();
        Log.e("STATE", "On Resume");
        // Calling it here hides a logout panel that was still visible when the activity was left.
        onUserInteraction();
        refreshPingImage();
        AppUtil.activityNumber = 1;
        setTabPosition();
        logger.info("End MainActivity-->onResume method");
        AppUtil.disableBT();
    }


    /**
     * Setup the tabs for the controller
     */
    private void setupTabs() {
        logger.info("In MainActivity-->setupTabs method");
        mTabLayout = (TabLayout) findViewById(R.id.materialTabs);
        mPager = (ViewPager) findViewById(R.id.viewPager);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mPager.setAdapter(mAdapter);
        mPager.setOffscreenPageLimit(TAB_COUNT); // Set offscreen page limit to number of total pages
        mTabLayout.setupWithViewPager(mPager); // Link ViewPager and TabLayout

        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++)
            mTabLayout.getTabAt(i).setText(null).setIcon(mAdapter.getIcon(i));

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = Constants.CURRENT_TAB;
                Constants.CURRENT_TAB = position;
                mToolbar.setTitle(getCurrentPageTitle(position));
                // Search and scan pages refresh themselves when selected; the casts depend on
                // viewPagerFragments keeping the TAB_ order.
                if(position == TAB_SEARCH_ITEM){
                    ((FragmentSearch) ((ViewPagerAdapter) mPager.getAdapter()).getItem(position)).updateSearchScreenUI();
                }
                else if(position == TAB_SCAN_ITEM) {
                    ((FragmentScanItem) ((ViewPagerAdapter) mPager.getAdapter()).getItem(position)).refreshField();
                }
                if(position != TAB_SCAN_ITEM && current == TAB_SCAN_ITEM)
                    mAdapter.notifyDataSetChanged();
                AppUtil.clearOrderObject();
            }
        });
        logger.info("Creating all tabs for the main activity.");
        logger.info("End MainActivity-->setupTabs method");
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab index maps one-to-one onto the page index of mPager.
        mPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Refresh ping image event
     * @param refreshPingImage
     */
    @Subscribe
    public void onRefreshPing(RefreshPingImage refreshPingImage){
        // EventBus may deliver on the posting thread, so the view update is moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshPingImage();
            }
        });
    }

    /**
     * On schedule status change event
     * @param refreshBellIcon
     */
    @Subscribe
    public void onStatusChanged(RefreshBellIcon refreshBellIcon){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onScheduleStatusChanged(refreshBellIcon.getStatus());
            }
        });
    }

    /**
     * Refresh scheduling data event
     * @param refreshSchedulingData
     */
    @Subscribe
    public void OnEvent(RefreshSchedulingData refreshSchedulingData){
        // Unlike the two handlers above, this runs on whatever thread posted the event.
        checkIfRegistered();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityRunning = false;
        // Stops future ticks; a tick already running still finishes.
        suspendTaskTimer.cancel();
        Constants.IS_LOGGED_IN = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Setup navigation drawer
     */
    private void setupDrawer() {
        logger.info("Calling MainActivity-->setupDrawer method");
        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        mContainerToolbar = (ViewGroup) findViewById(R.id.container_app_bar);
        mToolbar.setTitle(getString(R.string.main_act_si));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The drawer fragment comes from the layout by id; it is not created here.
        mDrawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        mDrawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
    }

    public void onDrawerItemClicked(int position) {
        logger.info("Calling MainActivity-->onDrawerItemClicked method");
        // Drawer positions are used directly as page indexes.
        viewPager.setCurrentItem(position);
    }

    /**
     * Helper to show/hide FAB with translate animation
     * @param slideOffset from Drawer
     */
    private void toggleTranslateFAB(float slideOffset) {
        logger.info("Calling MainActivity-->toggleTranslateFAB method");
        if (mFABMenu != null) {
            if (mFABMenu.isOpen())
                mFABMenu.close(true); // On Drawer Slide close FAB Menu
            // slideOffset runs from 0 (closed) to 1 (fully open), so the FAB moves 0 to 200 px;
            // half open, 0.5, gives 100 px.
            mFAB.setTranslationX(200 * slideOffset);
        }
    }

    public void onDrawerSlide(float slideOffset) {
        logger.info("Calling MainActivity-->onDrawerSlide method");
        toggleTranslateFAB(slideOffset);
    }


    public void setTabPosition() {
        logger.info("Calling MainActivity-->setTabPosition method");
    }

    public void starSuspendTimerTask() {
        logger.info("In MainActivity-->starSuspendTimerTask method");
        TimerTask taskPerformer = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. With no suspended sessions it calls purge, which only
                // clears cancelled tasks from the queue. This task keeps ticking, so checks resume
                // once sessions appear.
                if (AppUtil.suspendedItems.getTaskSessions().size() > 0) {
                    if(!isDialogueShowing)
                        matchTaskTime();
                } else {
                    purgeSuspendTimerTask();
                }
            }
        };
        // First run after 1 s, then every 1 s. Timer.schedule uses a fixed delay, so ticks can
        // drift and skip a wall-clock second; the lastDate check handles that.
        suspendTaskTimer.schedule(taskPerformer, 1000, 1000);
        logger.info("End MainActivity-->starSuspendTimerTask method");
    }

    public void matchTaskTime() {
        logger.info("In MainActivity-->matchTaskTime method");
        try {
            // A new formatter on each call, built inside the method that runs on the timer thread.
            SimpleDateFormat format = new SimpleDateFormat(RESUME_DATE_FORMAT, Locale.US);
            Calendar cal = Calendar.getInstance();
            // Formatting and parsing back drops the milliseconds. Example: 10:15:30.742 becomes
            // the Date for 10:15:30.000, so equality with a parsed resume time is possible.
            String s = format.format(cal.getTime());
            // The previous tick's second: a resume time after it was not yet due then.
            Date lastDate = currDate;
            currDate = format.parse(s);
            logger.debug("Current Date: " + s);

            for (TaskSession tsk : AppUtil.suspendedItems.getTaskSessions()) {
                // Sessions with no resume time, or already timed out, are skipped; a session
                // alerts at most once until its flag is cleared elsewhere.
                if (tsk.getResume() != null && !tsk.getResume().equalsIgnoreCase("") && !tsk.isTimeOut()) {
                    resumeDate = format.parse(tsk.getResume());
                    logger.debug("Task: '" + tsk.getTaskName() + "' will be resumed at " + tsk.getResume());
                    // Equal to the second, or passed since the previous tick (a tick that drifted
                    // past it): the alert is shown once and the session is marked timed out. A
                    // time that had passed before the previous tick is marked timed out silently.
                    // A future time clears the flag.
                    if (currDate.compareTo(resumeDate) == 0 || (currDate.compareTo(resumeDate) > 0 && lastDate != null && lastDate.compareTo(resumeDate) < 0)) {
                        // Set before posting so later ticks skip matching. Within this same tick,
                        // another due session still posts its own alert.
                        isDialogueShowing = true;
                        handler.post(showSuspendAlert);
                        tsk.setTimeOut(true);
                    } else if (currDate.compareTo(resumeDate) > 0) {
                        tsk.setTimeOut(true);
                    } else if (currDate.compareTo(resumeDate) < 0) {
                        tsk.setTimeOut(false);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("An error occurred in MainActivity-->matchTaskTime method, " + e.getMessage(), e);
            e.printStackTrace();
        }
        logger.info("End MainActivity-->matchTaskTime method");
    }

    /**
     * Posted through the handler, so it runs on the main thread; the dialog is started with the
     * application context from MyApp.
     */
    private Runnable showSuspendAlert = new Runnable() {

        @Override
        public void run() {
            logger.info("In showSuspendAlert-->run method");
            logger.info("Showing Suspension Expiry Dialogue");
            ActivityUtils.startTaskSuspendDialogs(MyApp.getContext(), MyApp.getContext().getString(R.string.title_suspended_dialog), MyApp.getContext().getString(R.string.suspended_atten));
        }
    };

    public void purgeSuspendTimerTask() {
        logger.info("Calling MainActivity-->purgeSuspendTimerTask method");
        if (suspendTaskTimer != null) {
            suspendTaskTimer.purge();
        }
    }

    /**
     * Title comes from drawer_tabs by page index, so that array needs at least TAB_COUNT entries.
     */
    private String getCurrentPageTitle(int position) {
        return getResources().getStringArray(R.array.drawer_tabs)[position];
    }

    private List<Fragment> viewPagerFragments;

    /**
     * The null check makes repeat calls no-ops. List order must follow the TAB_ constants.
     * logoutConfirmationListener is a field initialised at construction, so it is already set when
     * the settings fragment receives it.
     */
    private void initializeViewPagerFragments() {
        if (viewPagerFragments == null) {
            viewPagerFragments = new ArrayList<>();
            viewPagerFragments.add(FragmentScanItem.newInstance("", ""));
            viewPagerFragments.add(FragmentSuspendItem.newInstance("", ""));
            FragmentSuspendItem.context = this;
            viewPagerFragments.add(FragmentSearch.newInstance("", ""));
            viewPagerFragments.add(FragmentScheduling.newInstance("", ""));
            viewPagerFragments.add(FragmentSettings.newInstance("", "",logoutConfirmationListener));
        }
    }



    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Serves viewPagerFragments by index and draws each tab title from the icons array at the same
     * index.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private Logger logger = LoggerFactory.getLogger(ViewPagerAdapter.class);

        // Tabs images list
        int[] icons = {R.drawable.scan_item_home,
                R.drawable.suspended_items_home,
                R.drawable.search_items_home,
                R.drawable.scheduling_home,
                R.drawable.setting_home};

        FragmentManager fragmentManager;
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }
        //  This method return the fragment for the every position in the View Pager
        @Override

        public Fragment getItem(int position) {
            logger.info("Calling ViewPagerAdapter-->Fragment method");
            return viewPagerFragments.get(position);
        }

        @Override
        public int getCount() {
            logger.info("Calling ViewPagerAdapter-->getCount method");
            return TAB_COUNT;
        }

        /**
         * Only the scan fragment (index 0) is reported as POSITION_NONE, so notifyDataSetChanged
         * makes the pager drop and recreate it and sets Constants.isRefresh. Every other fragment
         * keeps the inherited position.
         */
        @Override
        public int getItemPosition(Object object) {
            if (viewPagerFragments.indexOf(object) == 0) {
                Constants.isRefresh = true;
                return PagerAdapter.POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        /**
         * A single space is replaced by the icon through an ImageSpan. Bounds are set to the
         * intrinsic size because the span draws the drawable at its bounds.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            logger.info("Calling ViewPagerAdapter-->getPageTitle method");
            Drawable image = getIcon(position);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            SpannableString sb = new SpannableString(" ");
            ImageSpan imageSpan = new ImageSpan(image);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return sb;
        }

        private Drawable getIcon(int position) {
            logger.info("Calling ViewPagerAdapter-->getIcon method");
            return ActivityCompat.getDrawable(MainActivity.this, icons[position]);
        }
    }

    /**
     * The settings fragment's logout goes through onBackPressed, so it opens the same logout
     * panel, or hides it if it is already visible.
     */
    LogoutConfirmation logoutConfirmationListener = new LogoutConfirmation() {
        @Override
        public void onLogoutConfirmationClick() {

            onBackPressed();
        }
    };

    public void showCustomExitDialog(){
        // Yes posts the logout; No just hides the panel.
        new ExitDialog(context, new CustomListener() {
            @Override
            public void onYes() {
                handler.post(logoutRunnable);
            }

            @Override
            public void onNo() {
                hideLogoutPanel();
            }
        }).show();
    }

    /**
     * Posted rather than called directly, so logout runs after the current click or dialog
     * callback returns.
     */
    Runnable logoutRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtil.logout(MainActivity.this);
        }
    };

    public void hideLogoutPanel(){
        try {
            // Slides the panel 200 px down, hides it, and enables the main layout again.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 200);
            logger.error("MoveMenuPanel: ", "start");
            logoutPanel.startAnimation(anim);
            logoutPanel.setVisibility(View.GONE);
            logoutMainLayout.setEnabled(true);
        }
        catch (Exception e){
            logger.error("FragmentSettings","hideLogoutPanel() Exception: "+e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass is never called, so back never finishes the activity here. A first press
        // counts tasks and shows the panel; a second press hides it.
        if(logoutPanel.getVisibility() == View.VISIBLE) {
            hideLogoutPanel();
            return;
        }
        countPendingTasks();


        showLogoutPanel();
    }

    @Override
    public void onUserInteraction() {
        // Any touch or key event while the panel is visible hides it.
        super.onUserInteraction();
        if(logoutPanel.getVisibility() == View.VISIBLE)
            hideLogoutPanel();
    }

    public void countPendingTasks() {
        try {
            if (AppUtil.getActiveSite() != null) {
                String siteName = AppUtil.getActiveSite().getSiteName();
                //path of the queued task sessions for the active site
                String taskSessionPath = AppUtil.getParentDirectory() + "/" + siteName + "/TaskSessions/Queue/Tasks";
                File taskSessionFile = new File(taskSessionPath);
                if (taskSessionFile.exists()) {
                    // Counts every entry in the directory. If the path is not a directory,
                    // listFiles returns null, the exception is caught, and the previous count
                    // stays.
                    noOfPendingTask = taskSessionFile.listFiles().length;
                }
            }
        }
        catch (Exception e){
            logger.error("MainActivity","offline() Exception");
        }
    }

    public void showLogoutPanel(){
        try {
            // Slides the panel up from 400 px below over one second. The main layout stays
            // disabled while the panel is shown.
            Animation anim = new TranslateAnimation(0, 0, 400, 0);
            logger.info("MoveMenuPanel: ", "start");
            anim.setDuration(1000);
            logoutPanel.startAnimation(anim);
            logoutPanel.setVisibility(View.VISIBLE);
            logoutMainLayout.setEnabled(false);
        }
        catch (Exception e){
            logger.error("FragmentSettings","showLogoutPanel() Exception: "+e.getMessage());
        }

    }
}
