/*
 * Shows a read-only alert check whose answer value comes from the input's comma-separated
 * metadata. execute reuses the first saved Answer or creates one, sets its value to the first
 * metadata field, works out the lock and adds the inflated view to the frame. getView inflates
 * alert_layout, passes it to CommonViewHandler and fills a red alert heading plus the check name.
 * validate always succeeds and stores the answer list on the input, and getAnswer then stamps that
 * first answer with the second metadata field, so metadata "a,b" gives "a" on execute and "b" on
 * getAnswer.
 */
package principle.suite.three.check.order;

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
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * OrderStatusUpdate CheckView: shows the check name as an alert in alert_layout
 */
public class OrderStatusUpdate implements CheckInterface {

    Logger logger = LoggerFactory.getLogger(OrderStatusUpdate.class);
    Activity activity;
    private Context context;
    /**
     * Each validate call appends the current answer here and hands the whole list to the input.
     */
    private ArrayList<Answer> answers;
    private CommonViewHandler viewHandler;
    private TextView checkName, checkText;

    /**
     * Only setLock writes this, and only ever to true; initViews passes it to the view handler.
     */
    private boolean isLock;
    private Answer answer;
    private Input input;

    public OrderStatusUpdate(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        this.viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        // Add answer to list
        answers.add(answer);
        input.setAnswer(answers);
        return true;
    }

    @Override
    public void execute(Input input, LinearLayout llFrame) {
        this.input = input;
        // Reusing the first saved answer keeps an earlier value and note; otherwise a fresh Answer
        // starts empty.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        if (input != null &&
                input.getMetaData() != null)
        {
            // Metadata without a comma yields the whole string as the value here.
            String valueArray[] = input.getMetaData().split(",");
            String value = valueArray[0];
            answer.setAnswerValue(value);
        }
        viewHandler.setAnswer(answer);
        // Must follow the answer assignment because setLock reads the answer's value.
        setLock(input);
        llFrame.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        String valueArray[] = input.getMetaData().split(",");
        String value = valueArray[1];
        // Needs at least one answer already on the input, which validate supplies, and a comma in
        // the metadata, since index 1 is read; "x,y" stores "y" with status "1" and the existing
        // note.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                value, answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

        return input.getAnswer();
    }

    @Override
    public View getView() {
        // The context must be an Activity, or this cast throws.
        activity = (Activity) context;
        View checkView = LayoutInflater.from(context).inflate(R.layout.alert_layout, null);
        Utils.hideKeyboard(activity, checkView);
        viewHandler.onGetView(checkView);

        //Get reference for text views
        checkName = (TextView) checkView
                .findViewById(R.id.checkNameTextView);
        checkText = (TextView) checkView.findViewById(R.id.checkNameTextView1);
        // Initialise views
        initViews(input);

        return checkView;
    }

    public void initViews(Input input) {
        try {
            logger.info("initViews(): starting");
            // Any exception while filling views is logged so a missing view does not abort
            // building the check.
            viewHandler.iniViews(input, isLock);
            checkName.setTextColor(ActivityCompat.getColor(checkName.getContext(), R.color.red));
            checkName.setText(context.getString(R.string.alert));
            checkText.setText(input.getCheckName());
        } catch (Exception e) {
            logger.error("Alert", "Exception: " + e.getMessage());
        }
    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager in = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void setLock(Input input) {
        // A fixed check locks only once its answer value is non-empty, while a performed signature
        // locks it regardless.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else {
            if (input.isSignaturePerformed()) {
                isLock = true;
            }
        }
    }

    @Override
    public void minimize() {

    }
}
