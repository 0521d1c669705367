/*
 * Lists the suspended task sessions in AppUtil.suspendedItems and lets the user resume one by
 * tapping it, either as a RecyclerView row or as a card built by loadSuspendedListRunnable. A tap
 * first passes a device-clock check and a registration check; the RecyclerView path also enforces
 * the stored-session limit. The tapped index is then stored in the static
 * resumedTaskPositionInSuspended. Sessions with an empty group id go to AppUtil.showCustomDialog.
 * Grouped sessions are removed from the list, the suspended file is rewritten, and this class's
 * showCustomDialog resumes the group when OK is pressed. The static activity and context are set
 * in onCreateView and read later by the runnables and dialogs.
 */
package principle.suite.three.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import principle.suite.three.MyApp;
import principle.suite.three.R;
import principle.suite.three.adapters.SuspendItemAdapter;
import principle.suite.three.dialogs.CustomAlert;
import principle.suite.three.exception_handling.XMLToFileWriteException;
import principle.suite.three.listners.CustomAlertListener;
import principle.suite.three.listners.RecyclerTouchListener;
import principle.suite.three.output.parsing.suspend.TaskSession;
import principle.suite.three.taskgroup.ReaderWriter;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.CheckCurrentDateTime;
import principle.suite.three.utils.Constants;

public class FragmentSuspendItem extends Fragment {
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment;
     * both runnables are posted through it.
     */
    private Handler handler = new Handler();
    private RecyclerView mSuspendItemsRecylerView;
    /**
     * Index in AppUtil.suspendedItems of the session being resumed, or -1 for none; every accepted
     * tap sets it, and OK in showCustomDialog resets it.
     */
    public static int resumedTaskPositionInSuspended = -1;
    private SuspendItemAdapter mSuspendItemAdapter;

    private TextView noSuspendedItem;
    private LinearLayout SusItemsLayout;
    /**
     * Reassigned for each card the list loop inflates; timeOutRunnable reads item_alarm at the
     * time it runs, not when it was posted.
     */
    private ImageView item_photo;
    private ImageView item_alarm;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Static so the static dialog method and the runnables can reach them; both are assigned in
     * onCreateView.
     */
    public static Activity activity;
    public static Context context;

