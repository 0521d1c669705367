/*
 * A dialog for suspending something: a spinner picks indefinite, a preset duration, or "Until" a
 * chosen time of day, which the plus/minus buttons set. Spinner selection sets state and
 * resumeDate. For "Until", confirm first turns the edited hour and minute into a date. The confirm
 * button passes the resume date string and state to the listener. The current time is read when
 * the dialog is built and kept as the base for later calculations.
 */
package principle.suite.three.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import principle.suite.three.R;
import principle.suite.three.interfaces.SuspendedListener;
import principle.suite.three.utils.AppUtil;

public class SuspendedDialog extends Dialog implements View.OnClickListener {
    private TextView hoursTtv, minTtv;
    /**
     * currHour and curMin hold the time when the dialog opened; hour and minute are the values the
     * user is editing.
     */
    private int currHour;
    private String resumeDate;
    String state, selected;
    private int minute, hour, curMin;
    private RelativeLayout untilTimeLayout;
    private Button plusHour, minusHour, plusMin, minusMin;

    Calendar calendar;
    private TimePicker timePicker;

    /**
     * State values passed to the listener's onConfirm.
     */
    public static final String STATE_INDEFINITE = "Indefinitely";
    public static final String STATE_ALARM = "Alarm";
    public static final String STATE_TIMER = "Timer";

    public SuspendedDialog(Context ctx, final SuspendedListener listener) {
        super(ctx);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.suspension_alert);
        untilTimeLayout = findViewById(R.id.untilTimeLayout);
        // The time editor starts hidden and is shown only for the "Until" choice.
        untilTimeLayout.setVisibility(View.GONE);
        calendar = Calendar.getInstance();
        plusHour = findViewById(R.id.plusHour);
        minusHour = findViewById(R.id.minusHour);
        plusMin = findViewById(R.id.plusMin);
        minusMin = findViewById(R.id.minusMin);
        plusHour.setOnClickListener(this);
        minusHour.setOnClickListener(this);
        plusMin.setOnClickListener(this);
        minusMin.setOnClickListener(this);
        // Seeds both the editable and the reference time fields, and must run before any
        // plus/minus click.
        setCurrentTimeOnView();
        Spinner durationSpinner = findViewById(R.id.intervalSpinner);
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selected = arg0.getItemAtPosition(arg2).toString();
                // Spinner items are matched by their display text, ignoring case.
                if (selected.equalsIgnoreCase("Indefinitely")) {
                    state = STATE_INDEFINITE;
                    // An indefinite suspension has no resume date, so it is set to empty.
                    resumeDate = "";
                    untilTimeLayout.setVisibility(View.GONE);
                } else if (selected.equalsIgnoreCase("Until")) {
                    state = STATE_TIMER;
                    untilTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    state = STATE_ALARM;
                    untilTimeLayout.setVisibility(View.GONE);
                    // Preset durations get their date from AppUtil; "Until" waits until confirm,
                    // when the edited time is final.
                    resumeDate = AppUtil.getResumeDate(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        RelativeLayout noBtn = findViewById(R.id.noBtn);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        RelativeLayout cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        RelativeLayout yesBtn = findViewById(R.id.confirmBtn);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner must have fired onItemSelected at least once, since selected is
                // dereferenced here.
                if (selected.equalsIgnoreCase("Until")) {
                    resumeDate = getResumeTime(hour, minute);
                }
                Log.e("Resume Time", "" + resumeDate);
                // Concatenating with "" turns a resumeDate that was never assigned into the text
                // "null".
                listener.onConfirm("" + resumeDate, state);

                dismiss();
            }
        });

    }


    /**
     * Reads the time as "HH:mm" and splits it at the colon; for example, "09:05" gives hour 9 and
     * minute 5.
     */
    public void setCurrentTimeOnView() {

        minTtv = findViewById(R.id.minTtv);

        hoursTtv = findViewById(R.id.hoursTtv);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);

        String formattedDate = sdf.format(date);
        String h = (formattedDate.substring(0, formattedDate.indexOf(":")));
        String m = (formattedDate.substring(formattedDate.indexOf(":") + 1));
        minute = Integer.valueOf(m);
        curMin = minute;
        hour = Integer.valueOf(h);
        currHour = hour;
        hoursTtv.setText(pad(hour));
        minTtv.setText(pad(minute));

    }

    /**
     * Zero-pads to two digits: 7 becomes "07", 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plusHour:
                setPlusHours();
                break;
            case R.id.minusHour:
                setMinusHours();
                break;
            case R.id.plusMin:
                setPlusMin();
                break;
            case R.id.minusMin:
                setMinusMin();
                break;
            default:
                break;
        }

    }

    /**
     * Hours wrap within 0 to 23, so 23 plus one gives 0.
     */
    public void setPlusHours() {
        if (hour == 23)
            hour = 0;
        else
            hour++;
        hoursTtv.setText(pad(hour));
    }

    public void setMinusHours() {
        if (hour == 0)
            hour = 23;
        else
            hour--;
        hoursTtv.setText(pad(hour));
    }

    /**
     * Minutes wrap within 0 to 59 on their own, without carrying into the hour.
     */
    public void setPlusMin() {
        if (minute == 59)
            minute = 0;
        else
            minute++;
        minTtv.setText(pad(minute));
    }

    public void setMinusMin() {
        if (minute == 0)
            minute = 59;
        else
            minute--;
        minTtv.setText(pad(minute));
    }


    /**
     * Shifts the current time by the difference between the chosen time and the opening time. For
     * example, if the dialog opened at 14:30 and 09:15 was chosen, it adds -5 hours and -15
     * minutes. Because 09:15 is earlier than 14:30, it then adds one day, giving tomorrow at
     * 09:15:00.
     */
    public String getResumeTime(int hrs,int min) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
        Calendar c = (Calendar) Calendar.getInstance().clone();
        c.add(Calendar.HOUR_OF_DAY, hrs - currHour);
        c.add(Calendar.MINUTE, min - curMin);

        // chosen time already passed today, resume tomorrow
        if (currHour > hrs || (currHour == hrs && curMin > min)) {
            // Adding to DAY_OF_WEEK moves the date forward one day, rolling over months and years
            // as needed.
            c.add(Calendar.DAY_OF_WEEK, 1);
        }
        // The seconds are zeroed because the format prints them, so the result is on an exact
        // minute.
        c.set(Calendar.SECOND, 0);
        return sdf.format(c.getTime());
    }
}
