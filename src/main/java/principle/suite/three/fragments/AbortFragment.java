/*
 * Collects an abort reason, typed by the user or filled in from OCR text arriving on the EventBus,
 * and reports it to the host activity through its Abort.OnAbort callback. onCreate reads the
 * arguments, hides the host's task layout and registers on the bus; onViewCreated then wires the
 * toolbar and the click handlers. Cancel reports a null reason, and Done reports the typed text
 * once it is non-empty; both paths pop the back stack and unregister. onDestroy unregisters if the
 * fragment is still registered and shows the task layout again.
 */
package principle.suite.three.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.activity.TaskGroupActivity;
import principle.suite.three.check.Abort;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;

/**
 * Fragment that asks the user for an abort reason and passes it back to the hosting activity.
 */
public class AbortFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys read in onCreate; the subtitle is read under the literal key "tt_location"
     * instead.
     */
    public static final String TASK_TEMPLATE_NAME = "task_template_name";
    public static final String ABORT_REASON = "abort_reason";
    public static final String TASK_CAPTION = "task_caption";
    final Logger logger = LoggerFactory.getLogger(AbortFragment.class);
    public static final String TAG = AbortFragment.class.getName();
    /**
     * Set by casting the host activity in onCreate; if the host does not implement the callback,
     * the cast exception is caught and the field stays null.
     */
    private Abort.OnAbort abortListener;
    private TextView closeIcon, doneIcon,taskTitle;
    private EditText abortEditView;
    private ImageView logoOCR;
    private String subTitle,taskTemplateName,taskCaption;
    /**
     * Tag stored in AppUtil.ocrRunningEvent before the camera is launched, so onEvent only accepts
     * OCR text while this fragment is the target.
     */
    private static final String ABORTFRAGMENT = "ABORTFRAGMENT_EVENT";

    public AbortFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, or the getString calls below throw on a null bundle.
        Bundle args = getArguments();
        setHasOptionsMenu(true);
        // Hides the host's task layout while the abort form is shown; onDestroy shows it again.
        showTaskLayout(false);
        taskTemplateName = args.getString(TASK_TEMPLATE_NAME);
        taskCaption = args.getString(TASK_CAPTION);
        subTitle = args.getString("tt_location");
        try {
            abortListener = (Abort.OnAbort) getActivity();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Registration is undone by the cancel and finish paths, and otherwise by onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_abort, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        taskTitle = (TextView) view.findViewById(R.id.taskTitle);
        abortEditView = (EditText) view.findViewById(R.id.abortEditView);
        closeIcon = (TextView) view.findViewById(R.id.cancelTv);
        doneIcon = (TextView) view.findViewById(R.id.abortTv);
        logoOCR = (ImageView) view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        doneIcon.setOnClickListener(this);
        // Called first with empty strings so the back-navigation listener is installed even when
        // no caption is given.
        setupToolbar("", "");

        logger.debug("**********************************************************************************");
        logger.debug("********************************* Abort Activity ********************************");
        logger.debug("**********************************************************************************");

        // Only a non-empty caption puts the caption and location in the toolbar and the template
        // name in the title view.
        String taskTitle = taskCaption;
        if (taskTitle != null && !taskTitle.isEmpty()) {
            logger.debug("Setting task caption: " + taskTitle);
            setupToolbar(taskCaption, subTitle);
            this.taskTitle.setText(taskTemplateName);
        }
        logger.info("End AbortActivity-->onCreate method");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logger.debug("In AbortActivity-->onCreateOptionsMenu method");
        inflater.inflate(R.menu.menu_abort, menu);
        logger.debug("End AbortActivity-->onCreateOptionsMenu method");
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Only StartTaskActivity and TaskGroupActivity hosts have their task layout toggled; any other
     * host is left unchanged.
     */
    private void showTaskLayout(boolean show){
        if(getActivity() instanceof StartTaskActivity){
            ((StartTaskActivity)getActivity()).showTaskLayout(show);
        }else if(getActivity() instanceof TaskGroupActivity){
            ((TaskGroupActivity)getActivity()).showTaskLayout(show);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.info("In AbortActivity-->onOptionsItemSelected method");
        logger.info("End AbortActivity-->onOptionsItemSelected method");
        return super.onOptionsItemSelected(item);
    }


    private void setupToolbar(String title, String subtitle) {
        logger.info("In AbortActivity-->setupToolbar method");
        // Needs the fragment's view, so it works from onViewCreated onward. A null title leaves
        // the toolbar title as it is, and a null or empty subtitle keeps any existing subtitle.
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.app_bar);
        if (title != null) {
            logger.debug("Setting task title: " + title);
            toolbar.setTitle(title);
        }

        if(subtitle != null && !subtitle.equals("")){
            toolbar.setSubtitle(subtitle);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow uses the activity's back handling, not the cancel path, so no
                // null reason is reported here.
                getActivity().onBackPressed();
            }
        });


        logger.info("End AbortActivity-->setupToolbar method");
    }

    @Override
    public void onClick(View view) {
        logger.info("In AbortActivity-->onClick method");
        switch (view.getId()) {
            // Cancel clears the text, reports a null reason, pops this fragment and stops
            // listening for OCR text.
            case R.id.cancelTv:
                logger.info("Close icon clicked and setting empty test");
                abortEditView.setText("");
                abortListener.onAbort(null, false);
                getActivity().getSupportFragmentManager().popBackStack();
                EventBus.getDefault().unregister(this);
                break;

            case R.id.abortTv:
                logger.info("Done icon clicked");
                done();
                break;

            // Marks this fragment as the OCR target before the camera opens; the recognised text
            // comes back through onEvent.
            case R.id.logo_ocr:
                AppUtil.ocrRunningEvent = ABORTFRAGMENT;
                ActivityUtils.startCameraForOCR(getActivity());
                break;
        }
        logger.info("End AbortActivity-->onClick method");
    }

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof String && !AppUtil.matchEventText(((String) event).trim())
                && AppUtil.ocrRunningEvent.equalsIgnoreCase(ABORTFRAGMENT)) {
            try {
                // Sets the trimmed text with the cursor at its end; for example " Damaged "
                // becomes "Damaged" with the cursor at 7. The same update is repeated on the UI
                // thread below.
                if (abortEditView != null) {
                    abortEditView.setText(((String) event).trim());
                    abortEditView.setSelection(((String) event).trim().length());
                }
                // Subscribers without a thread mode run on the posting thread, so the view update
                // is also sent to the main thread; any exception is caught and printed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(abortEditView!=null) {
                            abortEditView.setText(((String) event).trim());
                            abortEditView.setSelection(((String) event).trim().length());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Completes the abort: requires a non-empty abort reason, otherwise shows an alert.
     */
    public void done() {

        logger.info("In AbortActivity-->done method");
        try {
            // The text is not trimmed, so any non-empty input counts; for example, a single space
            // passes.
            if (abortEditView.getText().toString().length() > 0) {
                // Both buttons are disabled before finishing, so further taps on cancel or done
                // have no effect.
                closeIcon.setEnabled(false);
                doneIcon.setEnabled(false);
                finishWithResult();

            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.abort_alert), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("An error occurred in the done activity method: " + e.getMessage(), e);
            Log.e("AbortActivity", "Exception: " + e.getMessage());
        }

        logger.info("End AbortActivity-->done method");
    }

    /**
     * Finish activity and pass abort reason back
     */
    private void finishWithResult() {
        logger.info("In AbortActivity-->finishWithResult method");
        logger.debug("Setting abort reason: " + abortEditView.getText().toString());

        // The reason is reported before the pop. The pop is skipped when the activity is gone or
        // finishing, but the bus is unregistered either way.
        abortListener.onAbort(abortEditView.getText().toString(), false);
            if(getActivity()!=null && !getActivity().isFinishing()) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        logger.info("End AbortActivity-->finishWithResult method");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Registration is checked first, since cancel or done may already have unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Restores the host's task layout that onCreate hid.
        showTaskLayout(true);
    }
}
