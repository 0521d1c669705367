/*
 * Runs a multiple-choice check. The choices come from the task combo in AppUtil.systemMatrix whose
 * id matches the input metadata, and each choice is shown as a checkbox whose view id is its
 * index. stringAnswer holds the checked label at each index. onCheckedChanged and restoring saved
 * answers keep it current, and the mandatory check counts its non-null entries. validate rebuilds
 * it from the checkbox states and turns each entry into an Answer tagged with the choice id and
 * its position. A fixed input with saved answers, or a performed signature, locks the checkboxes.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Choice;
import principle.suite.three.input.parsing.system_matrix.TaskCombos;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

    public class TaskComboMultipleAnswers implements CheckInterface, CompoundButton.OnCheckedChangeListener {

        private Answer answer;
        private String note;
        /**
         * Each pair is (choice id, choice description), and its index equals both the checkbox id
         * and the stringAnswer index.
         */
        private List<Pair<String, String>> data;
        private Context context;
        private ArrayList<Answer> answers;
        private CommonViewHandler viewHandler;
        private Input input;
        private boolean isLock;
        List<String> stringList;
        Activity activity;
        /**
         * Has the same length as data. An entry is null when its box is unchecked and holds the
         * label when it is checked.
         */
        private String[] stringAnswer;
        String mData[];
        CheckBox chk_box;
        private EditText other_edittext;


        private ArrayList<CheckBox> chkbox_arr = new ArrayList<>();

        public TaskComboMultipleAnswers(Context context) {
            this.context = context;

            answers = new ArrayList<>();
            viewHandler = new CommonViewHandler();
        }

        @Override
        public boolean validate() {

            // Only mandatory inputs need at least one checked box; optional ones may be saved with
            // no selection.
            if(input.isMandatory()) {

                int filledFields = checkArrayValues();
                if (filledFields == 0) {
                    AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.combo_value), context, 0);
                    return false;
                }
            }


            // The note is read from the current answer before that answer is replaced, and
            // getAnswer later stamps it on every answer.
            note = answer.getNote();

            answers.clear();
            // Rebuilt from the checkbox states. For example, with choices A, B and C and only B
            // checked, this gives [null, "B", null], which yields one Answer tagged with B's id at
            // position 1.
            stringAnswer = new String[data.size()];

            for (int i = 0; i < chkbox_arr.size(); i++) {
                if (chkbox_arr.get(i).isChecked()) {

                    stringAnswer[chkbox_arr.get(i).getId()] = chkbox_arr.get(i).getText().toString();

                } else {

                    stringAnswer[chkbox_arr.get(i).getId()] = null;

                }
            }
            for (int i = 0; i < stringAnswer.length; i++) {

                if (null != stringAnswer[i] && !stringAnswer[i].equals("")) {

                    answer = new Answer();
                    answer.setAnswerValue(stringAnswer[i]);
                    answer.setTag(data.get(i).first);
                    answer.setPositionOfCheckBoxCombo(i);
                    answers.add(answer);

                }
            }

            input.setAnswer(answers);

            return true;
        }

        /**
         * Scratch counter that checkArrayValues resets on each call.
         */
        int k = 0;

        private int checkArrayValues() {
            k = 0;
            for (int i = 0; i < stringAnswer.length; i++) {
                if (stringAnswer[i] != null) {
                    k++;
                }

            }
            return k;
        }


        @Override
        public void execute(Input input, LinearLayout layout) {
            // Saved answers become the answers list so that setAnswer can restore the checked
            // boxes. setLock runs before getView because initViews reads isLock.
            this.input = input;

            if (input.getAnswer().size() > 0) {
                answers = input.getAnswer();
                answer = input.getAnswer().get(0);
            } else {
                answers = new ArrayList<>();
                answer = new Answer();

            }

            viewHandler.setAnswer(answer);


            setLock(input);
            View view = getView();
            layout.addView(view);
        }

        /**
         * Assumes input holds at least as many answers as this list. After validate both refer to
         * the same list.
         */
        @Override
        public ArrayList<Answer> getAnswer() {
            for (int i = 0; i < answers.size(); i++) {
                input.getAnswer().get(i).setAnswer(AppUtil.getCurrentDate(), "1", note, input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
            }
            return input.getAnswer();
        }

        @Override
        public View getView() {

            activity = (Activity) context;
            try {
                data = new ArrayList<>();

                // The metadata is the combo id and is compared ignoring case, and only the first
                // matching combo is used. If none matches, data stays empty and no checkboxes are
                // shown.
                String taskComboId = input.getMetaData();
                List<TaskCombos> taskCombos = AppUtil.systemMatrix.getTaskCombos();

                for (int i = 0; i < taskCombos.size(); i++) {
                    if (taskComboId.equalsIgnoreCase(taskCombos.get(i).getId())) {
                        List<Choice> choices = taskCombos.get(i).getChoices();
                        for (int j = 0; j < choices.size(); j++) {
                            data.add(new Pair<>(choices.get(j).getId(), choices.get(j).getDesc()));
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            stringAnswer = new String[data.size()];

            View view = LayoutInflater.from(context).inflate(R.layout.task_combo_multiple_answers, null);

            Utils.hideKeyboard(activity,view);

            viewHandler.onGetView(view);


            LinearLayout layout = (LinearLayout) view.findViewById(R.id.tcombo_container_multiple_answers);


            for (int i = 0; i < data.size(); i++) {
                chk_box = new CheckBox(context);
                // Using the index as the view id lets validate and onCheckedChanged index
                // stringAnswer through getId.
                chk_box.setId(i);
                chk_box.setButtonDrawable(ActivityCompat.getDrawable(context, R.drawable.checkbox_selector));
                layout.addView(chk_box);
                chk_box.setText(data.get(i).second);
                chkbox_arr.add(chk_box);
            }



            for(int i = 0; i<chkbox_arr.size();i++) {

                chkbox_arr.get(i).setOnCheckedChangeListener(this);


            }

            // Runs after the listener is attached, so checking restored boxes also updates
            // stringAnswer through onCheckedChanged.
            initViews();
            return view;
        }

        private void setCheckBoxPositions() {

            if(answers.size()>0) {

                for(int i = 0;i<answers.size();i++) {

                    int position = answers.get(i).getPositionOfCheckBoxCombo();

                    stringAnswer[position] = answers.get(i).getAnswerValue();

                }

            }

        }

        public void hideKeyboard(Activity activity, View v) {
            InputMethodManager input_method_manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            input_method_manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        public void initViews() {

            try {

                viewHandler.iniViews(input, isLock);


                if (isLock) {


                    setAnswer();
                    lockCheckBox();

                } else {

                    setAnswer();

                }
            } catch (Exception e) {

                Log.e("YesNo", "Exception: " + e.getMessage());

            }

        }


        private void lockCheckBox() {
            for (int i = 0; i < chkbox_arr.size(); i++) {

                chkbox_arr.get(i).setClickable(false);

            }
        }

        /**
         * Saved answers are matched to boxes by label, ignoring case, and each matching box is
         * checked and recorded in stringAnswer.
         */
        public void setAnswer() {

            for (int i = 0; i < answers.size(); i++) {

                if (null != answers.get(i).getAnswerValue() && !answers.get(i).getAnswerValue().equals("")) {
                    int position = answers.get(i).getPositionOfCheckBoxCombo();

                    for (int j = 0; j < chkbox_arr.size(); j++) {

                        if (chkbox_arr.get(j).getText().toString().equalsIgnoreCase(answers.get(i).getAnswerValue())) {

                            chkbox_arr.get(j).setChecked(true);

                            stringAnswer[j]=chkbox_arr.get(j).getText().toString();

                        }


                    }
                }
            }


        }


        @Override
        public void setLock(Input input) {
            // A fixed input locks as soon as any saved answer exists; a performed signature locks
            // it regardless.
            if (input.isFixed() && answers.size() > 0) {
                isLock = true;
            } else if (input.isSignaturePerformed()) {
                isLock = true;
            }
        }

        /**
         * Keeps stringAnswer in step with the UI so the mandatory check in validate sees the
         * current selection.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    Log.i("", "onCheckedChanged: ");

            int id;

            if (isChecked) {
                id = buttonView.getId();
                stringAnswer[id] = buttonView.getText().toString();

            } else {
                id = buttonView.getId();
                stringAnswer[id] = null;
            }

        }

        @Override
        public  void minimize(){

        }
    }
