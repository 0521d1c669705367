/*
 * Shows one numeric check as an editable text field whose text is copied into an Answer on every
 * change. The field can also be filled from a camera text-recognition result delivered over
 * EventBus. execute must run first: it binds the Input, picks the Answer and applies setLock, then
 * getView inflates the layout and calls initViews, which applies metadata defaults, the input
 * filter and the enabled state. validate stores the Answer on the Input and stops listening for
 * events, and getAnswer then stamps the stored answer with the date and check identifiers.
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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.listners.NumberInputFilter;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

/**
 * This class is used to Create Product Values Type Check.
 */
public class ProductValues implements CheckInterface, View.OnClickListener {

    public static final String VALUE_A = "{Value A}";

    public static final String VALUE_B = "{Value B}";

    public static final String VALUE_C = "{Value C}";

    public static final String VALUE_D = "{Value D}";

    public static final String VALUE_E = "{Value E}";

    public static final String VALUE_F = "{Value F}";

    public static final String VALUE_G = "{Value G}";

    public static final String VALUE_H = "{Value H}";

    public static final String VALUE_I = "{Value I}";

    public static final String VALUE_J = "{Value J}";

    public static final String VALUE_K = "{Value K}";

    public static final String VALUE_L = "{Value L}";

    public static final String VALUE_M = "{Value M}";

    public static final String VALUE_N = "{Value N}";

    public static final String VALUE_O = "{Value O}";

    public static final String VALUE_P = "{Value P}";

    public static final String VALUE_Q = "{Value Q}";

    public static final String VALUE_R = "{Value R}";

    public static final String VALUE_S = "{Value S}";

    public static final String VALUE_T = "{Value T}";

    public static final String VALUE_U = "{Value U}";

    public static final String VALUE_V = "{Value V}";

    public static final String VALUE_W = "{Value W}";

    public static final String VALUE_X = "{Value X}";

    public static final String VALUE_Y = "{Value Y}";

    public static final String VALUE_Z = "{Value Z}";

    private Input input;

    private Context context;

    private EditText text;

    private TextWatcher watcher;

    private ArrayList<Answer> answers;

    private Answer answer;

    private CommonViewHandler viewHandler;

    /**
     * Once setLock sets this to true it stays true for the life of this object; nothing here
     * clears it.
     */
    private boolean isLock;

    /**
     * Tag written to AppUtil.ocrRunningEvent when the camera is launched from this check; onEvent
     * only accepts a result while that shared value still equals it.
     */
    private static final String PRODUCTVALUE = "PRODUCTVALUE_EVENT";

    private ImageView logoOCR;

    private Activity activity;


    public ProductValues(Context context) {
        // Every text change is copied into answer, whether typed, set from metadata, restored or
        // received from recognition. So execute must assign answer before getView attaches this
        // watcher.
        this.watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                answer.setAnswerValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {
                // no need
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no need
            }
        };
        this.context = context;
        this.answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        // Registration starts at construction so recognition results can arrive while the check is
        // on screen; validate and minimize end it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void minimize() {
        try {
            // Any exception from unregistering is printed and swallowed, so minimize itself does
            // not throw from here.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(
                R.layout.currency_layout, null);
        // The root view shares the click listener; onClick only acts on the currency_check and
        // logo_ocr ids.
        view.setOnClickListener(this);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        text = (EditText) view
                .findViewById(R.id.text);

        text.addTextChangedListener(watcher);
        logoOCR = (ImageView) view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        // Must come after text is bound and the watcher attached, since initViews writes into text
        // and those writes must reach answer.
        initViews(input);

