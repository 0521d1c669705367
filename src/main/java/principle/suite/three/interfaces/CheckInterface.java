/*
 * A check draws itself into the given layout in execute, hands back its answers through getAnswer,
 * reports through validate whether it can be left, and can be locked or minimized.
 */
package principle.suite.three.interfaces;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.task_handling.Input;

/**
 * One check of a task, as CheckFactory makes it and TaskManager runs it.
 */
public interface CheckInterface {
    void execute(Input input, LinearLayout layout);

    View getView();

    void setLock(Input input);

    ArrayList<Answer> getAnswer();

    boolean validate();

    void minimize();
}
