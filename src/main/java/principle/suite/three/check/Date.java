/*
 * Runs a date entry check whose value is kept as text in the dd-MMM-yyyy pattern. execute picks
 * the first stored answer or a new one, decides the lock state and inflates the layout. initViews
 * then shows the saved value, or today's date when the metadata is "T" and no answer exists. A
 * value can come from typing, from a date picker opened by the calendar view, or from OCR text
 * received on the default EventBus while the OCR marker names this check. validate requires a
 * parsable date when one is mandatory or given, then stores the answer and unregisters from the
 * bus.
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
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class Date implements CheckInterface, View.OnClickListener {
    private Activity activity;
    private CommonViewHandler viewHandler;
    private EditText reading;
    private Input input;
    private Context context;
    private ArrayList<Answer> answers;
    private Answer answer;
    /**
     * Marker written to AppUtil.ocrRunningEvent before the camera opens; onEvent acts only while
     * the marker still equals it.
     */
    private static final String DATE_EVENT = "DATE_EVENT";
    private ImageView logoOCR;
    private boolean isLock;
    /**
     * A two-digit day, a three-letter month and a four-digit year joined by dashes give 11
     * characters, the length onClick checks for.
     */
    private final String DATE_PATTERN = "dd-MMM-yyyy";
    /**
     * Metadata value that makes initViews prefill today's date when no answer is saved.
     */
    public static final String TODAY_DATE = "T";
    public static final String ADD_TODAY = "{Today}";
    public static final String ADD_TOMORROW = "{Tomorrow}";
    private View cal;
    /**
     * No locale is set on this formatter, so printing and parsing use the device default,
     * including the month abbreviations.
     */
    private DateTimeFormatter fmt = DateTimeFormat.forPattern(DATE_PATTERN);
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the answer in step with the field, so validate checks exactly what is shown.
            answer.setAnswerValue(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public Date(Context context) {
        this.context = context;
        answers = new ArrayList<Answer>();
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
        // The context must be an Activity for this cast and for the date picker's fragment
        // manager.
        activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.date_layout, null);
        Utils.hideKeyboard(activity, view);
        viewHandler.onGetView(view);
        reading = (EditText) view.findViewById(R.id.temp);
        cal = view.findViewById(R.id.calendar);
        logoOCR = (ImageView) view.findViewById(R.id.logo_ocr);
        logoOCR.setOnClickListener(this);
        cal.setOnClickListener(this);
        initViews(input);
        return view;
    }

    @Override
    public void setLock(Input input) {
        if (input.isFixed() && !(answer.getAnswerValue().equals(""))) {
            isLock = true;
        } else if (input.isSignaturePerformed()) {
            isLock = true;
        }
    }

    public void initViews(Input input) {
        try {
            viewHandler.iniViews(input, isLock);
            if (answer.getAnswerValue().equals("")) {
                // The prefill happens only when nothing is saved, and the answer is set directly
                // because the watcher is not attached yet.
                if (TODAY_DATE.equals(input.getMetaData())) {
                    String todayDate = fmt.print(DateTime.now());
                    reading.setText(todayDate);
                    answer.setAnswerValue(todayDate);
                }
            } else {
                reading.setText(answer.getAnswerValue());
            }
            // Attached after the initial text is set, so only typing, picker or OCR changes pass
            // through the watcher.
            reading.addTextChangedListener(watcher);
            // Both branches set the enabled state, so the field, calendar and OCR button follow
            // the lock either way.
            if (isLock) {
                reading.setEnabled(false);
                cal.setEnabled(false);
                logoOCR.setEnabled(false);
            } else {
                reading.setEnabled(true);
                cal.setEnabled(true);
                logoOCR.setEnabled(true);
            }

        } catch (Exception e) {
            Log.e("YesNo", "Exception: " + e.getMessage());
        }
    }

    @Override
    public boolean validate() {
        boolean flag = false;
        // Fails when mandatory and blank, when mandatory and unparsable, or when optional but
        // holding an unparsable value; a blank optional date passes.
        if (input.isMandatory() && answer.getAnswerValue().trim().isEmpty()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_date), context, 0);
        } else if (input.isMandatory() && !hasValidDate(answer.getAnswerValue())) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_valid_date), context, 0);
        } else if (!(answer.getAnswerValue().trim().isEmpty()) && !hasValidDate(answer.getAnswerValue())) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.error_valid_date), context, 0);
        } else {
            // On success the answer goes to Input, and the bus subscription ends so later OCR text
            // is ignored.
            flag = true;
            answers.add(answer);
            input.setAnswer(answers);
            EventBus.getDefault().unregister(this);
        }
        return flag;
    }

    @Subscribe
    public void onEvent(Object object) {
        if (object instanceof String) {
            // Only String events pass, only those AppUtil.matchEventText rejects, and only while
            // this check started the OCR.
            if (!AppUtil.matchEventText(((String) object).trim()) && AppUtil.ocrRunningEvent.equalsIgnoreCase(DATE_EVENT)) {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Skips an event that arrives before getView has created the field.
                            if (reading != null) {
                                reading.setText(((String) object).trim());
                                reading.setSelection(((String) object).trim().length());
                                // The field ends with the OCR text as converted by
                                // AppUtil.convertDate into DATE_PATTERN, and the watcher copies
                                // that into the answer.
                                reading.setText(AppUtil.convertDate(((String) object).trim(), new SimpleDateFormat(DATE_PATTERN)));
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
     * Verify whether a date is parsable or not
     */
    private boolean hasValidDate(String date) {
        try {
            // Joda throws IllegalArgumentException when the text does not match the pattern; that
            // exception is turned into false.
            fmt.withLocale(Locale.getDefault()).parseDateTime(date);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void execute(Input input, LinearLayout container) {
        this.input = input;
        if (input.getAnswer() != null && input.getAnswer().size() > 0) {
            answer = input.getAnswer().get(0);
        } else {
            answer = new Answer();
        }
        viewHandler.setAnswer(answer);
        // The lock must be decided before getView, since initViews reads it.
        setLock(input);
        container.addView(getView());
    }

    @Override
    public ArrayList<Answer> getAnswer() {
        // Stamps the first stored answer with the current date, "1", the note and the check
        // identifiers; this needs at least one stored answer on input.
        input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1", answer.getNote(), input.getCheckId(), input.getBuildNo(), input.getCheckTypeId());
        return input.getAnswer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar:
                // Only an 11-character value is parsed to open the picker on that date; any other
                // length, or a parse failure, opens it on today.
                if (reading.getText().length() != 11) {
                    currentDateDialog();
                } else {
                    try {
                        DateTime usedDate = fmt.parseDateTime(reading.getText().toString());
                        // Joda counts months from 1 to 12 but the picker takes 0 to 11, so one is
                        // subtracted: month 3 is passed as 2.
                        datePicker(usedDate.getYear(), usedDate.getMonthOfYear() - 1, usedDate.getDayOfMonth());
                    } catch (Exception e) {
                        currentDateDialog();
                    }
                }

                break;
            case R.id.logo_ocr:
                AppUtil.ocrRunningEvent = DATE_EVENT;
                ActivityUtils.startCameraForOCR(activity);
                break;

            default:
                break;
        }

    }

    /**
     * Select (current) date
     */
    private void currentDateDialog() {
        DateTime usedDate = DateTime.now();
        int year = usedDate.getYear();
        // Same conversion to the picker's zero-based month as in onClick.
        int month = usedDate.getMonthOfYear() - 1;
        int day = usedDate.getDayOfMonth();
        datePicker(year, month, day);
    }

    /**
     * Date picker
     */
    private void datePicker(int year, int month, int day) {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                // The calendar starts at the current moment and only year, month and day are
                // replaced; the picker's zero-based month matches Calendar.MONTH directly.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String date = fmt.print(calendar.getTimeInMillis());
                // setText fires the watcher, and the answer is also set directly with the same
                // formatted string.
                reading.setText(date);
                answer.setAnswerValue(date);
            }
        }, year, month, day);

        datePickerDialog.setAccentColor(ContextCompat.getColor(activity, R.color.blue_dark));
        // The dialog is shown through the activity's platform FragmentManager.
        datePickerDialog.show(((Activity) context).getFragmentManager(), "Datepickerdialog");
    }


}
