/*
 * Ends the task through a confirmation dialog instead of a view of its own: execute shows a dialog
 * that the back key or an outside tap can't dismiss, and its OK handler reports the abort to the
 * hosting context. No view is added to the layout, validation always passes and answers come back
 * from the input unchanged.
 */
package principle.suite.three.check;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.dialogs.CustomAlert;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.listners.CustomAlertListener;
import principle.suite.three.task_handling.Input;

/**
 * Abort check: shows a non-cancelable dialog and aborts the task on confirmation.
 */

public class Abort implements CheckInterface {
    private Context context;
    private Input input;

    public Abort(Context context) {
        this.context = context;
    }

    @Override
    public void execute(Input input, LinearLayout linearLayout) {
        this.input = input;
        // The host context is cast to OnAbort only when OK is pressed, so it must implement that
        // interface; the abort is reported with the system reason string and true.
        CustomAlert customAlert = new CustomAlert(context, new CustomAlertListener() {
            @Override
            public void onOk() {
                ((OnAbort) context).onAbort(context.getString(R.string.reason_abort_system), true);
            }
        }, context.getString(R.string.task_abort), context.getString(R.string.check_abort_msg), 0);
        customAlert.setCancelable(false);
        customAlert.show();
    }

    public interface OnAbort {
        void onAbort(String reason, boolean isOperatorAbort);
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void setLock(Input input) {

    }

    @Override
    public ArrayList<Answer> getAnswer() {
        return input.getAnswer();
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void minimize() {

    }
}
