/*
 * A settings fragment that shows three timeout fields, an ordering toggle, a sync control and
 * logout controls, and writes changes straight into shared global state. The timeout fields are
 * filled from AppUtil.configObj when the view is built. Each later edit is checked against a
 * minimum, stored back on that object and written out through AppUtil.writeXMLtoAAPDAFile. The
 * toggle saves its state under the key order_app in the applied_principles preferences. Logout
 * either runs at once or, when countPendingTasks has found queued task files, first asks for
 * confirmation through an ExitDialog; the logout itself resets the AppUtil globals and returns to
 * SplashActivity.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.balysv.materialripple.MaterialRippleLayout;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.activity.DownloadActivity;
import principle.suite.three.activity.SplashActivity;
import principle.suite.three.dialogs.ExitDialog;
import principle.suite.three.interfaces.CustomListener;
import principle.suite.three.interfaces.LogoutConfirmation;
import principle.suite.three.output.parsing.suspend.SuspendedItems;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;

public class FragmentSettings extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set from getActivity() on every onCreateView, so it refers to the host of the most recently
     * built view.
     */
    private static Activity staticActivity;
    /**
     * Static, so one listener is shared by all instances; each newInstance call replaces it, and a
     * fragment recreated by the system through the empty constructor keeps whatever was set last.
     */
    private static LogoutConfirmation logoutConfirmationListener;
    /**
     * Built with the no-argument constructor when the class loads, so it posts to the looper of
     * the loading thread; logout is posted here from both the click and the dialog callbacks.
     */
    private static Handler handler = new Handler();

    private View view;
    private RelativeLayout syncLayout;
    private RelativeLayout logoutMainLayout;
    private RelativeLayout logoutPanel;
    private MaterialRippleLayout logoutLayout;
    private Activity activity;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    private Logger logger = LoggerFactory.getLogger(FragmentSettings.class);
    private EditText lowEditText;
    private EditText medEditText;
    private EditText highEditText;
    private MaterialRippleLayout cancelLayout;
    private ToggleButton toggleButton;
    /**
     * Pending task count that decides whether logout asks for confirmation; only countPendingTasks
     * writes it, and it stays 0 if that never runs.
     */
    private int noOfPendingTask;
    private String mParam1;
    private String mParam2;

    public FragmentSettings() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Settings.
     */
    public static FragmentSettings newInstance(String param1, String param2, LogoutConfirmation listener) {
        FragmentSettings fragment = new FragmentSettings();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // The listener is not put into the arguments bundle; it lives only in the static field.
        logoutConfirmationListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was made with the plain constructor, leaving both
        // params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.info( "On pause");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        staticActivity = getActivity();
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_settings_new, container, false);
        syncLayout = view.findViewById(R.id.syncLayout);
        logoutPanel = view.findViewById(R.id.logoutPanel);
        logoutLayout = (MaterialRippleLayout) view.findViewById(R.id.logoutLayout);
        logoutMainLayout = view.findViewById(R.id.logoutMainLayout);
        lowEditText = view.findViewById(R.id.lowEditView);
        medEditText = view.findViewById(R.id.medEditView);
        highEditText = view.findViewById(R.id.highEditView);
        toggleButton = view.findViewById(R.id.order_type_tb);
        cancelLayout = view.findViewById(R.id.cancelLayout);

        // Same preferences file and key that the toggle listener writes, so the toggle shows the
        // last saved choice and defaults to off.
        pref = activity.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);
        boolean flag = pref.getBoolean("order_app", false);
        // setChecked runs before the change listener is attached below, so restoring the state
        // neither rewrites the preference nor shows a toast.
        toggleButton.setChecked(flag);

        // configObj is null after logout, in which case the fields keep whatever text the layout
        // gives them.
        if (AppUtil.configObj != null) {
            try {
                int low = AppUtil.configObj.getLowTimeOut();
                int med = AppUtil.configObj.getMediumTimeOut();
                int high = AppUtil.configObj.getHighTimeOut();
                // Filling the fields here, before the text watchers are added, keeps this initial
                // fill from being written back to the file.
                lowEditText.setText(low + "");
                medEditText.setText(med + "");
                highEditText.setText(high + "");
            }catch (Exception e){
                logger.error( "FragmentSettings", "Exception: " + e.getMessage());
            }
        }

        logoutMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the main logout row only notifies the static listener, if one was
                // given; this handler does not open the logout panel itself.
                if (logoutConfirmationListener != null){
                    logoutConfirmationListener.onLogoutConfirmationClick();
                }
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLogoutPanel();
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is hidden before the branch, so it is closed in both the dialog case
                // and the direct-logout case.
                hideLogoutPanel();

                // Example: with three queued task files counted earlier, noOfPendingTask is 3 and
                // the user must confirm in the dialog; with 0 the logout is posted straight away.
                if (noOfPendingTask != 0) {
                    showCustomExitDialog();
                } else {
                    handler.post(logoutRunnable);
                }
            }
        });

        syncLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The flag is set before refresh, so it stays true even when refresh only
                    // shows the no-network or already-syncing toast.
                    Constants.IS_UPDATING = true;
                    refresh();
            }
        });

        lowEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke, so each intermediate number that passes the check is
                // saved and written to the file.
                try {
                    if (lowEditText.getText().toString().equals("")) {
                        // An empty field leaves the low timeout unchanged; it only resets
                        // AppUtil.updatePingFrequency.
                        AppUtil.updatePingFrequency =0;
                    } else {
                        int time = Integer.parseInt(lowEditText.getText().toString());
                        // Values below 5 are ignored rather than saved; typing 12 first sees 1,
                        // which is dropped, then 12, which is stored.
                        if (time<5){
                            return;
                        }
                        AppUtil.configObj.setLowTimeOut(time);
                        AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
                    }
                }catch (Exception e){
                    logger.error("FragmentSettings", "onTextChanged() Exception: " + e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        medEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (medEditText.getText().toString().equals("")) {
                        AppUtil.updatePingFrequency =0;
                    } else {
                        int time = Integer.parseInt(medEditText.getText().toString());
                        // Only zero is rejected here, whereas the low and high fields enforce
                        // minimums of 5 and 60.
                        if (time==0){
                            return;
                        }
                        AppUtil.configObj.setMediumTimeOut(time);
                        AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
                    }
                }catch (Exception e){
                    logger.error("FragmentSettings", "onTextChanged() Exception: " + e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        highEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (highEditText.getText().toString().equals("")) {
                        AppUtil.updatePingFrequency =0;
                    } else {
                        int time = Integer.parseInt(highEditText.getText().toString());
                        // Typing 120 passes through 1 and 12, both dropped as below 60, before 120
                        // is stored and written.
                        if (time<60){
                            return;
                        }
                        AppUtil.configObj.setHighTimeOut(time);
                        AppUtil.writeXMLtoAAPDAFile(AppUtil.getParentDirectory());
                    }
                }catch (Exception e){
                    logger.error("FragmentSettings", "onTextChanged() Exception: " + e.getMessage());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reads the preferences again on each change and replaces the pref field, then
                // stages the new state.
                pref = activity.getSharedPreferences("applied_principles", Context.MODE_PRIVATE);
                edit = pref.edit();
                if (isChecked){
                    edit.putBoolean("order_app",true);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.sett_order), Toast.LENGTH_SHORT).show();
                }else{
                    edit.putBoolean("order_app",false);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.sett_default), Toast.LENGTH_SHORT).show();
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read straight after sees the new value.
                edit.apply();
            }
        });

        return view;
    }

    /**
     * Yes posts the same logoutRunnable used on the no-pending path; No just hides the panel
     * again.
     */
    private void showCustomExitDialog() {
        new ExitDialog(activity, new CustomListener() {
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
     * Starts a download only when the network is up, no download is running and the host is a
     * DownloadActivity; with any other host nothing happens and no message is shown.
     */
    public void refresh() {
        if (AppUtil.isNetworkAvailable(activity)) {
            try {
                logger.info("refresh: get pare3nt dir");
                if (!AppUtil.isDownloading){
                    if (getContext() instanceof DownloadActivity){
                        ((DownloadActivity) getContext()).startDownloading(true);
                    }
                }else{
                    Toast.makeText(activity, getActivity().getString(R.string.already_sync), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                logger.error("refresh: canot get parent dir" + e);
            }
        } else {
            Toast.makeText(activity, activity.getString(R.string.network_not), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Slides the panel down by 400 pixels over one second; visibility is set to GONE right after
     * the animation starts, and the main logout row is enabled again, undoing showLogoutPanel.
     */
    public void hideLogoutPanel() {
        try {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 400);
            logger.error("MoveMenuPanel: ", "start");
            animation.setDuration(1000);
            logoutPanel.startAnimation(animation);
            logoutPanel.setVisibility(View.GONE);
            logoutMainLayout.setEnabled(true);
        }catch (Exception e){
            logger.error("FragmentSettings", "hideLogoutPanel() Exception: " + e.getMessage());
        }
    }

    /**
     * Counts every entry in the site's TaskSessions/Queue/Tasks folder under
     * AppUtil.getParentDirectory(); with no active site or no such folder, the previous count is
     * kept.
     */
    public void countPendingTasks() {
        try {
            if (AppUtil.getActiveSite() != null) {
                String siteName = AppUtil.getActiveSite().getSiteName();
                String tasksPath = AppUtil.getParentDirectory() + "/" + siteName + "/TaskSessions/Queue/Tasks";
                File tasksFile = new File(tasksPath);
                if (tasksFile.exists()) {
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // and the resulting exception is caught and logged.
                    noOfPendingTask = tasksFile.listFiles().length;
                }
            }
        } catch (Exception e) {
            logger.error("MainActivity","offline() Exception");
        }
    }

    /**
     * Mirror of hideLogoutPanel: slides the panel up from 400 pixels below into place and disables
     * the main logout row while the panel is visible.
     */
    public void showLogoutPanel() {
        try {
            TranslateAnimation animation = new TranslateAnimation(0, 0, 400, 0);
            logger.info("MoveMenuPanel: ", "start");
            animation.setDuration(1000);
            logoutPanel.startAnimation(animation);
            logoutPanel.setVisibility(View.VISIBLE);
            logoutMainLayout.setEnabled(false);
        }catch (Exception e){
            logger.error("FragmentSettings", "showLogoutPanel() Exception: " + e.getMessage());
        }
    }

    /**
     * Wraps logout so that both the direct path and the dialog path can post it to the static
     * handler.
     */
    Runnable logoutRunnable = new Runnable() {
        @Override
        public void run() {
            logout();
        }
    };

    /**
     * Clears the login flag and the user, config and matrix globals, sets CURRENT_TAB to 2 and
     * opens SplashActivity.
     */
    public void logout() {
        try {
            Constants.IS_LOGGED_IN = false;
            hideLogoutPanel();
            AppUtil.suspendedItems = new SuspendedItems();
            AppUtil.activeUser = null;
            // Once this is null, any further timeout edit throws inside the watchers and is only
            // logged.
            AppUtil.configObj = null;
            AppUtil.systemMatrix = null;
            AppUtil.userMatrix = null;
            Constants.CURRENT_TAB = 2;
            Intent intent = new Intent(activity, SplashActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing SplashActivity in the
            // task; the host is finished as well so it does not stay behind the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // getActivity() is null if the fragment has been detached by the time the posted
            // runnable runs; that exception is caught and logged.
            getActivity().finish();
        }catch (Exception e){
            logger.error( "FragmentSettings", "logout() Exception: " + e.getMessage());
        }
    }
}