        return view;
    }

    @Subscribe
    public void onEvent(Object object) {
        // Acts only on String events that AppUtil.matchEventText rejects, and only while
        // ocrRunningEvent names this check; any other posted object is ignored.
        if (object instanceof String && !AppUtil.matchEventText(((String)object).trim()) && AppUtil.ocrRunningEvent.equalsIgnoreCase(PRODUCTVALUE)) {
            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(((String) object).trim() != null) {
                            ProductValues.this.text.setText(((String) object).trim());
                            text.setSelection(((String) object).trim().length());
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLock(Input inputobj) {
        // Locks when the check is fixed and already has a non-empty value, or when a signature has
        // been performed; answer must be set before this runs.
        if (inputobj.isFixed()
                && !answer.getAnswerValue()
                .equals("")) {
            this.isLock = true;
        } else if (inputobj.isSignaturePerformed()) {
            isLock = true;
        }
    }

    /**
     * Puts the stored value in the field with the caret at its end; the watcher then writes the
     * same text back into answer.
     */
    public void setAnswer() {
        String value = answer.getAnswerValue();
        text.setText(value);
        text.setSelection(value.length());
    }


    public void initViews(Input inputobj) {
        try {
            viewHandler.iniViews(inputobj, isLock);
            // Metadata is applied before the stored answer so that a saved value overrides any
            // default written by setMetaData.
            setMetaData(inputobj.getMetaData());
            if (!(answer.getAnswerValue()
                    .equals(""))) {
                text.setText(answer.getAnswerValue());
                text.setSelection(answer.getAnswerValue().length());
            }

            // Both branches restore the stored value; only whether the field accepts edits
            // differs.
            if (isLock) {
                setAnswer();
                text.setEnabled(false);
            } else {
                setAnswer();
                text.setEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is used is set Meta Data Value.
     *
     * @param metaData
     */
    private void setMetaData(String metaData) {
        String text = input.getMetaData();

        String type = "";
        // Metadata is a comma-separated list. Entry 0 is a default value, used only while the
        // answer is still empty, and entry 3 becomes the filter type.
        if (!(text == null) && !(metaData.equalsIgnoreCase(""))) {
            String[] data = getMetaData(metaData);
            try {
                if (!(data[0].equals(""))
                        && answer.getAnswerValue()
                        .equals("")) {

                    // For metadata "7,1,9,T,0" and an empty answer the field shows 7, and the
                    // watcher saves 7 into answer.
                    this.text.setText(data[0]);
                    this.text.setSelection(data[0].length());
                }

                // result is ignored; a missing fifth entry still skips the type
                data[4].equalsIgnoreCase("1");

                // Reached only when at least five entries exist; for "7,1,9,T,0" the type is "T".
                type = data[3];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The filter is installed even without metadata, with type left as the empty string.
        this.text.setFilters(new InputFilter[]{new NumberInputFilter(
                true, type)});
    }

    /**
     * This method is used to get Meta Data.
     *
     * @param meta
     * @return String[]
     */
    private String[] getMetaData(String meta) {
        // String.split drops trailing empty entries, so "7,,,," yields the single entry "7" and
        // later index reads fall into the callers' catch blocks.
        return meta.split(",");
    }

    /**
     * This method is used to get Min value from Meta Data.
     *
     * @return double
     */
    private double getMinValue() {
        String[] values = getMetaData(
                input.getMetaData());
        try {

            return AppUtil
                    .convertStringToDouble(values[1]);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * This method is used to get Max Value from Meta Data.
     *
     * @return double
     */
    private double getMaxValue() {
        String[] values = getMetaData(
                input.getMetaData());

        try {
            return AppUtil
                    .convertStringToDouble(values[2]);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * This method is used to check minimum value.
     *
     * @return boolean
     */
    private boolean hasMinValue() {
        boolean hasMinValue = false;
        try {
            if (AppUtil.convertStringToDouble(text
                    .getText().toString()) >= getMinValue()) {
                hasMinValue = true;
            }
        } catch (Exception e) {
            hasMinValue = false;
            e.printStackTrace();
        }
        return hasMinValue;
    }

    /**
     * This method is used to check Max Value.
     *
     * @return boolean
     */
    private boolean hasMaxValue() {
        boolean hasMaxValue = false;
        try {
            if (AppUtil.convertStringToDouble(text
                    .getText().toString()) <= getMaxValue()) {
                hasMaxValue = true;
            }
        } catch (Exception e) {
            hasMaxValue = false;
            e.printStackTrace();
        }
        return hasMaxValue;
    }

    @Override
    public boolean validate() {
        boolean validation = false;
        // For a mandatory check, a value that is only whitespace or a lone decimal point counts as
        // no answer; the dialog is shown and false is returned.
        if (input.isMandatory() && (answer.getAnswerValue().trim().isEmpty() || answer
                .getAnswerValue().trim().equals("."))) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_answer), this.context, 0);
        } else {
            // On success the answer is added to answers, which becomes the Input's answer list.
            // The EventBus subscription ends, so later recognition results are no longer applied.
            answers.add(answer);
            input.setAnswer(answers);
            validation = true;
            EventBus.getDefault().unregister(this);
        }
        return validation;
    }

    @Override
    public void execute(Input inputobj, LinearLayout listView) {
        // The first stored answer is reused so its value reappears; otherwise a new Answer is
        // created.
        this.input = inputobj;
        if (inputobj.getAnswer() != null
                && (inputobj.getAnswer().size() > 0)) {
            answer = inputobj.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        // setLock reads answer, so it must follow the assignment above; getView then relies on
        // both input and answer being set.
        setLock(input);
        listView.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Needs a non-empty answer list on the Input, as left by validate or an earlier answer, or
        // get(0) throws. The current date, the "1" flag, this check's note and the check
        // identifiers are written onto that stored answer.
        Answer answer = input.getAnswer().get(0);
        answer.setAnswer(AppUtil.getCurrentDate(), "1", this.answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.currency_check:

                Utils.hideKeyboard(context, v);

                break;
            case R.id.logo_ocr:
                // Tags the shared recognition state with this check before opening the camera, so
                // onEvent accepts the text that comes back.
                AppUtil.ocrRunningEvent = PRODUCTVALUE;
                ActivityUtils.startCameraForOCR(activity);
                break;
        }
    }

}
