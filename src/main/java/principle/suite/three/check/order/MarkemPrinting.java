/*
 * Lets the user send a print request for the current order and records the outcome as "Yes" or
 * "No". execute stores the input, picks or creates the answer, sets the lock and adds the inflated
 * view. getView wires both buttons to printData, which starts MarkemPrintingOrder with this object
 * as its listener, and the listener callbacks update the status text and printResult. validate
 * later copies printResult into the answer and the input, so on a mandatory input it fails until a
 * print outcome or a restored answer has set a value.
 */
package principle.suite.three.check.order;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.APICalls.MarkemPrintingOrder;
import principle.suite.three.R;
import principle.suite.three.check.CommonViewHandler;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.MarkemPrintingListener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class MarkemPrinting implements CheckInterface, View.OnClickListener, MarkemPrintingListener {
    /**
     * The two values saved as the answer value; restoring compares them ignoring case.
     */
    private static final String RESULT_YES = "Yes";
    private static final String RESULT_NO = "No";
    Logger logger = LoggerFactory.getLogger(MarkemPrinting.class);
    Activity activity;
    private Context mContext;
    private ArrayList<Answer> answers;
    private Input input;
    private int pickValue;
    private Answer answer;
    private Button printBtn;
    private Button retryBtn;
    private TextView printerMessage;
    /**
     * Only setLock writes this, and only to true, so once locked the step stays locked for this
     * object.
     */
    private boolean isLock;
    /**
     * Empty after execute, then "Yes" or "No" once a print callback fires or a stored answer is
     * restored.
     */
    private String printResult;
    private CommonViewHandler viewHandler;

    public MarkemPrinting(Context context) {
        mContext = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
    }

    @Override
    public boolean validate() {
        boolean flag = false;
        // printResult is null until execute runs, so execute must come before validate or this
        // comparison throws.
        if (input.isMandatory() && printResult.equalsIgnoreCase("")) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(mContext.getString(R.string.check_validate), mContext
                    .getString(R.string.print_order), mContext, 0);
        } else {
            flag = true;
            answer.setAnswerValue(printResult);
            answers.add(answer);
            input.setAnswer(answers);
        }
        return flag;
    }

    @Override
    public void execute(Input input, LinearLayout rootView) {
        this.input = input;
        printResult = "";
        // Reusing the first stored answer keeps an earlier result and note when the step is shown
        // again.
        if (input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
            answers = new ArrayList<>();
        }
        viewHandler.setAnswer(answer);
        // Called before getView so initViews can pass the lock state on to the view handler.
        setLock(input);
        rootView.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Assumes the input already holds at least one answer and stamps the first one with the
        // current date, "1", the note and the check and build ids.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input
                .getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public View getView() {
        activity = (Activity) mContext;
        View view = LayoutInflater.from(mContext).inflate(R.layout.markem_printing_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        printBtn = (Button) view.findViewById(R.id.print_btn);
        retryBtn = (Button) view.findViewById(R.id.retry_btn);
        printerMessage = (TextView) view.findViewById(R.id.printing_text);
        printBtn.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        initViews(input);
        return view;
    }

    @Override
    public void minimize() {

    }

    private void buttonAbility(boolean flag) {
        retryBtn.setEnabled(flag);
        printBtn.setEnabled(flag);
    }

    private void initViews(Input item) {
        try {
            viewHandler.iniViews(item, isLock);
            // The literal text "null" counts as no answer, and then the buttons keep their layout
            // state.
            if (answer.getAnswerValue() != null && !answer.getAnswerValue().equals("null")) {
                setLock(item);
                setAnswer();
                if (isLock) {
                    buttonAbility(false);
                } else {
                    buttonAbility(true);
                }
            }
        } catch (Exception e) {
            logger.error("BarcodeScanView", "Exception: " + e.getMessage());
        }
    }

    @Override
    public void setLock(Input item) {
        // A fixed input locks only once it has a non-empty value, while a performed signature
        // locks regardless.
        if (item.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (item.isSignaturePerformed()) {
            isLock = true;
        }
    }

    private void setAnswer() {
        try {
            // Only "Yes" or "No" restore a state, and any other value leaves printResult empty.
            if (input.getAnswer().get(0).getAnswerValue() != null && input.getAnswer().get(0).getAnswerValue()
                    .equalsIgnoreCase(RESULT_YES)) {
                successCase();
            } else if (input.getAnswer().get(0).getAnswerValue() != null && input.getAnswer().get(0).getAnswerValue()
                    .equalsIgnoreCase(RESULT_NO)) {
                failureCase();
            }
        } catch (Exception ex) {
            logger.error("CurrencyView", "setAnswer() Exception: " + ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Print and retry send the same request.
        switch (v.getId()) {
            case R.id.print_btn:
                printData();
                break;

            case R.id.retry_btn:
                printData();
                break;

        }
    }

    private void printData() {
        // Checks run in order: network, broker, then order data, and each failure shows its own
        // message. Only the no-network path also writes the connection error into the status text.
        if (AppUtil.isNetworkAvailable(mContext)) {
            if (AppUtil.isBrokerActive) {

                try {

                    if (AppUtil.isOrderType && AppUtil.orderMatrix != null && AppUtil.orderMatrix.getOrder() != null) {
                        // Passing this as the listener means the outcome arrives through
                        // onSuccess, onFail, onNull or onTimeOut.
                        new MarkemPrintingOrder(mContext, this, true, AppUtil.orderMatrix.getOrder().getOrderNo(),
                                AppUtil.orderMatrix.getOrder().getUid(), AppUtil.orderMatrix.getOrder().getUserID()).execute();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.order_not_available), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AppUtil.showErrorDialog(mContext, mContext.getString(R.string.order_broker_disconnect_title), mContext
                        .getString(R.string.order_timeout));
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            printerMessage.setText(mContext.getString(R.string.connection_error));
        }
    }

    @Override
    public void onSuccess(boolean success) {
        successCase();
    }

    @Override
    public void onFail(Boolean status) {
        failureCase();
    }

    @Override
    public void onNull() {
        failureCase();
    }

    @Override
    public void onTimeOut() {
        failureCase();
    }

    /**
     * Sets both the visible status and the value validate will save, so the two stay in step.
     */
    private void successCase() {
        printerMessage.setText(mContext.getString(R.string.printing_success));
        printResult = RESULT_YES;
    }

    private void failureCase() {
        printerMessage.setText(mContext.getString(R.string.printing_fail));
        printResult = RESULT_NO;
    }
}