    public FragmentSuspendItem() {

    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static FragmentSuspendItem newInstance(String param1, String param2) {
        FragmentSuspendItem fragment = new FragmentSuspendItem();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the no-argument constructor is used directly, and the two params
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requires the fragment to be attached; a null activity here would make the next line
        // throw.
        activity = getActivity();
        // The application context, unlike the activity, is not tied to one screen; timeOutRunnable
        // uses it to load the blink animation.
        context = activity.getApplicationContext();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_suspended_item_new, container, false);
        mSuspendItemsRecylerView = view.findViewById(R.id.suspend_items_recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSuspendItemsRecylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment instance can outlive its view, so an existing adapter is reused instead of
        // being rebuilt on every view creation.
        if (mSuspendItemAdapter == null) {
            mSuspendItemAdapter = new SuspendItemAdapter(getActivity());
        }
        mSuspendItemsRecylerView.setAdapter(mSuspendItemAdapter);
        addClickListenerToRecyclerView();
    }

    private void addClickListenerToRecyclerView() {

        mSuspendItemsRecylerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                mSuspendItemsRecylerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, final int position) {

                // Checks run in order (clock, registration, stored-session limit), and any failure
                // returns before the session list is touched.
                if (CheckCurrentDateTime.hasTimeError(getContext()))
                    return;

                if (!Constants.IS_REGISTERED) {
                    Toast.makeText(getContext(), MyApp.getContext().getString(R.string.unregister_msg), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Blocks resuming once the queue reaches the limit; with a limit of 5 and a queue
                // size of 5, 5 <= 5 holds, so only the warning shows.
                if (AppUtil.systemMatrix.getDeviceSettings().getStoredSessionLimit() <=
                        ReaderWriter.getTotalQueueSize()) {

                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.session_halt_warning)
                            .setTitle(R.string.stored_sessions)
                            .setIcon(R.drawable.fail_icon)
                            .setCancelable(false)
                            .setPositiveButton(getContext().getString(R.string.fs_ok),
                                    new DialogInterface.OnClickListener() {
                                        // Empty handler: the button only dismisses the
                                        // non-cancelable dialog.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();

                    return;
                }
                try {

                    // position is the tapped adapter row, so it indexes the same session list the
                    // adapter displays.
                    TaskSession currentSession = AppUtil.suspendedItems.getTaskSessions().get(position);
                    // Marks the session as timed out before either dialog is shown, for grouped
                    // and ungrouped sessions alike.
                    AppUtil.suspendedItems.getTaskSessions().get(position).setTimeOut(true);

                    if (currentSession != null) {
                        resumedTaskPositionInSuspended = position;
                        // Without a task type, the message is inline HTML: the task name as
                        // heading, then the item title and the resumed string; otherwise
                        // AppUtil.resumeTaskMessage builds it.
                        String message = (currentSession.getTaskType() == null ?
                                "<html><body><h1>" + currentSession.getTaskName() + "</h1></br>" +
                                        "<div>" + currentSession.getItemTitle() + "</div></br>" +
                                        getContext().getString(R.string.resumed) + "</body></html>" :
                                AppUtil.resumeTaskMessage(currentSession));

                        // An empty group id means a standalone task, which is resumed through
                        // AppUtil's dialog; the session stays in the list here.
                        if (currentSession.getGroupId().equals(""))
                            AppUtil.showCustomDialog(getContext().getString(R.string.task_resumed),
                                    message, resumedTaskPositionInSuspended, activity,
                                    currentSession.getItemTitle(), false, false);

                        else {

                            // Removal happens before the write so the saved file already lacks
                            // this session when the dialog appears.
                            AppUtil.suspendedItems.getTaskSessions().
                                    remove(position);
                            AppUtil.writeXMLToSuspendedFile(AppUtil.getDirectoryInsideSite("TaskSessions"));

                            showCustomDialog(getContext().getString(R.string.group_resume),
                                    message, resumedTaskPositionInSuspended, activity, currentSession);
                        }
                    }
                }
                catch (XMLToFileWriteException xmlToFileWriteException) {
                    // If the rewrite fails, the session is already gone from memory, and the group
                    // dialog is skipped because the exception jumps past it.
                    xmlToFileWriteException.printStackTrace();
                }
            }

            @Override
            public void onLongClick(View view, final int position) {
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSuspendItemAdapter != null) {
            // Refreshes rows on every return to the fragment so changes made to
            // AppUtil.suspendedItems while away are shown.
            mSuspendItemAdapter.notifyDataSetChanged();
        }
    }

    // Builds a card for every suspended task session and adds it to the layout
    Runnable loadSuspendedListRunnable = new Runnable() {
        @Override
        public void run() {

            try {

                // The list size is re-read on each pass; one exception ends the whole loop via the
                // outer catch, leaving the cards built so far.
                for (int i = 0; i < AppUtil.suspendedItems.getTaskSessions().size(); i++) {

                    TaskSession item = AppUtil.suspendedItems.getTaskSessions().get(i);

                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so the card gets default layout params when addView
                    // attaches it.
                    final View child = inflater.inflate(R.layout.suspend_card, null);
                    item_photo = child.findViewById(R.id.item_photo);
                    item_alarm = child.findViewById(R.id.item_alarm);

                    // The alarm icon is hidden by default and shown only for alarm or timer
                    // sessions that have a resume time.
                    item_alarm.setVisibility(View.GONE);
                    TextView item_card_name = child.findViewById(R.id.item_name);
                    item_card_name.setText(item.getTaskName());
                    item_card_name.setTextSize(16f);

                    // Case-insensitive state match: "timer" with an empty resume shows no icon, a
                    // passed resume time posts timeOutRunnable, and a future one shows the static
                    // alarm icon.
                    if (item.getState().equalsIgnoreCase("Indefinitely")) {
                        item_photo.setBackgroundResource(R.drawable.ic_suspend);
                        item_alarm.setVisibility(View.GONE);
                    }
                    else if ((item.getState().equalsIgnoreCase("Alarm") ||
                            item.getState().equalsIgnoreCase("Timer")) &&
                            item.getResume() != null && !item.getResume().equalsIgnoreCase("")) {
                        if (AppUtil.isTimeOut(item.getResume())) {
                            Log.e("FragmentSuspendItem", "Time Out");
                            // Posted, so it runs only after this runnable returns, not inline.
                            handler.post(timeOutRunnable);
                        }
                        else {
                            item_alarm.setVisibility(View.VISIBLE);
                            item_alarm.setBackgroundResource(R.drawable.ic_alarm);
                        }
                    }
                    // The tag carries the list index into the click handler below.
                    child.setTag(i);

                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                if (CheckCurrentDateTime.hasTimeError(getContext()))
                                    return;

                                if (!Constants.IS_REGISTERED) {
                                    Toast.makeText(getContext(), MyApp.getContext().getString(R.string.unregister_msg), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The index comes from the tag set when the card was built.
                                int position = (Integer) child.getTag();
                                TaskSession currentSession = AppUtil.suspendedItems.getTaskSessions().get(position);

                                if (currentSession != null) {
                                    resumedTaskPositionInSuspended = position;
                                    // Here the item title is the heading and the task name the
                                    // body; the task type is not consulted on this path.
                                    String message = "<html><body><h1>" + currentSession.getItemTitle() + "</h1></br>" +
                                            "<div>" + currentSession.getTaskName() + "</div></br>" +
                                            getContext().getString(R.string.resumed) + "</body></html>";
                                    // Differs from the RecyclerView path in passing true as the
                                    // first boolean to AppUtil.showCustomDialog.
                                    if (currentSession.getGroupId().equals(""))
                                        AppUtil.showCustomDialog(getContext().getString(R.string.task_resumed), message,
                                                resumedTaskPositionInSuspended, activity, currentSession.getItemTitle(), true, false);
                                    else {
                                        AppUtil.suspendedItems.getTaskSessions().
                                                remove(position);
                                        AppUtil.writeXMLToSuspendedFile(AppUtil.getDirectoryInsideSite("TaskSessions"));

                                        showCustomDialog(getContext().getString(R.string.group_resume),
                                                message, resumedTaskPositionInSuspended, activity, currentSession);
                                    }
                                }
                            } catch (Exception ex) {
                                // Any failure in the click, including the file write, is only
                                // printed and the tap is otherwise ignored.
                                ex.printStackTrace();
                            }
                        }
                    });
                    // SusItemsLayout must already reference a layout when this runs.
                    SusItemsLayout.addView(child);
                }
            }
            catch (Exception ex) {
                Log.e("FragmentSuspendItem", "loadSuspendedListRunnable() Exception: " + ex.getMessage());
            }
        }
    };

    public void loadSuspendedList() {
        // Builds the cards through the handler instead of inline, so the caller does not run the
        // view work itself.
        handler.post(loadSuspendedListRunnable);
    }

    // Runnable is run when a task is TimeOut
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // Acts on whichever view item_alarm references when this runs.
                item_alarm.setVisibility(View.VISIBLE);
                item_alarm.setBackgroundResource(R.drawable.ic_time_out_alarm);
                // Loads the blink animation through the static application context.
                Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
                item_alarm.startAnimation(startAnimation);

            } catch (Exception ex) {
                Log.e("FragmentSuspendItem", "Animation Exception " + ex);
            }
        }
    };

    /**
     * Static so it can be called without a fragment instance; the caller supplies the activity
     * that hosts the dialog and resumes the group.
     */
    public static void showCustomDialog(String title, String msg, int task_item_position,
                                        Activity activity, TaskSession suspendedItem) {

        CustomAlert customAlert = new CustomAlert(activity, new CustomAlertListener() {
            @Override
            public void onOk() {

                // Cleared before resuming so no stale suspended index remains once the group takes
                // over.
                FragmentSuspendItem.resumedTaskPositionInSuspended = -1;

                // Initialize App Util Item Title from the resumed session
                if (suspendedItem.getItemTitle() != null)
                    AppUtil.itemTitle = suspendedItem.getItemTitle();

                ActivityUtils.resumeTaskGroup(activity, suspendedItem, true);
            }
        }, title, msg, 0);

        // Only the OK callback acts, and touching outside the dialog does not dismiss it.
        customAlert.setCanceledOnTouchOutside(false);
        customAlert.show();
    }
}
