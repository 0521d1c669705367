/*
 * Shows a task-combo question as up to six choice buttons in two rows, filled from the system
 * matrix task combo whose id matches the input's meta data. execute() takes the input's first
 * stored answer (or a new one), works out the lock state and adds the view built by getView().
 * getView() labels one button per choice and highlights the one whose description equals the
 * stored answer value. A click stores the button's description as the answer value and the choice
 * id in selectedId, then auto-advances. validate() and getAnswer() read input and answer, so
 * execute() must run first.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Choice;
import principle.suite.three.input.parsing.system_matrix.TaskCombos;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * Acts as its own click listener, so all six buttons report to onClick() here.
 */
public class TaskComboButtons implements CheckInterface, View.OnClickListener {
    Logger logger = LoggerFactory.getLogger(TaskComboButtons.class);
    /**
     * Context of the app
     */
    private Context context;
    /**
     * Whether the buttons are locked against changes
     */
    private boolean isLock;

    /**
     * Input of this button
     */
    private Input input;

    /**
     * List of buttons
     */
    private Button first, scnd, thrd, forth, fifith, sixth;

    /**
     * Temp list of answers
     */
    private ArrayList<Answer> answers;

    /**
     * Answer of this input
     */
    private Answer answer;

    /**
     * Activity for hiding keyboard
     */
    Activity activity;

    /**
     * Gets the answer in execute() and the inflated view and lock state in getView(), so it works
     * on the same question state as this class.
     */
    private CommonViewHandler viewHandler;

    List<String> btnValues;

    /**
     * Ordered (choice id, description) pairs: index 0 feeds the first button, index 5 the sixth.
     * The description is both the button label and the stored answer value, and the id goes to
     * selectedId. It is rebuilt on each getView().
     */
    private List<Pair<String, String>> data;
    private LinearLayout row1;
    /**
     * Only made visible when there are at least four choices.
     */
    private View row2;
    /**
     * Id of the chosen choice, taken from data at the same index as the highlighted button; it
     * stays null until a stored value matches or a button is clicked.
     */
    private String selectedId;

