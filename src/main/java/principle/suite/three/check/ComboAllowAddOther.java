/*
 * Shows a spinner check whose options come from comma-separated metadata. The first token is a
 * flags entry that is replaced by a placeholder prompt, and unless it is exactly "flags=0" an
 * "Other" entry is appended that shows a free-text field. The selection listener writes the chosen
 * value into the shared answer and sets other_flag. validate rejects the placeholder on mandatory
 * input or an empty Other text before storing the answer. getAnswer marks the answer "Other" or
 * "Opt", and setAnswer reads the answer's tag to restore the selection and the free text.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ComboAllowAddOther implements CheckInterface, View.OnClickListener {


    public EditText other_edittext;
    /**
     * -1 until the first selection, then 1 while "Other" is selected and 0 otherwise; validate
     * only asks for Other text when it is 1.
     */
    public int other_flag = -1;
    Activity activity;
    Spinner spinner;
    List<String> stringList;
    private CommonViewHandler viewHandler;
    private Input input;
    private Context context;
    private ArrayList<Answer> answers;
    private String note;
    private boolean isLock;
    private Answer answer;

    public ComboAllowAddOther(Context context) {
        this.context = context;
        answers = new ArrayList<Answer>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        boolean bool = true;
        // The answer value is kept current by the selection listener, so showing the placeholder
        // means nothing has been chosen.
        if (input.isMandatory()
                && answer.getAnswerValue()
                .equals(context.getString(R.string.please_select))) {
            bool = false;
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.combo_value), this.context, 0);
        } else if (other_flag == 1 && other_edittext.getText().toString().trim().length() == 0) {
            bool = false;
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.combo_other), this.context, 0);
        } else if (other_flag == 1 && input.isMandatory() && other_edittext.getText().toString().trim().length() == 0) {
            bool = false;
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.combo_valid), this.context, 0);
        } else {
            // Reads the spinner and the text field directly, so text typed after "Other" was
            // selected is included, trimmed.
            if (spinner.getSelectedItem().toString().equals("Other")) {

                answer.setAnswerValue(other_edittext.getText().toString().trim());
            } else {
                answer.setAnswerValue(spinner.getSelectedItem().toString());
            }

            answers.add(answer);
            input.setAnswer(answers);
        }

        return bool;
    }

    @Override
    public void execute(Input input, LinearLayout addHere) {

        this.input = input;
        if (input.getAnswer().size() > 0) {
            answer = this.input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        addHere.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {

        // Passes "Other" or "Opt" as the third argument depending on the item currently shown, and
        // reads index 0, so an answer must already be stored.
        if (spinner.getSelectedItem().toString().equals("Other")) {

            input.getAnswer()
                    .get(0)
                    .setAnswer(AppUtil.getCurrentDate(), "1", "Other",
                            answer.getNote(), input.getCheckId(),
                            input.getBuildNo(), input.getCheckTypeId());

        } else {
            input.getAnswer()
                    .get(0)
                    .setAnswer(AppUtil.getCurrentDate(), "1", "Opt",
                            answer.getNote(), input.getCheckId(),
                            input.getBuildNo(), input.getCheckTypeId());
        }
        return input.getAnswer();
    }

    @Override
    public View getView() {

        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.combo_allow_add_other, null);

        Utils.hideKeyboard(activity, view);


        viewHandler.onGetView(view);

        // For example, "flags=1,Red,Blue" becomes [placeholder, Red, Blue, Other], and
        // "flags=0,Red" becomes [placeholder, Red]. Any first token other than exactly "flags=0"
        // turns on Other.
        String[] array = input.getMetaData().split(",");
        stringList = new ArrayList<>(Arrays.asList(array));
        String firstValue = array[0];
        stringList.remove(0);
        stringList.add(0, activity.getString(R.string.please_select));
        if(!firstValue.equals("flags=0")) {
            stringList.add(stringList.size(), "Other");
        }
        spinner = (Spinner) view.findViewById(R.id.combo_spinner);
        other_edittext = (EditText) view.findViewById(R.id.other_edittext);

        // Must come after stringList is built, because initViews hands that list to the adapter.
        initViews(input);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The adapter is backed by stringList, so the position indexes it directly.
                String item = stringList.get(position);
                if (item.equals("Other")) {
                    other_edittext.setVisibility(View.VISIBLE);
                    // Captures the Other text as it is at the moment of selection; validate reads
                    // the field again later.
                    answer.setAnswerValue(other_edittext.getText().toString());
                    other_flag = 1;

                } else {
                    other_edittext.setVisibility(View.GONE);
                    answer.setAnswerValue(spinner.getSelectedItem().toString());
                    other_flag = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    private void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.context,
                    android.R.layout.simple_spinner_item, stringList);
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
            // Both branches restore the saved selection; only whether the spinner can be changed
            // differs.
            if (isLock) {
                setAnswer();
                spinner.setEnabled(false);

            } else {
                setAnswer();
                spinner.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }

    }

    @Override
    public void setLock(Input input) {
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void setAnswer() {
        String answerValue = answer.getAnswerValue();

        // Restores only answers that carry a tag. The "Other" tag selects the Other entry and puts
        // the stored value in the text field. Otherwise the stored value must match an entry
        // exactly, and with no match the placeholder at position 0 stays selected.
        if(answer.getTag() != null) {
            if (answer.getTag().equals("Other")) {
                for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                    if (spinner.getAdapter().getItem(i).toString()
                            .equals("Other")) {
                        spinner.setSelection(i);
                    }
                }
                other_edittext.setVisibility(View.VISIBLE);
                other_edittext.setText(answerValue);

                if (isLock) {
                    other_edittext.setEnabled(false);

                } else {
                    other_edittext.setEnabled(true);
                }


            } else {
                for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                    if (spinner.getAdapter().getItem(i).toString()
                            .equals(answerValue)) {
                        spinner.setSelection(i);

                    }

                }
            }
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.combo_allow_add_other_check:
                Utils.hideKeyboard(context, view);
                break;
        }

    }

    @Override
    public void minimize() {
//nothing to do
    }
}
