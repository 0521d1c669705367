/*
 * Shows a read-only summary of a calculated score for a check and lets the user confirm it with a
 * checkbox. execute parses the comma-separated calculation values from the Input to choose a
 * two-column (pass/fail style) or three-column (red/amber/green) table, applies the lock, then
 * builds the view. initViews fills the table and caches the derived counts and percentages in
 * qAndPValues. getAnswer later turns those cached figures into labelled entries on the Input's
 * answer list, and validate blocks a mandatory check until the box is ticked. execute must run
 * before getAnswer, which returns the Input's answers unchanged while qAndPValues is still null.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class TaskCalculationCheck implements CheckInterface {

    Logger logger = LoggerFactory.getLogger(TaskCalculationCheck.class);
    View view;
    Activity activity;
    private Context context;
    private boolean isLock;

    private TextView passHeading;
    private TextView passValue;
    private TextView failHeading;
    private TextView failValue;
    private TextView percentageHeading;
    private TextView percentageVAlue;
    private TextView maxVAlue;
    private TextView maxHeading;
    private TextView actualHeading;
    private TextView actualValue;

    private TextView redValue ;
    private TextView amberValue ;
    private TextView greenValue;
    private TextView redPercentage;
    private TextView amberPercentage ;
    private TextView greenpercentage ;


    private LinearLayout twoOptionLL;
    private LinearLayout threeOptionLL;
    /**
     * Which table layout to show; it stays 0 (TWO_OPTION_CHECK) unless execute matches the leading
     * code "26", so an empty or unmatched code falls through to the two-column layout.
     */
    private int checkOption;
    private static final int TWO_OPTION_CHECK =0;
    private static final int THREE_OPTION_CHECK =1;
    /**
     * Raw comma-separated calculation string from the Input: field 0 is the check code and the
     * remaining fields are counts read by initViews and getAnswer.
     */
    private String checkValues;
    /**
     * Comma-separated figures derived in initViews and consumed by getAnswer; while this is null,
     * getAnswer hands back the Input's answers untouched.
     */
    private String qAndPValues;
    private CheckBox tCCheckbox;


    private ArrayList<Answer> answers;
    private Answer answer;

    public static final String TRIGGER_TYPE_QUANTITY = "2";
    public static final String TRIGGER_TYPE_PERCENTAGE = "1";
    private Input input;

    private CommonViewHandler viewHandler;

    public TaskCalculationCheck(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        boolean flag = false;
        // A mandatory check passes only once the confirmation checkbox is ticked; an optional one
        // passes regardless.
        if (input.isMandatory() && !tCCheckbox.isChecked()) {

            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.calculation_alert_text), context, 0);

        } else {

            flag = true;
            // Stores whatever answers holds at this point, including any entries getAnswer has
            // appended.
            input.setAnswer(answers);

        }
        return flag;
    }

    @Override
    public void execute(Input input, LinearLayout parentView) {
        this.input = input;
        // Reuses the first stored answer so a saved "Y" can re-tick the checkbox; otherwise starts
        // a blank answer and a fresh list.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {

            answer = new Answer();
            answers = new ArrayList<>();
        }
        // The leading code picks the layout: "26" selects three columns, while "1", "2" or "56"
        // select two; any other code leaves checkOption unchanged.
        if(!input.getCalculationChecksValues().equalsIgnoreCase("")){
            checkValues = input.getCalculationChecksValues();
        String[] aValues = checkValues.split(",");
        if (aValues[0].equalsIgnoreCase("26")) {
            checkOption =THREE_OPTION_CHECK;
        } else if (aValues[0].equalsIgnoreCase("1")||aValues[0].equalsIgnoreCase("56")||aValues[0].equalsIgnoreCase("2")) {
            checkOption =TWO_OPTION_CHECK;
        }
        }

        viewHandler.setAnswer(answer);
        // The lock must be decided before getView, because initViews reads isLock when enabling
        // the checkbox.
        setLock(input);
        View viewInExecute = getView();
        parentView.addView(viewInExecute);
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        if (qAndPValues == null) {
            return input.getAnswer();
        }
        // The two-column case writes five entries: pass count, fail count, actual score and max
        // score (fields 1 to 4 of checkValues), plus the formatted actual percentage (field 1 of
        // qAndPValues). Each figure goes on a fresh Answer appended to answers. The matching entry
        // of the Input's own list is stamped with the current date and check ids and labelled by
        // setToken, so that list needs at least five entries.
        if(checkOption==TWO_OPTION_CHECK) {
            String[] aValues = checkValues.split(",");
            String[] cValues = qAndPValues.split(",");

            String qAnswers = "";
            String pAnswers = "";
            // Labels follow the same code mapping as the headings set in initViews.
            if (aValues[0].equalsIgnoreCase("56")) {
                qAnswers = "Total Pass";
                pAnswers = "Total Fail";
            } else if (aValues[0].equalsIgnoreCase("2")) {
                qAnswers = "Total True";
                pAnswers = "Total False";
            } else if (aValues[0].equalsIgnoreCase("1")) {
                qAnswers = "Total Yes";
                pAnswers = "Total No";
            }

            answer = new Answer();
            answer.setAnswerValue(aValues[1]);
            answers.add(answer);

            input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(0).setToken(qAnswers);

            answer = new Answer();
            answer.setAnswerValue(aValues[2]);
            answers.add(answer);


            input.getAnswer().get(1).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(1).setToken(pAnswers);


            answer = new Answer();
            answer.setAnswerValue(aValues[3]);
            answers.add(answer);


            input.getAnswer().get(2).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(2).setToken("Actual Score");

            answer = new Answer();
            answer.setAnswerValue(aValues[4]);
            answers.add(answer);


            input.getAnswer().get(3).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(3).setToken("Max Score");


            answer = new Answer();
            answer.setAnswerValue(cValues[1]);
            answers.add(answer);


            input.getAnswer().get(4).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(4).setToken("Percentage Score");
        }
        else if(checkOption ==THREE_OPTION_CHECK){
            String[] cValues = qAndPValues.split(",");
            answer = new Answer();
            answer.setAnswerValue(cValues[0]);
            answers.add(answer);


            input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(0).setToken("Red");


            answer = new Answer();
            answer.setAnswerValue(cValues[1]);
            answers.add(answer);


            input.getAnswer().get(1).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(1).setToken("Red Percentage");


            answer = new Answer();
            answer.setAnswerValue(cValues[2]);
            answers.add(answer);


            input.getAnswer().get(2).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(2).setToken("Amber");

            answer = new Answer();
            answer.setAnswerValue(cValues[3]);
            answers.add(answer);


            input.getAnswer().get(3).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(3).setToken("Amber Percentage");


            answer = new Answer();
            answer.setAnswerValue(cValues[4]);
            answers.add(answer);


            input.getAnswer().get(4).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(4).setToken("Green");



            answer = new Answer();
            answer.setAnswerValue(cValues[5]);
            answers.add(answer);


            input.getAnswer().get(5).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());

            input.getAnswer().get(5).setToken("Green Percentage");
        }

        return input.getAnswer();
    }

    @Override
    public View getView() {
        // The context must be an Activity for the cast and the keyboard hiding to work.
        activity = (Activity) context;
        view = LayoutInflater.from(context).inflate(R.layout.task_calculation_check, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        passHeading = (TextView) view.findViewById(R.id.tpHeading);
        passValue = (TextView) view.findViewById(R.id.tpValue);

        failHeading = (TextView) view.findViewById(R.id.tfHeading);
        failValue = (TextView) view.findViewById(R.id.tfValue);

        maxHeading = (TextView) view.findViewById(R.id.maxHeading);
        maxVAlue = (TextView) view.findViewById(R.id.maxValue);

        actualHeading = (TextView) view.findViewById(R.id.actualHeading);
        actualValue = (TextView) view.findViewById(R.id.actualValue);

        percentageHeading = (TextView) view.findViewById(R.id.percentHeading);
        percentageVAlue = (TextView) view.findViewById(R.id.percentValue);

        redValue=(TextView) view.findViewById(R.id.redValue);
        amberValue =(TextView) view.findViewById(R.id.amberValue);
        greenValue=(TextView) view.findViewById(R.id.greenValue);
        redPercentage=(TextView) view.findViewById(R.id.redpercent);
        amberPercentage=(TextView) view.findViewById(R.id.amberpercent);
        greenpercentage=(TextView) view.findViewById(R.id.greenPercent);

        twoOptionLL=(LinearLayout)view.findViewById(R.id.twoOptionTable);
        threeOptionLL=(LinearLayout)view.findViewById(R.id.threeOptionTable);

        tCCheckbox = (CheckBox) view.findViewById(R.id.task_calculation_checkBox);

        // All views must be looked up before initViews, which writes into them.
        initViews(input);


        return view;

    }

    /**
     * Asks the input method service to hide the soft keyboard attached to the given view's window.
     */
    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void initViews(Input input) {
        try {
            logger.info("initViews(): starting");
            viewHandler.iniViews(input, isLock);

            // Restores the checkbox from the saved answer before the table is filled.
            setAnswer();
            if(checkOption ==TWO_OPTION_CHECK){
                twoOptionLL.setVisibility(View.VISIBLE);
                threeOptionLL.setVisibility(View.GONE);

            }
            else if(checkOption ==THREE_OPTION_CHECK){
                twoOptionLL.setVisibility(View.GONE);
                threeOptionLL.setVisibility(View.VISIBLE);
            }



            // Field 0 is the code and fields from 1 onward are parsed as integers. A non-numeric
            // or too-short string throws into the catch block, leaving qAndPValues as it was.
            String[] aValues = checkValues.split(",");
            if(checkOption ==TWO_OPTION_CHECK){
                if (aValues[0].equalsIgnoreCase("56")) {
                    passHeading.setText(context.getString(R.string.total_pass));
                    failHeading.setText(context.getString(R.string.total_fail));
                } else if (aValues[0].equalsIgnoreCase("2")) {
                    passHeading.setText(context.getString(R.string.total_true));
                    failHeading.setText(context.getString(R.string.total_false));
                }  else if (aValues[0].equalsIgnoreCase("1")) {
                    passHeading.setText(context.getString(R.string.total_yes));
                    failHeading.setText(context.getString(R.string.total_no));
                }

                passValue.setText(aValues[1]);
                failValue.setText(aValues[2]);

                int passNo = Integer.parseInt(aValues[1]);
                int failNo = Integer.parseInt(aValues[2]);

                // The actual percentage is actual × 100 / max, guarded against a zero max, and the
                // remainder is 100 minus that. For "56,8,2,8,10" this gives 80.00 and 20.00, and
                // qAndPValues becomes "8,80.00,2,20.00".
                int maxNo = Integer.parseInt(aValues[4]);
                float actual = maxNo > 0 ? (Integer.parseInt(aValues[3]) * 100) / Float.parseFloat(aValues[4]) : 0;
                float percentage = actual > 0 ? 100 - actual : 0;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                actualValue.setText(aValues[3]);
                maxVAlue.setText(aValues[4]);
                percentageVAlue.setText(decimalFormat.format(actual) + "%");

                qAndPValues = aValues[1] + "," + decimalFormat.format(actual) + "," + aValues[2] + "," + decimalFormat.format(percentage);

            }
            else if(checkOption ==THREE_OPTION_CHECK){

                // Each colour's share is its count over the sum of all three. A zero count skips
                // the division, so an all-zero row shows 0.00% rather than dividing by zero. For
                // "26,3,1,6" the total is 10, giving 30.00%, 10.00% and 60.00%, and qAndPValues
                // becomes "3,30.00,1,10.00,6,60.00".
                float totalScore = Integer.parseInt(aValues[1])+Integer.parseInt(aValues[2])+Integer.parseInt(aValues[3]);
                float percentageRed = Integer.parseInt(aValues[1])>0 ? (Integer.parseInt(aValues[1])*100)/(totalScore):0;
                float percentageAmber = Integer.parseInt(aValues[2])>0 ? (Integer.parseInt(aValues[2])*100)/(totalScore):0;
                float percentageGreen = Integer.parseInt(aValues[3])>0 ? (Integer.parseInt(aValues[3])*100)/(totalScore):0;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                redValue.setText(aValues[1]);
                redPercentage.setText((decimalFormat.format(percentageRed)+"%"));
                amberValue.setText(aValues[2]);
                amberPercentage.setText((decimalFormat.format(percentageAmber)+"%"));
                greenValue.setText(aValues[3]);
                greenpercentage.setText((decimalFormat.format(percentageGreen)+"%"));

                qAndPValues = aValues[1] + "," + decimalFormat.format(percentageRed) + "," + aValues[2] + "," + decimalFormat.format(percentageAmber)+ "," + aValues[3] + "," + decimalFormat.format(percentageGreen);
            }

        } catch (Exception e) {
            logger.error("task calculation ", e);
        } finally {
            // Runs even when the calculation fails, so the checkbox's enabled state still follows
            // isLock.
            if (isLock) {
                tCCheckbox.setEnabled(false);
            } else {
                tCCheckbox.setEnabled(true);
            }
        }

    }

    @Override
    public void setLock(Input input) {
        // Locks a fixed check that already has a non-empty answer value, or any check once a
        // signature is performed. isLock is never cleared here, so a lock persists for this
        // instance.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {

            isLock = true;

        } else if (input.isSignaturePerformed()) {

            isLock = true;

        }

    }

    @Override
    public void minimize() {

    }


    private void setAnswer() {
        // Only the first comma field matters: "Y" ticks the checkbox, and anything else leaves it
        // as inflated.
        String[] aValues = answer.getAnswerValue().split(",");

        if (aValues[0].equals("Y")) {
            tCCheckbox.setChecked(true);

        }

    }
}