    /**
     * answers is created once per instance, and validate() appends to it each time it passes.
     */
    public TaskComboButtons(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        boolean isValid = false;
        // A mandatory input with an empty answer value shows the dialog and returns false.
        // Otherwise the answer is pushed to the input. getAnswerValue() must not be null here,
        // since equals is called on it.
        if (input.isMandatory() && answer.getAnswerValue().equals("")) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.combo_value), context, 0);
        } else {
            isValid = true;
            answers.add(answer);
            input.setAnswer(answers);
        }
        return isValid;
    }

    @Override
    public void execute(Input input, LinearLayout layout) {
        this.input = input;
        // Reusing the first stored answer lets a reopened question show its earlier selection.
        if (input.getAnswer().size() > 0) {
            this.answer = input.getAnswer().get(0);
        } else {
            this.answer = new Answer();
        }

        viewHandler.setAnswer(this.answer);
        // Must come before getView(), because initViews() reads isLock to enable or disable the
        // buttons.
        setLock(this.input);
        layout.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Writes into the first element of the input's answer list, so this assumes execute()
        // already saw at least one answer there; selectedId is stored as the tag, which stays
        // null if nothing was ever matched or clicked.
        input.getAnswer().get(0).setAnswer(
                AppUtil.getCurrentDate(),
                "1",
                selectedId,
                answer.getNote(),
                input.getCheckId(),
                input.getBuildNo(),
                input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {

        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.task_combo_buttons, null);
        Utils.hideKeyboard(activity, view);

        viewHandler.onGetView(view);
        first = view.findViewById(R.id.frst_btn);
        first.setOnClickListener(this);

        scnd = view.findViewById(R.id.scnd_btn);
        scnd.setOnClickListener(this);

        thrd = view.findViewById(R.id.thrd_btn);
        thrd.setOnClickListener(this);

        forth = view.findViewById(R.id.forth_btn);
        forth.setOnClickListener(this);

        fifith = view.findViewById(R.id.fifith_btn);
        fifith.setOnClickListener(this);

        sixth = view.findViewById(R.id.sixth_btn);
        sixth.setOnClickListener(this);

        row1 = view.findViewById(R.id.row1);
        row2 = view.findViewById(R.id.row2);
        // collect the choices of the task combo named by the input's meta data


        try {

            // data is reset before the lookup. If the lookup throws, the trace is printed and only
            // the pairs added so far get buttons, which may be none.
            data = new ArrayList<>();
            String metaData = input.getMetaData();
            List<TaskCombos> taskCombos = AppUtil.systemMatrix.getTaskCombos();

            for (int i = 0; i < taskCombos.size(); i++) {
                // Matching ignores case, and the break means the first matching combo wins. With
                // no match data stays empty and no button is made visible.
                if (metaData.equalsIgnoreCase(taskCombos.get(i).getId())) {

                    List<Choice> choices = taskCombos.get(i).getChoices();

                    // Every choice is added, but the loop below only handles indices 0 to 5, so a
                    // seventh or later choice gets no button.
                    for (int j = 0; j < choices.size(); j++) {
                        data.add(new Pair<>(choices.get(j).getId(), choices.get(j).getDesc()));
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Example with four choices: indices 0 to 2 fill the first row, then index 3 calls
        // setRow1Params(), shows row2 and the fourth button. Each button whose description equals
        // the stored answer value is highlighted, so with repeated descriptions the last match
        // keeps the highlight and selectedId.
        for (int i = 0; i < data.size(); i++) {
            if (i == 0) {
                first.setVisibility(View.VISIBLE);
                if (answer.getAnswerValue().equals(data.get(i).second)) {
                    setHighLight(R.id.frst_btn);
                    selectedId = data.get(0).first;
                }

                first.setText(data.get(i).second);
            }
            if (i == 1) {
                scnd.setVisibility(View.VISIBLE);
                if (answer.getAnswerValue().equals(data.get(i).second)) {
                    setHighLight(R.id.scnd_btn);
                    selectedId = data.get(1).first;
                }
                scnd.setText(data.get(i).second);
            }
            if (i == 2) {
                thrd.setVisibility(View.VISIBLE);
                if (answer.getAnswerValue().equals(data.get(i).second)) {
                    setHighLight(R.id.thrd_btn);
                    selectedId = data.get(2).first;
                }
                thrd.setText(data.get(i).second);
            }
            if (i == 3) {
                // Lets row1 take a weighted share of the height once row2 is shown.
                setRow1Params();
                row2.setVisibility(View.VISIBLE);
                forth.setVisibility(View.VISIBLE);
                if (answer.getAnswerValue().equals(data.get(i).second)) {
                    setHighLight(R.id.forth_btn);
                    selectedId = data.get(3).first;
                }
                forth.setText(data.get(i).second);
            }
            if (i == 4) {
                fifith.setVisibility(View.VISIBLE);
                if (answer.getAnswerValue().equals(data.get(i).second)) {
                    setHighLight(R.id.fifith_btn);
                    selectedId = data.get(4).first;
                }
                fifith.setText(data.get(i).second);
            }
            if (i == 5) {
                sixth.setVisibility(View.VISIBLE);
                if (answer.getAnswerValue().equals(data.get(i).second)) {
                    setHighLight(R.id.sixth_btn);
                    selectedId = data.get(5).first;
                }
                sixth.setText(data.get(i).second);
            }
        }

        // Runs after labelling, so the lock applies to all six buttons, including hidden ones.
        initViews(input);
        return view;
    }

    /**
     * Exceptions are logged under the tag "YesNo" and swallowed. If viewHandler.iniViews() throws,
     * the enable or disable calls are skipped and the buttons keep their layout state.
     */
    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            if (isLock) {
                first.setEnabled(false);
                scnd.setEnabled(false);
                thrd.setEnabled(false);
                forth.setEnabled(false);
                fifith.setEnabled(false);
                sixth.setEnabled(false);
            } else {
                first.setEnabled(true);
                scnd.setEnabled(true);
                thrd.setEnabled(true);
                forth.setEnabled(true);
                fifith.setEnabled(true);
                sixth.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    /**
     * The cast requires row1's layout params to be LinearLayout.LayoutParams, so row1 must sit
     * inside a LinearLayout. Height 0 with weight 1 makes its height come from the weight.
     */
    private void setRow1Params() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) row1.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        row1.setLayoutParams(lp);
    }

    @Override
    public void setLock(Input input) {
        // Locks when a fixed input already has a value, or when a signature has been performed. No
        // branch sets isLock back to false, so once locked an instance stays locked.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    /**
     * Nothing to collapse for this check, so minimize does nothing.
     */
    @Override
    public void minimize() {

    }

    @Override
    public void onClick(View view) {

        // Each case copies the clicked button's label into the answer value, moves the highlight
        // to that button and records the choice id at the same index in data. Labels were set from
        // data in getView(), so label and id stay paired.
        switch (view.getId()) {
            case R.id.frst_btn:
                answer.setAnswerValue(first.getText().toString());
                setHighLight(R.id.frst_btn);
                selectedId = data.get(0).first;
                break;
            case R.id.scnd_btn:
                answer.setAnswerValue(scnd.getText().toString());
                setHighLight(R.id.scnd_btn);
                selectedId = data.get(1).first;
                break;
            case R.id.thrd_btn:
                answer.setAnswerValue(thrd.getText().toString());
                setHighLight(R.id.thrd_btn);
                selectedId = data.get(2).first;
                break;
            case R.id.forth_btn:
                answer.setAnswerValue(forth.getText().toString());
                setHighLight(R.id.forth_btn);
                selectedId = data.get(3).first;
                break;
            case R.id.fifith_btn:
                answer.setAnswerValue(fifith.getText().toString());
                setHighLight(R.id.fifith_btn);
                selectedId = data.get(4).first;
                break;
            case R.id.sixth_btn:
                answer.setAnswerValue(sixth.getText().toString());
                setHighLight(R.id.sixth_btn);
                selectedId = data.get(5).first;
                break;
            default:
                break;
        }
        // Runs after every click, including one whose id matches no case.
        AppUtil.proceedWithAutoAdvance();
    }

    /**
     * Re-syncs the highlight and selectedId from the current answer value by comparing it with the
     * button labels. The else-if chain means the first matching button wins, unlike getView(),
     * where the last match wins. A null value leaves both untouched.
     */
    public void setAnswer() {
        String val = answer.getAnswerValue();
        if (val != null) {
            if (val.equals(first.getText().toString())) {
                setHighLight(R.id.frst_btn);
                selectedId = data.get(0).first;
            } else if (val.equals(scnd.getText().toString())) {
                setHighLight(R.id.scnd_btn);
                selectedId = data.get(1).first;
            } else if (val.equals(thrd.getText().toString())) {
                setHighLight(R.id.thrd_btn);
                selectedId = data.get(2).first;
            } else if (val.equals(forth.getText().toString())) {
                setHighLight(R.id.forth_btn);
                selectedId = data.get(3).first;
            } else if (val.equals(fifith.getText().toString())) {
                setHighLight(R.id.fifith_btn);
                selectedId = data.get(4).first;
            } else if (val.equals(sixth.getText().toString())) {
                setHighLight(R.id.sixth_btn);
                selectedId = data.get(5).first;


            }
        }
    }

    /**
     * Exactly one button gets the highlight drawable and the other five get the un-highlight
     * drawable. An id that matches none of the six changes nothing.
     */
    public void setHighLight(int id) {
        if (id == R.id.frst_btn) {
            first.setBackgroundResource(R.drawable.heighlight);
            scnd.setBackgroundResource(R.drawable.un_heighlight);
            thrd.setBackgroundResource(R.drawable.un_heighlight);
            forth.setBackgroundResource(R.drawable.un_heighlight);
            fifith.setBackgroundResource(R.drawable.un_heighlight);
            sixth.setBackgroundResource(R.drawable.un_heighlight);

        }
        if (id == R.id.scnd_btn) {
            first.setBackgroundResource(R.drawable.un_heighlight);
            scnd.setBackgroundResource(R.drawable.heighlight);
            thrd.setBackgroundResource(R.drawable.un_heighlight);
            forth.setBackgroundResource(R.drawable.un_heighlight);
            fifith.setBackgroundResource(R.drawable.un_heighlight);
            sixth.setBackgroundResource(R.drawable.un_heighlight);
        }
        if (id == R.id.thrd_btn) {
            first.setBackgroundResource(R.drawable.un_heighlight);
            scnd.setBackgroundResource(R.drawable.un_heighlight);
            thrd.setBackgroundResource(R.drawable.heighlight);
            forth.setBackgroundResource(R.drawable.un_heighlight);
            fifith.setBackgroundResource(R.drawable.un_heighlight);
            sixth.setBackgroundResource(R.drawable.un_heighlight);
        }
        if (id == R.id.forth_btn) {
            first.setBackgroundResource(R.drawable.un_heighlight);
            scnd.setBackgroundResource(R.drawable.un_heighlight);
            thrd.setBackgroundResource(R.drawable.un_heighlight);
            forth.setBackgroundResource(R.drawable.heighlight);
            fifith.setBackgroundResource(R.drawable.un_heighlight);
            sixth.setBackgroundResource(R.drawable.un_heighlight);
        }
        if (id == R.id.fifith_btn) {
            first.setBackgroundResource(R.drawable.un_heighlight);
            scnd.setBackgroundResource(R.drawable.un_heighlight);
            thrd.setBackgroundResource(R.drawable.un_heighlight);
            forth.setBackgroundResource(R.drawable.un_heighlight);
            fifith.setBackgroundResource(R.drawable.heighlight);
            sixth.setBackgroundResource(R.drawable.un_heighlight);
        }
        if (id == R.id.sixth_btn) {
            first.setBackgroundResource(R.drawable.un_heighlight);
            scnd.setBackgroundResource(R.drawable.un_heighlight);
            thrd.setBackgroundResource(R.drawable.un_heighlight);
            forth.setBackgroundResource(R.drawable.un_heighlight);
            fifith.setBackgroundResource(R.drawable.un_heighlight);
            sixth.setBackgroundResource(R.drawable.heighlight);
        }

    }
}
