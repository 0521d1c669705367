/*
 * Renders a free-text check whose typed value is mirrored straight into an Answer by a
 * TextWatcher. execute picks the Input's first stored Answer or a new one, decides the lock, then
 * inflates the layout and fills it through initViews. OCR results arrive as String events on the
 * default EventBus. The instance registers for them in its constructor and unregisters in minimize
 * or after a passing validate. Comma-separated metadata gives, by position, a default value, a
 * minimum length, a maximum length and a mask, and validate checks mandatory, minimum length and
 * mask in that order.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.EditTextUtils;
import principle.suite.three.utils.Utils;

public class Text implements CheckInterface, View.OnClickListener {

    /**
     * Tag written to AppUtil.ocrRunningEvent when the OCR logo is tapped; onEvent applies results
     * only while the shared tag equals it, so OCR started by another check type is ignored.
     */
    private static final String TEXTEVENT = "TEXT_EVENT";

    private CommonViewHandler viewHandler;

    private Context context;

    private ArrayList<Answer> answers;

    private boolean isLock;

    private Activity activity;

    private EditText text;
    private Answer answer;
    private Input input;
    private ImageView logoOCR;

    /**
     * Every change, including the setText calls in initViews and setMetaData, is copied into
     * answer. So answer must already be assigned by execute before getView attaches this watcher.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            answer.setAnswerValue(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public Text(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        // Registration happens at construction, before execute or getView, which is why onEvent
        // tests text for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void minimize() {

        try {
            // Any exception from unregistering, for example after validate has already
            // unregistered, is printed and swallowed.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View getView() {
        // The context must be an Activity; the cast fails otherwise.
        activity = ((Activity) context);
        View toReturn = LayoutInflater.from(context).inflate(R.layout.text_required_layout,
                null);
        toReturn.setOnClickListener(this);
        Utils.hideKeyboard(activity, toReturn);
        viewHandler.onGetView(toReturn);
        text = (EditText) toReturn.findViewById(R.id.text);
        text.addTextChangedListener(watcher);
        logoOCR = toReturn.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        // Reads the input field, so getView only works after execute has assigned it.
        initViews(input);
        return toReturn;
    }

    @Subscribe
    public void onEvent(final Object object) {
        // Accepts only String events that AppUtil.matchEventText rejects after trimming, and only
        // while this check type started the OCR.
        if (object instanceof String && !AppUtil.matchEventText(((String) object)
                .trim()) && AppUtil.ocrRunningEvent.equalsIgnoreCase(TEXTEVENT)) {
            try {
                if (text != null) {
                    // The trimmed result is applied here and again on the UI thread, each time
                    // with the cursor placed after its last character.
                    text.setText(((String) object).trim());
                    text.setSelection(((String) object).trim().length());
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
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

    @Override
    public void setLock(Input input) {

        // A fixed check locks only once it holds a value, and a performed signature always locks.
        // Neither branch clears isLock, so once true it stays true for this instance.
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            this.isLock = true;
        } else if (input.isSignaturePerformed()) {
            this.isLock = true;
        }

    }

    /**
     * Puts the stored value into the field with the cursor at the end; the watcher then writes the
     * same value back.
     */
    public void setAnswer() {
        String value = answer.getAnswerValue();
        text.setText(value);
        text.setSelection(value.length());
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            // Stored values win over the metadata default. With an empty answer and metadata
            // "N/A,3,10,AAA", setMetaData writes "N/A", the watcher stores it, and setAnswer shows
            // it again.
            if (!answer.getAnswerValue().equals("")) {
                text.setText(answer.getAnswerValue());
                text.setSelection(answer.getAnswerValue().length());
            }
            setMetaData(input.getMetaData());
            if (isLock) {
                setAnswer();
                EditTextUtils.disable(text);
                logoOCR.setEnabled(false);
            } else {
                setAnswer();
            }

        } catch (Exception e) {
            // Any failure stops the remaining setup steps and is only logged.
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    // min value is extracted from metadata
    private int getMinValue() {
        // Position 1 is the minimum length. For "abc,5" it returns 5; for "abc" the index fails
        // and -1 is returned, so every length passes.
        String[] metaData = getMetaData(input.getMetaData());
        try {
            int minValue = Integer.parseInt(metaData[1]);
            return minValue;
        } catch (Exception e) {
            return -1;
        }
    }

    private boolean hasMinLength() {
        int minLength = getMinValue();
        // Compares the trimmed field text, not the answer. With a minimum of 3, "  ab " trims to
        // "ab" (length 2) and fails.
        String textValue = text.getText().toString().trim();
        if (textValue.length() >= minLength) {
            return true;
        }
        return false;
    }

    private String[] getMetaData(String metaData) {
        // String.split drops trailing empty strings, so "x,,," gives one element and the length
        // checks below see 1.
        return metaData.split(",");
    }

    private void setMetaData(String metaData) {
        // The caller passes input.getMetaData(), so both checks test the same string.
        if (input.getMetaData() != null && !metaData.equalsIgnoreCase("")) {
            String[] metaData2 = getMetaData(metaData);
            if (metaData2.length > 0 && !metaData2[0].equals("")) {
                if (answer.getAnswerValue().equals("")) {
                    text.setText(metaData2[0]);
                    text.setSelection(metaData2[0].length());
                }
            }
            if (metaData2.length > 2 && !metaData2[2].equals("")) {
                // A non-numeric maximum throws here; initViews catches it, so the hint below is
                // then not applied.
                EditTextUtils.setMaxLength(text, Integer.parseInt(metaData2[2]));
            }
            // The hint is set only when exactly four fields exist; the mask text doubles as the
            // hint.
            if (metaData2.length == 4 && metaData2[3] != null) {
                text.setHint(metaData2[3]);
            }
        }
    }

    @Override
    public boolean validate() {
        boolean valid = true;
        String[] metaData = getMetaData(input.getMetaData());
        // Only the first failing rule shows a dialog, in the order mandatory, minimum length,
        // mask.
        if (input.isMandatory() && answer.getAnswerValue().trim().isEmpty()) {
            valid = false;

            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(
                    "",
                    context.getString(R.string.error_answer),
                    context
            , 0);
        } else if (!hasMinLength()) {

            valid = false;
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context
                    .getString(
                            R.string.error_characters_length,
                            String.valueOf(getMinValue())), context, 0);
        } else if (metaData.length == 4 && metaData[3] != null
                && !EditTextUtils.textMaskCheck(
                answer.getAnswerValue().trim(), metaData[3])) {

            valid = false;
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(context
                            .getString(R.string.error_characters_mask),
                    context
                            .getString(R.string.error_characters_mask_text)
                            + "  " + metaData[3]

                    , context, 0);
        }

        if (valid) {
            // Appends to the list kept by this instance and hands that list to the input.
            answers.add(answer);
            input.setAnswer(answers);
            // After a successful validation, no further OCR results reach this check.
            EventBus.getDefault().unregister(this);
        }
        return valid;
    }

    @Override
    public void execute(Input input, LinearLayout layout) {
        this.input = input;
        // Reusing the first stored Answer means edits update it in place.
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        // setLock reads the answer value, so it must run after answer is assigned.
        setLock(input);
        layout.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the first stored answer with the current date, "1", the note and the check, build
        // and type ids. The input must already hold at least one answer.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
                answer.getNote(),
                input.getCheckId(), input.getBuildNo(),
                input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_required_check:
                Utils.hideKeyboard(context, view);
                break;
            case R.id.logo_ocr:
                // The tag is set before the camera starts so that onEvent accepts the returned
                // text.
                AppUtil.ocrRunningEvent = TEXTEVENT;
                ActivityUtils.startCameraForOCR(activity);
                break;
        }
    }
}
