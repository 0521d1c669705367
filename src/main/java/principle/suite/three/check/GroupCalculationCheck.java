/*
 * Shows a read-only summary of counts parsed from the input's comma-separated calculation string,
 * with a checkbox the user ticks to confirm it. The summary is either two totals with an
 * actual-over-max percentage, or red, amber and green counts with each one's share of their sum.
 * execute must run first: it keeps the input, picks the layout from the first field, sets the lock
 * and adds the view. getView binds the widgets and calls initViews, which fills them and caches
 * the figures in qAndPValues. getAnswer later turns those figures into tokened entries on the
 * input's answer list, and validate demands the tick when the check is mandatory.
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


public class GroupCalculationCheck implements CheckInterface {

    /**
     * These are the layout modes. Because checkOption starts at 0, an empty calculation string or
     * any first field other than the recognised codes leaves the two-option layout selected.
     */
    private static final int TWO_OPTION_CHECK = 0;
    private static final int THREE_OPTION_CHECK = 1;
    public static final String TRIGGER_TYPE_PERCENTAGE = "1";
    public static final String TRIGGER_TYPE_QUANTITY = "2";
    Logger logger = LoggerFactory.getLogger(GroupCalculationCheck.class);
    Activity activity;
    private Context context;
    private ArrayList<Answer> answers;
    private Input input;
    private CommonViewHandler viewHandler;
    private TextView greenValue, amberValue, redValue, greenpercentage, amberPercentage, redPercentage, passValue,
            failValue, maxVAlue, actualValue, percentageVAlue;
    private TextView passHeading, failHeading, maxHeading, actualHeading, percentageHeading;
    private LinearLayout twoOptionLL, threeOptionLL;
    private CheckBox gCCheckbox;
    private Answer answer;
    /**
     * Set only by setLock and never cleared, so once locked this instance keeps the checkbox
     * disabled.
     */
    private boolean isLock;
    /**
     * checkValues holds the raw calculation string and is split again wherever fields are needed.
     * qAndPValues stays null until initViews computes the figures, and getAnswer treats that null
     * as nothing calculated.
     */
    private String checkValues, qAndPValues;
    private int checkOption;
    View view;

    public GroupCalculationCheck(Context context) {
        this.context = context;
        this.answers = new ArrayList<>();
        this.viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        // A mandatory check passes only with the box ticked; otherwise the alert is shown and
        // false is returned. On success the answers list is stored as it stands, holding only what
        // getAnswer has appended so far.
        boolean isValid = false;
        boolean isMandatory = input.isMandatory();
        if (isMandatory) {

            if (!gCCheckbox.isChecked()) {

                AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                        context.getString(R.string.calculation_alert_text), context, 0);

            } else {
                isValid = true;
                input.setAnswer(answers);


            }
        } else {
            isValid = true;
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

        // Reuses the first stored answer so a saved tick is restored; with none, a blank answer
        // and a fresh list are used. The list from input.getAnswer() is taken to be non-null here.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);

        } else {

            answer = new Answer();
            answers = new ArrayList<>();

        }
        // Only the first field picks the layout; the remaining fields are the numbers read by
        // initViews and getAnswer.
        if (!input.getCalculationChecksValues().equalsIgnoreCase("")) {
            checkValues = input.getCalculationChecksValues();
            String values[] = checkValues.split(",");

            if (values[0].equalsIgnoreCase("26")) {
                checkOption = THREE_OPTION_CHECK;
            } else if (values[0].equalsIgnoreCase("1") ||
                    values[0].equalsIgnoreCase("56") ||
                    values[0].equalsIgnoreCase("2")) {


                //type  = 56 pass and fail
                // type = 1 yes no
                // type = 2 true/false
                checkOption = TWO_OPTION_CHECK;
            }
        }

        // setLock reads answer, so answer must be set first. The view is built last because
        // initViews reads both answer and isLock.
        viewHandler.setAnswer(answer);
        setLock(input);
        linearLayout.addView(getView());

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Without computed figures, because initViews has not run or failed before caching them,
        // the stored answers are returned untouched.
        if (qAndPValues == null) {
            return input.getAnswer();
        }
        // Expects the input's answer list to already hold five entries here, or six in the
        // three-option branch. Each entry is stamped through setAnswer with the current date and
        // given a token, while a new Answer carrying the raw figure is appended to answers. The
        // answer field ends up pointing at the last of these, and each call appends again.
        if (checkOption == TWO_OPTION_CHECK) {

            String values[] = checkValues.split(",");
            String tqp[] = qAndPValues.split(",");
            String token = "";
            String token2 = "";
            // These token labels match the headings initViews chose for the same code; an
            // unrecognised code leaves both tokens empty.
            if (values[0].equalsIgnoreCase("56")) {
                 token = "Total Pass";
                 token2 = "Total Fail";

            } else if (values[0].equalsIgnoreCase("2")) {
                token = "Total True";
                token2 = "Total False";
            } else if (values[0].equalsIgnoreCase("1")) {
                token = "Total Yes";
                token2 = "Total No";
            }

            //Total value
            answer = new Answer();
            answer.setAnswerValue(values[1]);
            answers.add(answer);
            input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(0).setToken(token);

            //total false/fail/no
            answer = new Answer();
            answer.setAnswerValue(values[2]);
            answers.add(answer);
            input.getAnswer().get(1).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );

            input.getAnswer().get(1).setToken(token2);

            //ACTUAL value
            answer = new Answer();
            answer.setAnswerValue(values[3]);
            answers.add(answer);
            input.getAnswer().get(2).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(2).setToken("Actual Score");


            //Max value
            answer = new Answer();
            answer.setAnswerValue(values[4]);
            answers.add(answer);
            input.getAnswer().get(3).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(3).setToken("Max Score");

            //Percentage table
            answer = new Answer();
            // tqp[1] is the percentage computed in initViews, for example "80.00" for an actual of
            // 8 out of a max of 10.
            answer.setAnswerValue(tqp[1]);
            answers.add(answer);
            input.getAnswer().get(4).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(4).setToken("Percentage Score");


        } else if (checkOption == THREE_OPTION_CHECK) {

            // qAndPValues holds count and percentage pairs in red, amber, green order, so even
            // indexes are counts and odd indexes are percentages.
            String tqp[] = qAndPValues.split(",");

            //red total
            answer = new Answer();
            answer.setAnswerValue(tqp[0]);
            answers.add(answer);
            input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(0).setToken("Red");
            //red percentage
            answer = new Answer();
            answer.setAnswerValue(tqp[1]);
            answers.add(answer);
            input.getAnswer().get(1).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(1).setToken("Red Percentage");
            //Amber Total
            answer = new Answer();
            answer.setAnswerValue(tqp[2]);
            answers.add(answer);
            input.getAnswer().get(2).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(2).setToken("Amber");
            //Amber Percentage

            answer = new Answer();
            answer.setAnswerValue(tqp[3]);
            answers.add(answer);
            input.getAnswer().get(3).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(3).setToken("Amber Percentage");
            //Green Total

            answer = new Answer();
            answer.setAnswerValue(tqp[4]);
            answers.add(answer);
            input.getAnswer().get(4).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );
            input.getAnswer().get(4).setToken("Green");
            // green percentage
            answer = new Answer();
            answer.setAnswerValue(tqp[5]);
            answers.add(answer);
            input.getAnswer().get(5).setAnswer(AppUtil.getCurrentDate(), "1",
                    answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
            );

            input.getAnswer().get(5).setToken("Green Percentage");
        }
        return input.getAnswer();
    }

    @Override
    public View getView() {
        // The context must be an Activity or this cast throws. The layout is inflated without a
        // parent, and execute attaches it.
        activity = (Activity) context;
        view = LayoutInflater.from(context).inflate(R.layout.group_calculation_check, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        passHeading = view.findViewById(R.id.tpHeading);
        passValue = view.findViewById(R.id.tpValue);
        failHeading = view.findViewById(R.id.tfHeading);
        failValue = view.findViewById(R.id.tfValue);
        maxHeading = view.findViewById(R.id.maxHeading);
        maxVAlue = view.findViewById(R.id.maxValue);
        actualHeading = view.findViewById(R.id.actualHeading);
        actualValue = view.findViewById(R.id.actualValue);
        percentageHeading = view.findViewById(R.id.percentHeading);
        percentageVAlue = view.findViewById(R.id.percentValue);

        redValue = view.findViewById(R.id.redValue);
        amberValue = view.findViewById(R.id.amberValue);
        greenValue = view.findViewById(R.id.greenValue);
        redPercentage = view.findViewById(R.id.redpercent);
        amberPercentage = view.findViewById(R.id.amberpercent);
        greenpercentage = view.findViewById(R.id.greenPercent);
        twoOptionLL = view.findViewById(R.id.twoOptionTable);
        threeOptionLL = view.findViewById(R.id.threeOptionTable);
        gCCheckbox = view.findViewById(R.id.group_calculation_checkBox);
        // initViews runs only after every widget is bound, since it writes to all of them and
        // reads gCCheckbox in its finally block.
        initViews(input);
        return view;
    }

    public void hideKeyboard(Activity context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void initViews(Input input) {
        try {
            logger.info("initViews(): starting");
            viewHandler.iniViews(input, isLock);
            // Restores the tick before the figures are parsed, so a malformed calculation string
            // still shows the saved state.
            setAnswer();

            if (checkOption == TWO_OPTION_CHECK) {
                twoOptionLL.setVisibility(View.VISIBLE);
                threeOptionLL.setVisibility(View.GONE);
            } else if (checkOption == THREE_OPTION_CHECK) {
                twoOptionLL.setVisibility(View.GONE);
                threeOptionLL.setVisibility(View.VISIBLE);
            }
            // Percentages are shown and cached with two decimals, so 33.333 becomes "33.33".
            DecimalFormat df = new DecimalFormat("0.00");
            float percentageScore = 0.00f;
            float remainingPercentage = 0.00f;
            // With no calculation string, checkValues is null and this split throws into the
            // catch, leaving qAndPValues unset.
            String[] values = checkValues.split(",");
            if (checkOption == TWO_OPTION_CHECK) {


                if (values[0].equalsIgnoreCase("56")) {
                    passHeading.setText(context.getString(R.string.total_pass));
                    failHeading.setText(context.getString(R.string.total_fail));
                } else if (values[0].equalsIgnoreCase("2")) {
                    passHeading.setText(context.getString(R.string.total_true));
                    failHeading.setText(context.getString(R.string.total_false));
                } else if (values[0].equalsIgnoreCase("1")) {
                    passHeading.setText(context.getString(R.string.total_yes));
                    failHeading.setText(context.getString(R.string.total_no));
                }
                passValue.setText(values[1]);
                failValue.setText(values[2]);
                // Fails early when the totals are not numeric
                Integer.parseInt(values[1]);
                Integer.parseInt(values[2]);

                // The percentage is the actual (field 3) times 100 over the max (field 4),
                // computed only when the max is positive. For "56,8,2,8,10" it is 800 / 10 = 80.00
                // with a remaining share of 20.00; a zero max gives 0 with no division.
                if (Integer.parseInt(values[4]) > 0) {
                    percentageScore = (Integer.parseInt(values[3]) * 100) / Float.parseFloat(values[4]);
                } else {
                    percentageScore = 0.00f;
                }
                // The remaining share stays at 0 when the score is 0, rather than showing 100.
                if (percentageScore > 0) {
                    remainingPercentage = 100 - percentageScore;
                } else {
                    remainingPercentage = 0.00f;
                }

                actualValue.setText(values[3]);
                maxVAlue.setText(values[4]);
                percentageVAlue.setText(df.format(percentageScore) + "%");

                //Store the total pass, percentage, total fail, remaining percentage
                qAndPValues = values[1] + "," + df.format(percentageScore) + "," +
                        values[2] + "," + df.format(remainingPercentage);
            } else if (checkOption == THREE_OPTION_CHECK) {

                // Each colour's share is its count over the sum of fields 1 to 3, so "26,1,1,2"
                // gives a total of 4 and shares of 25.00, 25.00 and 50.00. A colour with count 0
                // skips the division, so an all-zero row shows 0.00 everywhere instead of dividing
                // by a zero total.
                float totoalCount = Integer.parseInt(values[1]) + Integer.parseInt(values[2]) +
                        Integer.parseInt(values[3]);
                float fRed = 0.00f;
                float fAmber = 0.00f;
                float fGreen = 0.00f;

                if (Integer.parseInt(values[1]) > 0) {
                    fRed = (Integer.parseInt(values[1]) * 100) / totoalCount;
                }
                if (Integer.parseInt(values[2]) > 0) {
                    fAmber = (Integer.parseInt(values[2]) * 100) / totoalCount;
                }
                if (Integer.parseInt(values[3]) > 0) {
                    fGreen = (Integer.parseInt(values[3]) * 100) / totoalCount;
                }
                redValue.setText(values[1]);
                redPercentage.setText(df.format(fRed) + "%");
                amberValue.setText(values[2]);
                amberPercentage.setText(df.format(fAmber) + "%");
                greenValue.setText(values[3]);
                greenpercentage.setText(df.format(fGreen) + "%");


                // Cached as red count, red percentage, amber count, amber percentage, green count,
                // green percentage, the order getAnswer reads back.
                qAndPValues = values[1] + "," + df.format(fRed) + "," +
                        values[2] + "," + df.format(fAmber) + "," +
                        values[3] + "," + df.format(fGreen);
            }
        } catch (Exception e) {
            // Any parse or index failure is only logged; figures already written stay on screen.
            logger.error("group calculation ", e);
        } finally {
            // Runs even after a failure, so the checkbox's enabled state always follows the lock.
            if (isLock) {
                gCCheckbox.setEnabled(false);
            } else {
                gCCheckbox.setEnabled(true);
            }
        }
    }

    @Override
    public void setLock(Input input) {
        // Locks when a fixed input already has a value, or once a signature is recorded; neither
        // branch unlocks.
        if (input.isFixed() && (!answer.getAnswerValue().equals(""))) {
            this.isLock = true;

        } else if (input.isSignaturePerformed()) {
            this.isLock = true;
        }
    }

    private void setAnswer() {

        String answerValues = answer.getAnswerValue();
        // Only the text before the first comma is checked. "Y" ticks the box, and any other value
        // leaves it as inflated.
        String value = answerValues.split(",")[0];
        if (value.equals("Y")) {
            gCCheckbox.setChecked(true);
        }
    }


}
