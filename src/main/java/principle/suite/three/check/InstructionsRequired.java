/*
 * Shows instruction text from the input's metadata with a checkbox the user ticks to acknowledge
 * it, and records the tick as an answer value of "Y" or empty. execute restores the first stored
 * answer, sets the lock and adds the view. getView binds the widgets and runs initViews, and
 * validate later writes the answer into the input.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;


public class InstructionsRequired implements CheckInterface {

    public static final String CHECKED = "Y";
    private Context context;
    private Answer answer;
    private boolean isLock;
    private ArrayList<Answer> answers;
    private Input input;
    private CommonViewHandler viewHandler;
    private Activity activity;

    private EditText reading;
    private CheckBox photo_checkbox;


    public InstructionsRequired(Context context) {
        this.context = context;
        this.answers = new ArrayList<>();
        this.viewHandler = new CommonViewHandler();
    }


    @Override
    public View getView() {

        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.instructions_layout, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        reading = view.findViewById(R.id.instructions);
        photo_checkbox = view.findViewById(R.id.photo_ins_checkBox);
        initViews(input);
        return view;

    }

    /**
     * Locks for a fixed input that already has a value, or after a signature; isLock is never set
     * back to false.
     */
    @Override
    public void setLock(Input input) {
        if (input.isFixed() && (!answer.getAnswerValue().equals(""))) {
            this.isLock = true;
        } else if (input.isSignaturePerformed()) {
            this.isLock = true;
        }
    }

    public void setAnswer() {

        String value = answer.getAnswerValue();

        // Only an exact "Y" ticks the box; an empty or other value leaves it unticked.
        if (value.equals(CHECKED)) {
            photo_checkbox.setChecked(true);
        }
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            if (input.getMetaData() != null) {

                reading.setText(input.getMetaData());
            }

            // Both branches restore the tick; the lock only decides whether the box can still be
            // changed.
            if (isLock) {
                setAnswer();
                photo_checkbox.setEnabled(false);
            } else {
                setAnswer();
                photo_checkbox.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        boolean isValid = false;
        boolean isMandatory = input.isMandatory();
        // When the check is mandatory, an unticked box shows the alert and fails, so the value
        // stored there is always "Y". Otherwise an unticked box stores an empty value. Each
        // successful call appends the same answer object to the list again before storing it.
        if (isMandatory) {

            if (!photo_checkbox.isChecked()) {

                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.instruction_msg), context, 0);

            } else {
                isValid = true;
                answer.setAnswerValue(photo_checkbox.isChecked() ? CHECKED : "");
                answers.add(answer);
                input.setAnswer(answers);

            }
        } else {
            isValid = true;
            answer.setAnswerValue(photo_checkbox.isChecked() ? CHECKED : "");
            answers.add(answer);
            input.setAnswer(answers);
        }

        return isValid;
    }

    @Override
    public void minimize() {

    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;

        // A null or empty answer list falls back to a blank answer, so setLock and setAnswer
        // always have one to read.
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {

            answer = input.getAnswer().get(0);
        } else {

            answer = new Answer();

        }

        viewHandler.setAnswer(answer);
        setLock(input);
        linearLayout.addView(getView());

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Expects the input's answer list to hold at least one entry; the first is stamped with
        // the current date and the check's identifiers.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
        );
        return input.getAnswer();
    }
}
