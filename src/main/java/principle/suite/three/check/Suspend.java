/*
 * Suspends the current task for a set time. It parses hours and minutes from the input's metadata,
 * works out the resume date, builds a readable duration and asks the hosting context to suspend.
 * This happens only while the count of suspended task sessions is below the device's limit;
 * otherwise a dialog is shown. The check has no view of its own and always validates.
 */
package principle.suite.three.check;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.task_handling.Input;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.DateUtils;

public class Suspend implements CheckInterface {


	private Context context;
	private Input input;
	private String resumeDate;

	public Suspend(Context context) {
		this.context = context;
	}

	@Override
	public void execute(Input input, LinearLayout checkLayout) {
		this.input = input;

		// Element 0 holds hours and element 1 minutes; a -1 or 0 part is left out of the text.
		int hourMinute[] = DateUtils.parseTimeString(input.getMetaData());

		resumeDate = DateUtils.parseSuspendTime(hourMinute[0], hourMinute[1]);

		String time = "";

		// For {1, 30} the text is 1 followed by the hour_and string, then 30 followed by the
		// minutes string. For {0, 45} only the minutes part appears.
		if (!(hourMinute[0] == -1) && hourMinute[0] != 0) {
			time = time + hourMinute[0] + ((hourMinute[0]==1) ? context.getString(R.string.hour_and) :context.getString(R.string.hours_and));
		}

		if (!(hourMinute[1] == -1) && hourMinute[1] != 0) {
			time =  time + hourMinute[1] + ((hourMinute[1]==1) ?context.getString(R.string.minute) : context.getString(R.string.minutes));
		}

		if(AppUtil.suspendedItems.getTaskSessions().size() >= AppUtil.systemMatrix.getDeviceSettings().getSuspendTaskLimit()) {
			AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog("", context.getString(R.string.suspended_task_prompt), context, 0);

		} else {
			((OnSuspend)context).onSuspend(resumeDate, context.getString(R.string.alarm), context.getString(R.string.check_suspend_msg, time));

		}

	}

	@Override
	public ArrayList<Answer> getAnswer() {
		return input.getAnswer();

	}

	@Override
	public View getView() {
		// Returns null, so this check adds nothing to the layout.
		return null;
	}

	@Override
	public void minimize() {

	}

	@Override
	public void setLock(Input input) {

	}

	@Override
	public boolean validate() {
		return true;
	}


	public interface OnSuspend{
		public void onSuspend(String resumeDate, String alarmTitle, String alarmMessage);
	}
}
