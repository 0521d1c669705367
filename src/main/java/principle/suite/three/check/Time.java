/*
 * Shows a 24-hour time as separate hour and minute fields changed with plus and minus buttons.
 * execute picks the Input's first stored Answer or a new one, sets the lock and inflates the view.
 * initViews shows a stored "HH:mm" value as is; when the answer is empty it loads the device's
 * current time and writes it into the answer. Each tap wraps the hour within 0–23 or the minute
 * within 0–59, rewrites the answer as zero-padded "HH:mm" and refreshes the matching label.
 */
package principle.suite.three.check;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Utils;

public class Time implements CheckInterface, View.OnClickListener {

	private CommonViewHandler viewHandler;
	private Context context;
	private Activity activity;
	private ArrayList<Answer> answers;
	private boolean isLock;
	private Input input;
	private Answer answer;
	private Button plusHour, minusHour, plusMin, minusMin;
	/**
	 * Pads to two digits, so 7 becomes "07".
	 */
	private DecimalFormat df = new DecimalFormat("00");
	/**
	 * hour and minute hold the selection that the buttons change and setAnswer formats.
	 */
	private int hour = 0, minute = 0, currHour = 0, curMin = 0 ;
	private TextView minTtv, hoursTtv;

	public Time(Context context) {
		this.context = context;
		answers = new ArrayList<>();
		viewHandler = new CommonViewHandler();

	}

	@Override
	public void minimize() {

	}

	@Override
	public View getView() {
		activity = ((Activity) context);
		View toReturn = LayoutInflater.from(context).inflate(
				R.layout.time_layout, null);
		Utils.hideKeyboard(activity, toReturn);
		viewHandler.onGetView(toReturn);
		plusHour = (Button) toReturn.findViewById(R.id.plusHour);
		minusHour = (Button) toReturn.findViewById(R.id.minusHour);
		plusMin = (Button) toReturn.findViewById(R.id.plusMin);
		minusMin = (Button) toReturn.findViewById(R.id.minusMin);

		minTtv = (TextView) toReturn.findViewById(R.id.minTtv);
		hoursTtv = (TextView) toReturn.findViewById(R.id.hoursTtv);

		plusHour.setOnClickListener(this);
		minusHour.setOnClickListener(this);
		plusMin.setOnClickListener(this);
		minusMin.setOnClickListener(this);

		initViews(input);
		return toReturn;
	}

	@Override
	public void setLock(Input input) {

		// A fixed check locks only once it holds a value, and a performed signature always locks;
		// isLock is never reset here.
		if (input.isFixed() && !answer.getAnswerValue().equals("")) {
			this.isLock = true;
		} else if (input.isSignaturePerformed()) {
			this.isLock = true;
		}

	}

	public void initViews(Input input) {

		try {
			viewHandler.iniViews(input, isLock);

			// A stored value is only displayed, while an empty one gets the current time saved at
			// once, so an untouched check still carries a value.
			if (!answer.getAnswerValue().equals("")) {
				setTimeOnView(false, answer.getAnswerValue());
			} else {
				setCurrentTime();
			}
			// Labels are disabled together with the buttons.
			if (isLock) {
				plusHour.setEnabled(false);
				minusHour.setEnabled(false);
				plusMin.setEnabled(false);
				minusMin.setEnabled(false);
				minTtv.setEnabled(false);
				hoursTtv.setEnabled(false);
			} else {
				plusHour.setEnabled(true);
				minusHour.setEnabled(true);
				plusMin.setEnabled(true);
				minusMin.setEnabled(true);
				minTtv.setEnabled(true);
				hoursTtv.setEnabled(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setCurrentTime() {
		java.util.Date noteTS = new java.util.Date();
		// "HH" gives 24-hour hours to match the 0–23 range of the buttons, and Locale.US keeps
		// ASCII digits.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm",
				Locale.US);
		String ts = timeFormatter.format(noteTS);
		setTimeOnView(true,ts);
	}
	private void setAnswer() {
		// For hour 9 and minute 5 the answer becomes "09:05".
		answer.setAnswerValue(df.format(hour) + ":" + df.format(minute));

	}

	public void setTimeOnView(boolean all, String tsTemp) {
		// Splits at the first colon: "14:30" gives hour 14 and minute 30, and "07" parses as 7. A
		// value without a colon makes substring throw, which initViews catches.
		String newHourStr = tsTemp.substring(0, tsTemp.indexOf(":"));
		minute = curMin = Integer.valueOf(tsTemp.substring(tsTemp.indexOf(":") + 1));
		hour = currHour = Integer.valueOf(newHourStr);
		hoursTtv.setText(df.format(hour));
		minTtv.setText(df.format(minute));
		// With all false, a stored answer is shown without being rewritten.
		if (all)
			setAnswer();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.minusHour:
			setMinusHours();
			break;
		case R.id.minusMin:
			setMinusMin();
			break;
		case R.id.plusHour:
			setPlusHours();
			break;
		case R.id.plusMin:
			setPlusMin();
			break;

		default:
			break;
		}

	}

	public void setPlusHours() {
		// 23 wraps to 0; the literal 00 is an octal zero, equal to 0.
		if (hour == 23)
			this.hour = 00;
		else
			this.hour = hour + 1;

		setAnswer();
		hoursTtv.setText(df.format(hour));

	}

	public void setMinusHours() {
		// 0 wraps to 23.
		if (hour == 0)
			this.hour = 23;
		else
			this.hour = hour - 1;
		setAnswer();
		hoursTtv.setText(df.format(hour));
	}

	public void setPlusMin() {
		// 59 wraps to 0 without carrying into the hour.
		if (minute == 59)
			this.minute = 00;
		else
			this.minute = minute + 1;

		setAnswer();
		minTtv.setText(df.format(minute));
	}

	public void setMinusMin() {
		if (minute == 0)
			this.minute = 59;
		else
			this.minute = minute - 1;

		setAnswer();
		minTtv.setText(df.format(minute));

	}

	@Override
	public boolean validate() {
		// There is no mandatory or range check, so this always returns true after storing the
		// answer.
		boolean toReturn = true;

		answers.add(answer);

		input.setAnswer(answers);
		return toReturn;
	}

	@Override
	public void execute(Input input, LinearLayout layout) {
		this.input = input;
		if (input.getAnswer() != null && input.getAnswer().size() > 0)
			answer = input.getAnswer().get(0);
		else
			answer = new Answer();
		viewHandler.setAnswer(answer);
		// setLock reads the answer value, so it runs after answer is assigned.
		setLock(input);
		layout.addView(getView());
	}

	@Override
	public ArrayList<Answer> getAnswer() {
		// Stamps the first stored answer with the current date, "1", the note and the ids; the
		// input must already hold an answer.
		input.getAnswer().get(0).setAnswer(AppUtil.getCurrentDate(), "1",
				answer.getNote(), input.getCheckId(), input.getBuildNo(),
				input.getCheckTypeId());
		return input.getAnswer();
	}

}
