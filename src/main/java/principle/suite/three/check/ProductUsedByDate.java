/*
 * Shows a date answer field in dd-MMM-yyyy form, filled by typing, by OCR text or by a date
 * picker, and keeps its value in a shared Answer. execute binds the input, chooses the stored or a
 * new answer, sets the lock and then builds the view. The watcher, which initViews attaches after
 * restoring the stored value, copies edits into answer. validate stores the answer only when it
 * parses with the same pattern. The EventBus registration from the constructor is released by
 * minimize or by a successful validate.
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

import androidx.core.content.ContextCompat;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.output.parsing.upload.Product;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.DateUtils;
import principle.suite.three.utils.Utils;

public class ProductUsedByDate implements CheckInterface, View.OnClickListener {

    /**
     * OCR routing tag, checked against AppUtil.ocrRunningEvent in onEvent.
     */
    private static final String PRODUCTBYDATE = "PRODUCTBYDATE_EVENT";

    private static final String DATE_PATTERN = "dd-MMM-yyyy";

    /**
     * Used both to parse the field when the calendar is clicked and to print the date the picker
     * returns. With English month abbreviations the output is always 2+1+3+1+4 = 11 characters,
     * which is the length that onClick tests for.
     */
    private final DateTimeFormatter fmt = DateTimeFormat.forPattern(DATE_PATTERN);

    public static final String USED_LOW_DATE = "{Product.UBDLow}";

    public static final String USED_HIGH_DATE = "{Product.UBDHigh}";

    public static final String USED_TARGET_DATE = "{Product.UBDTgt}";

    private Context context;

    private boolean isLock;

    private Input input;

    private ArrayList<Answer> answers;

    private Answer answer;

    private CommonViewHandler viewHandler;

    private EditText reading;

    private View cal;

    private Product product;

    private ImageView logoOCR;

    private String targetDate;

    private Activity activity;

    public ProductUsedByDate(Context context) {
        this.context = context;
        answers = new ArrayList<>();
        viewHandler = new CommonViewHandler();
        EventBus.getDefault().register(this);
    }

    @Override
    public void minimize() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView() {
        activity = (Activity) context;
        final View view = LayoutInflater.from(context).inflate(R.layout.date_layout, null);

        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        reading = view.findViewById(R.id.temp);
        cal = view.findViewById(R.id.calendar);
        cal.setOnClickListener(this);
        logoOCR = view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);

        // product comes from setProduct, so that call has to happen before execute for this branch
        // to run.
        if (product != null)
            if (!product.getUseByTarget().equals("0")) {
                long timeInMlliSec = DateTime.now().getMillis();
                targetDate = DateUtils.formatCheckTriggerDate(timeInMlliSec);
            }

        initViews(input);
        return view;
    }

    @Subscribe
    public void onEvent(final Object object) {
        if (object instanceof String) {
            if (!AppUtil.matchEventText(((String) object).trim()) && AppUtil.ocrRunningEvent.equalsIgnoreCase(PRODUCTBYDATE)) {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (reading != null) {
                                // The trimmed OCR text is shown first and then replaced by
                                // AppUtil.convertDate's result. The watcher records both, and the
                                // converted text is the one that remains.
                                reading.setText(((String) object).trim());
                                reading.setSelection(((String) object).trim().length());
                                SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                                reading.setText(AppUtil.convertDate(((String) object).trim(), formatter));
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
    public void setLock(Input input) {
        // The same rule as the text check: a fixed input locks only when it has a non-empty
        // answer, and a performed signature always locks.
        if ((input.isFixed()) && !answer.getAnswerValue().equals(""))
            isLock = true;
        else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            // The stored value is put into the field before the watcher is attached, so it is also
            // written back to answer directly.
            if (!answer.getAnswerValue().equals("")) {
                String text_value = answer.getAnswerValue();
                reading.setText(text_value);
                answer.setAnswerValue(text_value);
            }
            reading.addTextChangedListener(watcher);

            if (isLock) {
                reading.setEnabled(false);
                cal.setEnabled(false);
            } else {
                reading.setEnabled(true);
                cal.setEnabled(true);
            }
        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        boolean flag = false;
        // The checks run in order: a blank mandatory answer gets the date error; a mandatory
        // answer that does not parse, or a non-empty optional one that does not parse, gets the
        // valid-date error. A blank optional answer passes and is stored.
        if (input.isMandatory() && answer.getAnswerValue().trim().isEmpty()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_date), context, 0);
        } else if (input.isMandatory() && !hasValidDate(answer.getAnswerValue()))
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_valid_date), context, 0);
        else if (!answer.getAnswerValue().trim().isEmpty() && !hasValidDate(answer.getAnswerValue())) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("",
                    context.getString(R.string.error_valid_date), context, 0);
        } else {
            flag = true;
            answer.setAnswerValue(answer.getAnswerValue());
            answers.add(answer);
            input.setAnswer(answers);
            EventBus.getDefault().unregister(this);
        }
        return flag;
    }

    private boolean hasValidDate(String date) {
        boolean result = true;
        try {
            // Parses with the device's default locale, so month abbreviations are read in that
            // language. The untrimmed value is parsed, and any exception, including from
            // surrounding spaces, gives false.
            DateTimeFormatter dtf = DateTimeFormat.forPattern(DATE_PATTERN).withLocale(
                    Locale.getDefault());
            DateTime jodatime = dtf.parseDateTime(date);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    @Override
    public void execute(Input input, LinearLayout view) {
        this.input = input;
        // answer is chosen before setLock and getView, because both of them read it.
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        setLock(input);
        view.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // This needs a stored first answer. After validate it is this instance's answer, which
        // gets the current date, "1", the note and the ids.
        Answer answerTemp = input.getAnswer().get(0);
        answerTemp.setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(),
                input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            answer.setAnswerValue(s.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logo_ocr:
                AppUtil.ocrRunningEvent = PRODUCTBYDATE;
                ActivityUtils.startCameraForOCR(activity);
                break;
            case R.id.calendar:
                // Any length other than the 11-character pattern width opens the picker at today.
                // An 11-character text that fails to parse falls back to today as well.
                if (reading.getText().length() != 11) {
                    currentDateDialog();
                } else {
                    try {
                        DateTime jodatime = fmt.parseDateTime(reading.getText().toString());
                        // Joda counts months from 1 to 12, while the picker and Calendar count
                        // from 0 to 11, hence the -1.
                        datePicker(jodatime.getYear(), jodatime.getMonthOfYear() - 1, jodatime.getDayOfMonth());
                    } catch (Exception e) {
                        currentDateDialog();
                    }
                }
                break;
        }
    }

    private void currentDateDialog() {
        DateTime now = DateTime.now();
        datePicker(now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
    }

    private void datePicker(final int year, final int month, final int day) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Calendar keeps the current time of day and replaces only the year, month
                        // and day. It is printed in the default zone, so the calendar day stays
                        // the same.
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, monthOfYear, dayOfMonth);
                        String date = fmt.print(cal.getTimeInMillis());
                        reading.setText(date);
                        answer.setAnswerValue(date);
                    }
                }, year, month, day);
        datePickerDialog.setAccentColor(ContextCompat.getColor(activity, R.color.blue_dark));
        // This picker is shown through the framework fragment manager of the Activity, not a
        // support one.
        datePickerDialog.show(((Activity) context).getFragmentManager(), "Datepickerdialog");
    }
}
