/*
 * Shows the check's metadata text as an instruction with a confirmation checkbox, and records "Y"
 * when it is confirmed or "" when it is not. execute stores the input, takes the first saved
 * answer or a new one, sets the lock and builds the view. initViews copies the metadata into the
 * text field and re-checks the box when the saved value is "Y". validate blocks a mandatory check
 * until the box is ticked.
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

public class ProductSpecification implements CheckInterface {

    /**
     * Answer value meaning confirmed, used both when saving and when restoring.
     */
    public static final String CHECKED = "Y";
    private Context context;
    private CommonViewHandler viewHandler;
    private ArrayList<Answer> answers;
    private CheckBox photo_checkbox;
    private EditText reading;
    private Activity activity;
    private boolean isLock;
    private Input input;
    private Answer answer;

    public ProductSpecification(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public View getView() {
        View view = null;

        activity = (Activity) context;

        view = LayoutInflater.from(context).inflate(R.layout.instructions_layout, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        // reading only displays the metadata text; validate never reads it back.
        reading = view.findViewById(R.id.instructions);
        photo_checkbox = (CheckBox) view.findViewById(R.id.photo_ins_checkBox);

        initViews(input);
        return view;
    }


    @Override
    public void setLock(Input input) {
        // Locked when the check is fixed with a non-empty saved answer, or a signature is done;
        // isLock is never cleared.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void setAnswer() {
        // Only an exact "Y" re-checks the box.
        if (answer.getAnswerValue().equals(CHECKED)) {
            photo_checkbox.setChecked(true);
        }
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            // The metadata is shown as-is; when it is null, the layout default stays.
            if (input.getMetaData() != null) {
                reading.setText(input.getMetaData());
            }

            // setAnswer runs in both branches; only the enabled state differs.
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
        String answerValue = "";
        if (input.isMandatory()) {
            // A mandatory check with the box unchecked shows the instruction_msg dialog and
            // returns false without touching answer.
            if (!photo_checkbox.isChecked()) {
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                        context.getString(R.string.instruction_msg),
                        context, 0);
            } else {
                isValid = true;
                answer.setAnswerValue(photo_checkbox.isChecked() ? CHECKED : "");
                answers.add(answer);
                input.setAnswer(answers);
            }
        } else {
            isValid = true;
            // For an optional check, an unchecked box saves "" and still returns true.
            answer.setAnswerValue(photo_checkbox.isChecked() ? CHECKED : "");
            answers.add(answer);
            input.setAnswer(answers);
        }
        return isValid;
    }

    @Override
    public void execute(Input input, LinearLayout summaryLayout) {
        this.input = input;
        // Falls back to a new Answer when the input's answer list is null or empty.
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        View checkView = getView();
        summaryLayout.addView(checkView);
    }

    @Override
    public void minimize() {

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the first stored answer with the current date, "1", the note and the check, build
        // and type ids.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

}
