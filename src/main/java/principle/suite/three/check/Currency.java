/*
 * Runs an amount entry check. execute picks the first stored answer or a new one and decides the
 * lock state, then getView inflates the layout and fills the field from that answer and from
 * comma-separated metadata (default, min, max, symbol, negative flag). Each edit flows through the
 * text watcher into the shared Answer object. OCR text arriving as a String event on the default
 * EventBus can overwrite the field while the OCR marker names this check. validate checks for
 * emptiness and the metadata bounds, then stores the answer on the Input and unregisters from the
 * bus. execute must run first, because getView, validate and getAnswer read the input and answer
 * it sets.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.GetOCRResult;
import principle.suite.three.listners.NumberInputFilter;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class Currency implements CheckInterface, View.OnClickListener, GetOCRResult {
    private Activity activity;
    private CommonViewHandler viewHandler;
    private EditText text;
    private Input input;
    private Context context;
    private ArrayList<Answer> answers;
    private Answer answer;
    /**
     * Marker written to AppUtil.ocrRunningEvent before the camera opens; onEvent accepts OCR text
     * only while the marker still equals this value.
     */
    private static final String CURRENCY = "CURRENCY_EVENT";
    private ImageView logoOCR;
    /**
     * Set only by setLock and never cleared, so once true it stays true for this instance.
     */
    private boolean isLock;
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors every change into the answer, so validate reads the current value without
            // querying the view; answer must already be assigned by execute when this fires.
            answer.setAnswerValue(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int s1) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public Currency(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        // The guard keeps a second registration of the same subscriber from reaching EventBus,
        // which rejects duplicates.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void minimize() {
        try {
            unregisterEventBus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {

        // The context must be an Activity, or this cast throws.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.currency_layout, null);
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        text = (EditText) view.findViewById(R.id.text);
        // The watcher is attached before initViews writes any text, so a default value from
        // metadata is copied into the answer as well.
        text.addTextChangedListener(watcher);
        logoOCR = (ImageView) view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        text.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        text.requestFocus();
        initViews(input);
        return view;
    }

    @Override
    public void setLock(Input input) {
        // A fixed check locks only when it already holds a non-empty answer; a signed-off input
        // locks whatever its answer.
        if (input.isFixed() && !(answer.getAnswerValue().equals(""))) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void setAnswer() {
        String temp = answer.getAnswerValue();
        text.setText(temp);
        // Puts the cursor after the restored text; for "12.50" that is index 5.
        text.setSelection(temp.length());
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            // Metadata goes first so a default value can be written, and copied into answer by the
            // watcher, before the answer is shown below.
            setMetaData(input.getMetaData());
            if (!answer.getAnswerValue().equals("")) {

                text.setText(answer.getAnswerValue());
                text.setSelection(answer.getAnswerValue().length());
            }
            if (isLock) {
                setAnswer();
                text.setEnabled(false);
                logoOCR.setEnabled(false);
            } else {
                setAnswer();
                text.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setMetaData(String meta) {
        String metaData = input.getMetaData();
        /**
         * Format of Metadata comma separated
         * 0: Default Value
         * 1: Min
         * 2: Max
         * 3: Currency symbol. Ex: $, PLN, etc
         * 4: Is negative Number allowed. Ex: 1, 0
         */
        boolean isNegativeAllowed = false;
        String currencySymbol = "";
        // Without metadata the filter below is still installed, with no currency symbol and
        // negatives disallowed.
        if (metaData != null && !meta.equalsIgnoreCase("")) {
            String[] metaDataAray = getMetaData(meta);
            try {
                // The default in field 0 is written only when no answer exists yet, so a saved
                // value is not overwritten.
                if (!metaDataAray[0].equals("") && (answer.getAnswerValue().equals(""))) {
                    text.setText(metaDataAray[0]);
                    text.setSelection(metaDataAray[0].length());
                }
                // Field 4 is read before field 3. With fewer than five fields the exception is
                // caught here: the symbol stays empty and negatives stay disallowed, but any
                // default already written remains. For example, "100,0,500,$" sets 100 and then
                // stops.
                isNegativeAllowed = metaDataAray[4].equalsIgnoreCase("1");
                currencySymbol = metaDataAray[3];

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // setFilters replaces every filter on the field with this single number filter.
        NumberInputFilter filter = new NumberInputFilter(isNegativeAllowed, currencySymbol, true);
        text.setFilters(new InputFilter[]{filter});

    }

    /**
     * Splits the comma separated metadata
     */
    private String[] getMetaData(String meta) {
        // String.split drops trailing empty fields, so "5,1,10,," yields three elements and a read
        // of index 3 or 4 throws.
        return meta.split(",");
    }

    /**
     * @return Minimum value allowed on amount field
     */
    private double getMinValue() {
        try {
            String[] metaDataArray = getMetaData(input.getMetaData());
            // Returns -1 when the field is missing or cannot be converted; validate treats -1 as
            // no bound and skips the check.
            return AppUtil.convertStringToDouble(metaDataArray[1]);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * @return Maximum value allowed on amount field
     */
    private double getMaxValue() {
        try {
            String[] metaDataArray = getMetaData(input.getMetaData());
            return AppUtil.convertStringToDouble(metaDataArray[2]);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Verify if minimum value is met or not
     */
    private boolean hasMinValue() {
        try {
            // Compares the field text, not the answer; text that cannot be converted counts as not
            // meeting the minimum.
            return AppUtil.convertStringToDouble(text.getText().toString()) >= getMinValue();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Verify if max value is met or not
     */
    private boolean hasMaxValue() {
        try {
            return AppUtil.convertStringToDouble(text.getText().toString()) <= getMaxValue();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean validate() {
        // Bounds are enforced only for mandatory inputs, and a lone "." counts as empty.
        if (input.isMandatory() && (answer.getAnswerValue().trim().isEmpty() || answer.getAnswerValue().trim().equals("."))) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", this.context.getString(R.string.error_answer), context, 0);
        } else if (input.isMandatory() && getMinValue() != -1 && !hasMinValue()) {
            // String.valueOf gives "5.0" for a minimum of 5, and the replace calls turn it into
            // "5" for the message.
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_min_value, String.valueOf(getMinValue())).replace(".00", "").replace(".0", ""), context, 0);
        } else if (input.isMandatory() && getMaxValue() != -1 && !hasMaxValue()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_max_value, String.valueOf(getMaxValue())).replace(".00", "").replace(".0", ""), context, 0);
        } else {
            // On success the answer goes into the list handed to Input, and the bus subscription
            // ends so later OCR text no longer reaches this field.
            answers.add(answer);
            input.setAnswer(answers);
            unregisterEventBus();
            return true;
        }
        return false;
    }

    @Override
    public void execute(Input input, LinearLayout container) {
        this.input = input;
        // The first stored answer is reused so edits update it in place; otherwise a new Answer
        // starts empty.
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        // The lock state has to be known before getView, because initViews reads it.
        setLock(input);
        container.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the first stored answer with the current date, the literal "1", the working
        // answer's note and the check identifiers. input.getAnswer() must be non-null and
        // non-empty here, or this throws.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logo_ocr:
                // Records which check started OCR before the camera opens, so the resulting String
                // event is taken up only here.
                AppUtil.ocrRunningEvent = CURRENCY;
                ActivityUtils.startCameraForOCR(activity);
                break;
            case R.id.currency_check:
                Utils.hideKeyboard(context, v);
                break;
            default:
                break;
        }
    }

    /**
     * Receives every object posted on the default bus; only Strings that AppUtil.matchEventText
     * rejects pass through.
     */
    @Subscribe
    public void onEvent(Object object) {
        if (object instanceof String) {
            if (!AppUtil.matchEventText(((String) object).trim()) && AppUtil.ocrRunningEvent.equalsIgnoreCase(CURRENCY)) {
                // The trimmed text is written at once and again through runOnUiThread; the watcher
                // copies it into the answer.
                try {
                    text.setText(((String) object).trim());
                    text.setSelection(((String) object).trim().length());
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (((String) object).trim() != null) {
                                text.setText(((String) object).trim());
                                text.setSelection(((String) object).trim().length());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * Reached from both validate and minimize, so it can run after the subscription has already
     * ended; the exception is caught.
     */
    public void unregisterEventBus() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getResult(String ocrResult) {
        // Direct OCR callback: shows the raw result in a toast, then writes the trimmed text,
        // which the watcher copies into the answer.
        Toast.makeText(context, "ocr result : " + ocrResult, Toast.LENGTH_LONG).show();
        text.setText(ocrResult.trim());
    }


}
