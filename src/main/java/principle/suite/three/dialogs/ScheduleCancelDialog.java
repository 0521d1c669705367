/*
 * A dialog fragment that lets the user pick an action for a schedule (resume, suspend or stop) and
 * give a reason. The schedule's type, state and id come from the fragment arguments, and they
 * decide which radio buttons stay visible. OK packs the chosen action into an intent and hands it
 * to the target fragment's onActivityResult. Cancel reports RESULT_CANCELED. If nothing is
 * selected, an alert is shown and this dialog stays open.
 */
package principle.suite.three.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import principle.suite.three.R;
import principle.suite.three.listners.CustomAlertListener;
import principle.suite.three.models.ScheduleAction;

public class ScheduleCancelDialog extends DialogFragment implements View.OnClickListener {

    private RadioButton resume, suspend, stop;
    private RadioGroup action;
    private EditText reason;
    private String scheduleType,id, state;

    /**
     * The request code passed back to the target fragment with both results.
     */
    public static final int REQUEST_CODE = 4521;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present with all three keys, since setRadioButtons calls
        // equalsIgnoreCase on them.
        scheduleType = getArguments().getString("type12");
        state = getArguments().getString("state12");
        id = getArguments().getString("id12");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_cancel_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touches outside the dialog do not close it, so a choice needs OK or Cancel.
        getDialog().setCanceledOnTouchOutside(false);
        ((TextView)view.findViewById(R.id.title)).setText(getString(R.string.schedule));
        action = view.findViewById(R.id.radio_group);
        reason = view.findViewById(R.id.reason);
        resume = view.findViewById(R.id.resume);
        suspend = view.findViewById(R.id.suspend);
        stop = view.findViewById(R.id.stop);
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        setRadioButtons();
    }


    /**
     * For type "1" only stop stays visible. For other types, a "Running" state hides resume
     * (leaving suspend and stop), and any other state hides suspend (leaving resume and stop).
     */
    private void setRadioButtons() {
        if (scheduleType.equalsIgnoreCase("1")) {
            resume.setVisibility(View.GONE);
            suspend.setVisibility(View.GONE);
        } else {
            if (state.equalsIgnoreCase("Running")) {
                resume.setVisibility(View.GONE);
            } else {
                suspend.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // A target fragment must have been set, or this call has nothing to receive the
                // result.
                getTargetFragment().onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null);
                dismiss();
                break;
            case R.id.ok:
                // RadioGroup returns -1 when no button is checked.
                int act = action.getCheckedRadioButtonId();
                if(act == -1) {
                    showAlert();
                } else {
                    Intent intent = new Intent();
                    ScheduleAction scheduleAction = new ScheduleAction();
                    scheduleAction.setId(id);
                    // The action id is the view id of the checked radio button, so the receiver
                    // compares it with the layout's ids.
                    scheduleAction.setActionId(act);
                    scheduleAction.setReason(reason.getText().toString());
                    intent.putExtra("data12", scheduleAction);
                    getTargetFragment().onActivityResult(REQUEST_CODE, Activity.RESULT_OK, intent);
                    dismiss();
                }
                break;
        }
    }

    /**
     * The alert's OK callback does nothing; it closes only the alert and leaves the schedule
     * dialog open.
     */
    private void showAlert() {
        new CustomAlert(getActivity(), new CustomAlertListener() {
            @Override
            public void onOk() {

            }
        }, getString(R.string.schedule), getString(R.string.error_option), 0).show();
    }
}
