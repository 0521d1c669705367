/*
 * Takes a free-text product specification update of up to 512 characters, typed or filled by OCR.
 * Tapping the OCR logo sets AppUtil.ocrRunningEvent to this check's marker and starts the camera;
 * string events then arriving on the default EventBus are copied into the text field while that
 * marker is set. validate saves the text as the answer value and tags it with the metadata letter.
 * Empty text instead opens a confirmation dialog whose Yes saves the empty answer and
 * auto-advances. The bus registration runs from construction until a save, a confirmed empty
 * answer, or minimize.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import principle.suite.three.R;
import principle.suite.three.dialogs.CustomDialog;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.CustomListener;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class ProductSpecificationUpdate implements CheckInterface {

    public static final String CHECKED = "Y";
    private Context context;
    private CommonViewHandler viewHandler;
    private ArrayList<Answer> answers;
    private EditText reading;
    private Activity activity;
    private boolean isLock;
    private Input input;
    private Answer answer;
    private ImageView logoOCR;
    /**
     * Marker stored in AppUtil.ocrRunningEvent so that OCR text is accepted only while this check
     * started the camera.
     */
    private static final String PSUPDATE ="PSUPDATE_EVENT";
    private TextView inscTextLength;

    public ProductSpecificationUpdate(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        // Registered in the constructor; unregistered when validate succeeds, when an empty answer
        // is confirmed, or when the check is minimized.
        viewHandler = new CommonViewHandler();
        // register to capture OCR instructions
        EventBus.getDefault().register(this);
    }

    /**
     * Receives every object posted on the default bus; anything that is not a String is ignored.
     */
    @Subscribe
    public void onEvent(Object object) {
        if (object != null && object instanceof String) {
            String text = ((String) object).trim();
            // Text for which AppUtil.matchEventText returns true is ignored, as is any text while
            // ocrRunningEvent holds another marker.
            if (!AppUtil.matchEventText(text) && AppUtil.ocrRunningEvent.equalsIgnoreCase(PSUPDATE) ) {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // reading is null until getView has run, so early events are dropped.
                            if (reading != null && object != null) {
                                // The untrimmed string is shown and the cursor is moved to its
                                // end; trimming is used only for the checks above.
                                reading.setText((String) object);
                                reading.setSelection(((String) object).length());
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View getView() {
        View view = null;

        activity = (Activity) context;

        view = LayoutInflater.from(context).inflate(R.layout.instructions_update, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);

        reading = view.findViewById(R.id.instructions);
        inscTextLength = (TextView) view.findViewById(R.id.insc_char_length);

        logoOCR = (ImageView) view.findViewById(R.id.logo_ocr);

        logoOCR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker must be set before the camera starts so that the returned text is
                // routed here.
                AppUtil.ocrRunningEvent = PSUPDATE;
                ActivityUtils.startCameraForOCR(activity);
            }
        });

        InputFilter[] FilterArray = new InputFilter[1];
        // Caps input at 512 characters, the same limit shown by the counter.
        FilterArray[0] = new InputFilter.LengthFilter(512);
        reading.setFilters(FilterArray);
        reading.addTextChangedListener(watcher);

        initViews(input);
        return view;
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The counter shows the trimmed length, so "  abc " gives "3 /512". Text that is empty
            // or only spaces leaves the label unchanged.
            String str = reading.getText().toString().trim();
            if (str.length() > 0) {
                int txtLength = reading
                        .getText().toString().trim().length();
                inscTextLength.setText(String.valueOf(txtLength) + " /512");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    @Override
    public void setLock(Input input) {
        if (input.isFixed() && !answer.getAnswerValue().equals("")) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void setAnswer() {
        // Restores the saved text into the field.
        reading.setText(answer.getAnswerValue());
        if (answer.getTag().equals(CHECKED)) {
        }
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);

            String str = input.getMetaData();
            if (str != null) {
            }

            // Locking disables both the field and the OCR logo; unlocking re-enables only the
            // field.
            if (isLock) {
                setAnswer();
                reading.setEnabled(false);
                logoOCR.setEnabled(false);
            } else {
                setAnswer();
                reading.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("ps update", "Exception: " + e.getMessage());
        }

    }

    @Override
    public boolean validate() {
        boolean isValid = false;

        // Only a literally empty field counts as empty; spaces count as text.
        boolean result = reading.getText().toString().equalsIgnoreCase("");
        if (result) {
            // The dialog does not block, so validate returns false at once; Yes later saves and
            // advances, and No changes nothing.
            CustomDialog dialog = new CustomDialog(context, new CustomListener() {
                @Override
                public void onYes() {
                    try {
                        setAnswerValues();
                        autoProceed();
                    } catch (Exception e) {
                    }
                    // Unregistered after Yes even when saving or advancing throws.
                    EventBus.getDefault().unregister(ProductSpecificationUpdate.this);
                }

                @Override
                public void onNo() {
                }
            }, " ", context.getString(R.string.empty_text_confirmbox));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            isValid = true;
            setAnswerValues();
            // Stops receiving OCR text once the answer is saved.
            EventBus.getDefault().unregister(this);
        }
        return isValid;
    }

    private void setAnswerValues() {
        answer.setAnswerValue(reading.getText().toString());
        // The tag is set only for metadata A to D, ignoring case; other metadata leaves the
        // existing tag.
        if (input.getMetaData().equalsIgnoreCase("A") || input.getMetaData().equalsIgnoreCase("B") ||
                input.getMetaData().equalsIgnoreCase("C") || input.getMetaData().equalsIgnoreCase("D")) {
            answer.setTag(input.getMetaData());
        }
        answers.add(answer);
        input.setAnswer(answers);
    }

    private void autoProceed() {
        AppUtil.proceedWithAutoAdvanceForPSU();
    }

    @Override
    public void execute(Input input, LinearLayout summaryLayout) {
        this.input = input;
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
        // Guarded because validate may already have unregistered this check.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the first stored answer with the current date, "1", the note and the check, build
        // and type ids.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

}
