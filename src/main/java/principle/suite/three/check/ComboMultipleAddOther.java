/*
 * Shows a multiple-choice check as one checkbox per option taken from the input's comma-separated
 * metadata, plus a final "Other" box that enables a free-text field. execute stores the input and
 * any saved answers, decides the lock state, then builds the view; getView must come after the
 * input is set because it reads the metadata and sizes stringAnswer. stringAnswer runs parallel to
 * chkbox_arr: each slot holds the ticked box's label or null, is kept current by onCheckedChanged,
 * and is refilled from saved answers by setAnswer. validate turns that array into Answer objects
 * on the input, and getAnswer then stamps each one with a date, a kind and the note. other_flag is
 * static, so every instance shares it and each constructor resets it.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ComboMultipleAddOther implements CheckInterface, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    //member data
    private ArrayList<Answer> answers;
    /**
     * Option labels with the first metadata element dropped and "Other" appended last; index i is
     * the label of the checkbox with id i.
     */
    List<String> stringList;
    private boolean isLock;
    /**
     * Static, so the value is shared by all instances: 1 while an "Other" box is ticked, 0
     * otherwise.
     */
    public static int other_flag = 0;
    private Activity activity;
    /**
     * Checkboxes in display order; a box's position here equals its view id and its slot in
     * stringAnswer.
     */
    private ArrayList<CheckBox> chkbox_arr = new ArrayList<CheckBox>();
    private CheckBox   chk_box;
    private EditText other_editText;
    private Input input;
    private Context context;
    private CommonViewHandler viewHandler;
    /**
     * Copied from the current answer during validate; getAnswer gives it only to the first answer
     * it stamps.
     */
    private String note;
    /**
     * One slot per checkbox, holding the label of a ticked box or null; the last slot holds the
     * literal "Other" rather than the typed text.
     */
    private String[] stringAnswer;
    /**
     * The answer currently being filled; the same object is handed to viewHandler, so a note saved
     * there lands on it.
     */
    private Answer answer;

    //constructor

    public ComboMultipleAddOther(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        other_flag = 0;
    }

    @Override
    public void minimize() {

    }

    @Override
    public boolean validate() {
        // validation of widget
        boolean validate = false;

        String other = other_editText.getText().toString().trim();

        // checkArrayValues also counts the Other slot, so ticking only Other gets past this branch
        // and falls through to the text checks below.
        if (input.isMandatory() && checkArrayValues() == 0 && other_flag == 0) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", (context.getString(R.string.combo_value)),
                    context, 0);
        } else if (chkbox_arr.get(stringAnswer.length - 1).isChecked() && other_editText.getText().toString().length() == 0) {
            // Reached when the last (Other) box is ticked but the field is empty; length is
            // measured untrimmed, so text made only of spaces gets past this branch.
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", (context.getString(R.string.combo_other)),
                    context, 0);
        } else if (chkbox_arr.get(stringAnswer.length - 1).isChecked() && input.isMandatory() && other.length() == 0)
        {
            // Catches only whitespace-only text, since the branch above already took the empty
            // case, and only for mandatory inputs; an optional input keeps the spaces.
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", (context.getString(R.string.combo_valid)),
                    context, 0);
        } else {
            //appending data to answers

            answers.clear();
            // Read before the loop replaces answer, while it is still the object shared with
            // viewHandler that carries any saved note.
            note = answer.getNote();
            String otherCheckboxText = other_editText.getText().toString();

            // Stops before the last slot, which is handled below. Each entry reuses the current
            // answer and then allocates a new one, so the first ticked option gets the original
            // object. Example: Red, Blue, Other with only Blue ticked gives [null, "Blue", null]
            // and one Answer with value Blue at position 1.
            for (int i = 0; i < stringAnswer.length - 1; i++) {

                if (stringAnswer[i] != null) {
                    if (!stringAnswer[i].equals("")) {
                        answer.setAnswerValue(stringAnswer[i]);
                        answer.setPositionOfCheckBoxCombo(i);
                        answers.add(answer);
                        answer = new Answer();
                    }
                }
            }
            // The slot holds "Other" only while its box is ticked, so the stored value is the
            // typed text, untrimmed, at the last position.
            if (stringAnswer[stringAnswer.length - 1] != null) {
                if (stringAnswer[stringAnswer.length - 1].equals("Other")) {
                    if (!chkbox_arr.get(stringAnswer.length - 1).isChecked()) {
                        // checkbox is not selected
                    } else {
                        answer.setAnswerValue(otherCheckboxText);
                        answer.setPositionOfCheckBoxCombo(stringAnswer.length - 1);
                        answers.add(answer);

                    }

                }
            }
            // answers may be the very list obtained from input.getAnswer() in execute, so the
            // clear above emptied that list too until this call.
            input.setAnswer(answers);
            validate = true;
        }
        return validate;
    }
    /**
     * Counts non-null slots, the Other slot included; zero means no box is ticked.
     */
    private int checkArrayValues() {
        int flag = 0;
        for (int i = 0; i < stringAnswer.length; i++) {
            if (stringAnswer[i] != null) {
                flag = flag + 1;
            }
        }
        return flag;
    }

    @Override
    public void execute(Input input, LinearLayout parentLayout) {
        //sets input's value to local
        this.input = input;
        //initialize member data of Answer class
        if (input.getAnswer().size() > 0) {
            // Saved answers are reused; the first becomes the current answer whose note the header
            // shows.
            this.answers = input.getAnswer();
            answer = answers.get(0);
        } else {
            answer = new Answer();
            answers = new ArrayList<Answer>();
        }

        // Has to precede getView, because iniViews reads the note from this answer.
        viewHandler.setAnswer(answer);
        //sets view according to var isLock
        setLock(this.input);
        //add the view of widget to parent layout
        parentLayout.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {

        // flag records whether the first answer has been stamped: only that one gets the note,
        // later ones get an empty note. j walks answers and input.getAnswer() together and assumes
        // validate already filled them in stringAnswer order. Example: Red and Other ticked gives
        // j=0 Red as "Opt" with the note, then j=1 Other with an empty note.
        int flag = 0;
        int j = 0;
        for (int i = 0; i < stringAnswer.length; i++) {
            if (stringAnswer[i] != null) {
                if (!stringAnswer[i].equals("")) {
                    if (stringAnswer[i].equals("Other") && chkbox_arr.get(i).isChecked() ) {
                        if(flag==0) {
                            // The first stamped Other answer stores trimmed text, while a later
                            // one stores it untrimmed.
                            answers.get(j).setAnswerValue(other_editText.getText().toString().trim());
                            this.input.getAnswer().get(j).
                                    setAnswer(AppUtil.getCurrentDate(),
                                            "1", "Other", note, input.getCheckId(),
                                            input.getBuildNo(),
                                            input.getCheckTypeId());
                            j++;
                            flag = 1;
                        }
                        else{
                            answers.get(j).setAnswerValue(other_editText.getText().toString());
                            this.input.getAnswer().get(j).
                                    setAnswer(AppUtil.getCurrentDate(),
                                            "1", "Other", "", input.getCheckId(),
                                            input.getBuildNo(),
                                            input.getCheckTypeId());
                            j++;
                        }

                    }
                    else if(chkbox_arr.get(i).isChecked()) {
                        if(flag==0) {
                            answers.get(j).setAnswerValue(chkbox_arr.get(i).getText().toString());
                            this.input.getAnswer().get(j).
                                    setAnswer(AppUtil.getCurrentDate(),
                                            "1", "Opt", note, input.getCheckId(),
                                            input.getBuildNo(),
                                            input.getCheckTypeId());
                            j++;
                            flag = 1;
                        }
                        else{
                            answers.get(j).setAnswerValue(chkbox_arr.get(i).getText().toString());
                            this.input.getAnswer().get(j).
                                    setAnswer(AppUtil.getCurrentDate(),
                                            "1", "Opt", "", input.getCheckId(),
                                            input.getBuildNo(),
                                            input.getCheckTypeId());
                            j++;
                        }
                    }
                }

            }
        }
        return this.input.getAnswer();
    }

    @Override
    public View getView() {

        activity = (Activity) context;
        // Example: metadata "x,Red,Blue" becomes boxes Red, Blue and Other, because the first
        // element is removed and "Other" is appended.
        String[] stringVals = input.getMetaData().split(",");

        stringList = new ArrayList<String>(Arrays.asList(stringVals));

        stringList.remove(0);
        stringList.add(stringList.size(), "Other");
        // Sized to the box count so slot indexes match checkbox ids.
        stringAnswer = new String[stringList.size()];

        View view = LayoutInflater.from(context).inflate(R.layout.combo_multiple_addother, null);

        Utils.hideKeyboard(activity, view);

        //set view for common widget
        viewHandler.onGetView(view);
        viewHandler.setComboOutLayout(view);
        LinearLayout radioContainer = (LinearLayout) view.findViewById(R.id.combo_container);
        other_editText = (EditText) view.findViewById(R.id.other_edit_text);
        // Stays disabled until the Other box is ticked.
        other_editText.setEnabled(false);
        //local variable for adding the check boxes
        for (int i = 0; i < stringList.size(); i++) {
            chk_box = new CheckBox(this.context);
            // The id doubles as the index into stringAnswer in onCheckedChanged.
            chk_box.setId(i);
            Drawable myDrawable = ActivityCompat.getDrawable(context, R.drawable.checkbox_selector);
            chk_box.setButtonDrawable(myDrawable);
            radioContainer.addView(chk_box);
            chk_box.setText(stringList.get(i));
            chkbox_arr.add(chk_box);
        }

        // Listeners are attached after every box exists and before initViews, so when setAnswer
        // restores ticks, onCheckedChanged also runs, enabling the Other field and setting
        // other_flag.
        for (int j = 0; j < chkbox_arr.size(); j++) {
            chkbox_arr.get(j).setOnCheckedChangeListener(this);
        }

        initViews(input);

        return view;
    }

    private void initViews(Input _input) {
        try {
            viewHandler.iniViews(_input, isLock);
            if (isLock) {
                // Ticks are restored before the field is disabled; the reverse order would let a
                // restored Other tick re-enable the field through the listener.
                setAnswer();
                lockCheckBox();
                other_editText.setEnabled(false);
            } else {
                setAnswer();
            }
        } catch (Exception e) {
            // Any failure is only logged, and the view is still returned, possibly half
            // initialised.
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    private void lockCheckBox() {
        for (int i = 0; i < chkbox_arr.size(); i++) {
            chkbox_arr.get(i).setClickable(false);
        }
    }

    //sets status of check_box according to the values in Answer
    public void setAnswer() {

        // Non-Other answers are matched to boxes by label, first match wins; a label with no box
        // ticks nothing.
        for (int m = 0; m < answers.size(); m++) {
            if(!answers.get(m).getTag().equals("Other")) {
                for (int n = 0; n < chkbox_arr.size(); n++) {
                    if (answers.get(m).getAnswerValue().equals(chkbox_arr.get(n).getText().toString())) {
                        chkbox_arr.get(n).setChecked(true);
                        stringAnswer[n] = chkbox_arr.get(n).getText().toString();
                        break;
                    }
                }
            }

            else{
                // Other always maps to the last box, whatever position the answer had stored.
                chkbox_arr.get(stringAnswer.length - 1).setChecked(true);
                answers.get(m).setPositionOfCheckBoxCombo(stringAnswer.length - 1);
                stringAnswer[answers.get(m).getPositionOfCheckBoxCombo()] = "Other";
                other_editText.setText(answers.get(m).getAnswerValue());
            }
        }

    }

    @Override
    public void setLock(Input input) {
        // locked when the input is fixed and already answered, or once signed
        if (input.isFixed() && answers.size() > 0) {
            // isLock is only ever set to true here, never cleared, so a locked instance stays
            // locked.
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    /**
     * Rebuilds stringAnswer from stored positions, writing "Other" for the last index rather than
     * the typed text, matching the convention onCheckedChanged uses.
     */
    private void setCheckBoxPositions() {
        if (answers.size() > 0) {
            for (int j = 0; j < answers.size(); j++) {
                if (answers.get(j).getPositionOfCheckBoxCombo() == stringAnswer.length-1) {
                        stringAnswer[answers.get(j).getPositionOfCheckBoxCombo()] = "Other";
                }
                else {
                    stringAnswer[answers.get(j).getPositionOfCheckBoxCombo()] = answers.get(j).getAnswerValue();
                }
            }
        }
    }

    public void hideKeyboard(Activity activity, View view) {
        // Hides the soft keyboard for the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked) {
        // The Other box is recognised by its label; the box id gives the slot, and unticking it
        // clears both the slot and other_flag.
        if(buttonView.getText().equals("Other")){
            if (isChecked) {
                other_editText.setEnabled(true);
                other_flag=1;
                int buttonPosition = buttonView.getId();
                stringAnswer[buttonPosition] = buttonView.getText().toString();
            } else {
                other_editText.setEnabled(false);
                int buttonPosition = buttonView.getId();
                stringAnswer[buttonPosition] = null;
                other_flag = 0;

            }
        }
        else {
            if(isChecked){
                int buttonPosition = buttonView.getId();
                stringAnswer[buttonPosition] = buttonView.getText().toString();
            }
            else{
                int buttonPosition = buttonView.getId();
                stringAnswer[buttonPosition] = null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the view with id combo_multiple_add_other_check hides the keyboard; other ids are
        // ignored.
        switch (view.getId()){
            case R.id.combo_multiple_add_other_check:{
                Utils.hideKeyboard(context, view);
                break;
            }
            default:{
                break;}
        }

    }


}
