/*
 * Shows the current product's specification text for the metadata letter (A to D) with a
 * confirmation checkbox. execute stores the input, takes the first saved answer or a new one, sets
 * the lock and builds the view. initViews looks up the spec on the product from AppUtil and fills
 * the text field, showing a "not set up" message when the spec is empty. validate saves the
 * displayed text as the answer value when the box is checked, and the tag "Y" or "N". The saved
 * tag, not the value, restores the checkbox.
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
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ProductSpecificInstruction implements CheckInterface {

    /**
     * Tag value meaning confirmed; setAnswer compares the tag against it.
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

    public ProductSpecificInstruction(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public View getView() {
        View view = null;

        activity = (Activity) context;

        // Uses the shared instructions layout, where reading displays the spec text.
        view = LayoutInflater.from(context).inflate(R.layout.instructions_layout, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        reading = view.findViewById(R.id.instructions);
        photo_checkbox = (CheckBox) view.findViewById(R.id.photo_ins_checkBox);

        // initViews needs reading and photo_checkbox, which are found just above.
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
        // The tag is checked rather than the value, because the value holds the spec text.
        if (answer.getTag().equals(CHECKED)) {
            photo_checkbox.setChecked(true);
        }
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            // With null metadata the text field keeps its layout default.
            if (input.getMetaData() != null) {
                Product product = null;
                String spec = "";

                // If productIndexPSI is out of range, product stays null, the getSpec call throws,
                // and the catch below sets spec to "", which shows the not-set-up message.
                if (AppUtil.productIndexPSI < AppUtil.systemMatrix.getProducts().size())
                    product = AppUtil.getUpdatedProductPSI();
                try {
                    // Letters are matched ignoring case, and any other letter leaves spec as "".
                    if (input.getMetaData().equalsIgnoreCase("A"))
                        spec = product.getSpecA();
                    else if (input.getMetaData().equalsIgnoreCase("B"))
                        spec = product.getSpecB();
                    else if (input.getMetaData().equalsIgnoreCase("C"))
                        spec = product.getSpecC();
                    else if (input.getMetaData().equalsIgnoreCase("D"))
                        spec = product.getSpecD();
                } catch (Exception e) {
                    spec = "";
                    e.printStackTrace();
                }


                // A null or empty spec shows the product_spec_not_setup string instead.
                if (spec != null && !spec.equalsIgnoreCase("")) {
                    reading.setText(spec);
                } else {
                    reading.setText(context.getString(R.string.product_spec_not_setup)
                    );
                }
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
            // A mandatory check with the box unchecked shows the required_check_confirmbox dialog
            // and returns false without touching answer.
            if (!photo_checkbox.isChecked()) {
                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                        context.getString(R.string.required_check_confirmbox),
                        context, 0);
            } else {
                isValid = true;
                answerValue = reading.getText().toString();
                // The value stored is the displayed spec text, so a field reading "5 mm" with the
                // box checked saves "5 mm" with the tag "Y".
                answer.setAnswerValue(photo_checkbox.isChecked() ? answerValue : "");
                if (photo_checkbox.isChecked()) {
                    answer.setTag(CHECKED);
                } else {
                    answer.setTag("N");
                }
                answers.add(answer);
                input.setAnswer(answers);
            }
        } else {
            isValid = true;
            answerValue = reading.getText().toString();
            answer.setAnswerValue(photo_checkbox.isChecked() ? answerValue : "");
            if (photo_checkbox.isChecked()) {
                answer.setTag(CHECKED);
            } else {
                answer.setTag("N");
            }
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
