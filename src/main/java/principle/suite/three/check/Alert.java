/*
 * Shows a check with no entry of its own: the title is the fixed alert label in red, and the text
 * below it is the check name. execute takes the first stored answer or a new one and works out the
 * lock state, then inflates the view. getView and initViews read that state, so execute must come
 * first. validate appends the answer and hands the list to the input, and getAnswer stamps the
 * first stored answer with the current date, value "1", its note and the check's ids.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * Alert Check
 */

public class Alert implements CheckInterface {
    Logger logger = LoggerFactory.getLogger(Alert.class);
    Activity activity;
    private Context context;
    private Answer answer;
    private Input input;
    private TextView checkName;
    private TextView checkText;
    private boolean isLock;
    private ArrayList<Answer> answers;
    private CommonViewHandler viewHandler;

    public Alert(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        answers.add(answer);
        input.setAnswer(answers);
        return true;
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;
        // Only index 0 of a stored list is used; an empty list means the check has no answer yet,
        // so a fresh one is made.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        linearLayout.addView(getView());
    }

    @Override
    public void minimize() {

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Needs at least one answer on the input, such as the one validate stores.
        Answer answer1 = input.getAnswer().get(0);
        answer1.setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.alert_layout, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        checkName = view.findViewById(R.id.checkNameTextView);
        checkText = view.findViewById(R.id.checkNameTextView1);
        initViews(input);
        return view;
    }


    /**
     * Any exception while filling the views is logged and swallowed, so the view is still returned
     * even if its texts were not set.
     */
    public void initViews(Input input) {
        try {
            logger.info("initViews(): starting");
            viewHandler.iniViews(input, isLock);
            checkName.setTextColor(ActivityCompat.getColor(checkName.getContext(), R.color.red));
            checkName.setText(context.getString(R.string.alert));
            checkText.setText(input.getCheckName());
        } catch (Exception e) {
            logger.error("Alert", "Exception: " + e.getMessage());
        }
    }


    /**
     * Hides the soft keyboard for the window that the given view is attached to.
     */
    public void hideKeyboard(Activity activity, View currentFoucus) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(currentFoucus.getWindowToken(), 0);


    }

    @Override
    public void setLock(Input input) {
        // A fixed check locks only once it holds a non-empty value, and a completed signature
        // locks any check; isLock is never set back to false here.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            //locked
            isLock = true;
        } else {
            if (input.isSignaturePerformed()) {
                //locked
                isLock = true;
            }
        }
    }


}
