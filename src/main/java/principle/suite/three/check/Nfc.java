/*
 * Shows a tag value that arrives as a string event on the default EventBus and stores it as the
 * check's answer. The constructor registers for events and sets AppUtil.ocrRunningEvent to
 * NFC_EVENT, and onEvent acts only while that marker is still set. Events can arrive before
 * execute, which is why onEvent checks that the text view exists. execute reads the metadata mode,
 * restores the first stored answer and adds the view; validate stores the answer and unregisters,
 * and minimize also unregisters when the check is left.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;


public class Nfc implements CheckInterface, View.OnClickListener {
    private static final String NFC_EVENT = "NFC_EVENT";
    private Context context;
    private Answer answer;
    private ArrayList<Answer> answers;
    private Input input;
    private CommonViewHandler viewHandler;
    Activity activity;
    private TextView nfcvalue;
    private Button scanButton;
    private boolean isLock;
    /**
     * Set to true by metadata "2". Metadata "1", any other value or none leaves it false, so the
     * first part of the event text is kept.
     */
    private boolean answerTypeConverted;


    public Nfc(Context context) {
        this.context = context;
        this.answers = new ArrayList<>();
        this.viewHandler = new CommonViewHandler();
        AppUtil.ocrRunningEvent = NFC_EVENT;
        EventBus.getDefault().register(this);

    }

    @Override

    public View getView() {

        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.nfc_layout, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        scanButton = view.findViewById(R.id.scanbtn);
        nfcvalue = view.findViewById(R.id.nfcvalue_tv);


        initViews(input);

        scanButton.setOnClickListener(this);
        return view;

    }

    @Override
    public void setLock(Input input) {
        // Locks for a fixed input that already has a value, or after a signature. Once true it
        // stays true, and onEvent then ignores readings.
        if (input.isFixed() && (!answer.getAnswerValue().equals(""))) {
            this.isLock = true;
        } else if (input.isSignaturePerformed()) {
            this.isLock = true;
        }
    }

    @Override
    public void onClick(View view) {


        int id = view.getId();

    }

    public void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setAnswer() {
        String value = answer.getAnswerValue();
        nfcvalue.setText(value);
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            if (!answer.getAnswerValue().equals("")) {

            }
            // Both branches show the stored value; the lock only decides whether the scan button
            // is enabled.
            if (isLock) {
                setAnswer();
                scanButton.setEnabled(false);
            } else {
                setAnswer();
                scanButton.setEnabled(true);
            }

            // Without NFC support a short notice is shown, and validate then lets a mandatory
            // check pass with an empty value.
            if (!AppUtil.nfcSupportAvailable) {
                Toast.makeText(context, context.getString(R.string.no_nfc_support), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("PassFail", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        boolean isValid = false;
        boolean isMandatory = input.isMandatory();
        // Blank means empty after trimming. A device without NFC support skips the mandatory
        // demand entirely.
        if (isMandatory && (answer.getAnswerValue().trim().isEmpty()) && AppUtil.nfcSupportAvailable) {

            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.nfc_value_required), context, 0);

        } else {
            isValid = true;
            answers.add(answer);
            input.setAnswer(answers);
            // Unregistering happens on success here and in minimize when the check is left.
            EventBus.getDefault().unregister(this);

        }

        return isValid;
    }

    @Override
    public void minimize() {
        try {
            // Any exception from unregistering is printed and swallowed, so it does not propagate
            // out of minimize.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;

        if (input.getMetaData() != null) {

            if (input.getMetaData().equalsIgnoreCase("1")) {
                answerTypeConverted = false;

            } else if (input.getMetaData().equalsIgnoreCase("2")) {

                answerTypeConverted = true;
            }
        }
        // A null or empty answer list falls back to a blank answer for setLock and the view to
        // read.
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {

            answer = input.getAnswer().get(0);


        } else {

            answer = new Answer();

        }

        viewHandler.setAnswer(answer);
        setLock(input);
        linearLayout.addView(getView());

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Expects at least one stored entry; the first is stamped with the current date and the
        // check's identifiers.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId()
        );
        return input.getAnswer();
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread, so the text view and
     * answer are updated through runOnUiThread. Non-string events are ignored, as are events
     * arriving while ocrRunningEvent holds another marker and text for which
     * AppUtil.matchEventText returns true.
     */
    @Subscribe
    public void onEvent(final Object object) {

        if (object instanceof String) {
            if (AppUtil.ocrRunningEvent.equalsIgnoreCase(NFC_EVENT)) {
                if (!AppUtil.matchEventText(((String) object).trim())) {

                    try {

                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (nfcvalue!=null && !isLock) {
                                        // In converted mode the part between the first and second
                                        // colons is kept, so "ID:0451" becomes "0451" and "a:b:c"
                                        // becomes "b". Otherwise the text before the first colon
                                        // is used.
                                        String value[] = ((String) object).trim().split(":");
                                        // Text with no second part keeps the first part.
                                        if (answerTypeConverted && value.length > 1) {
                                            nfcvalue.setText(value[1]);
                                            answer.setAnswerValue(value[1]);
                                        } else {
                                            nfcvalue.setText(value[0]);
                                            answer.setAnswerValue(value[0]);
                                        }

                                    }
                                }
                            });

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        }
    }
}
