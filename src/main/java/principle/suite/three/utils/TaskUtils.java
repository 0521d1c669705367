/*
 * Turns a tree of checks, in which each check can hold triggers that lead to further checks, into
 * a flat list of display rows, and also searches and marks that tree. Each public tree method
 * walks the top-level list in order and hands each check's triggers to a private recursive helper,
 * so checks are met depth-first, a parent before its children. The lock and current-check methods
 * change flags on the checks they reach in place. The schedule and department methods read the
 * shared user and system matrices and the active user held in AppUtil.
 */
package principle.suite.three.utils;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.input.parsing.ActiveSchedules;
import principle.suite.three.input.parsing.system_matrix.Schedule;
import principle.suite.three.input.parsing.system_matrix.ScheduleList;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.input.parsing.task_template.Trigger;
import principle.suite.three.input.parsing.user_matrix.Department;
import principle.suite.three.input.parsing.user_matrix.User;
import principle.suite.three.models.TaskSummary;
import principle.suite.three.output.parsing.suspend.TaskSession;

public class TaskUtils {

    /**
     * Builds one row for every top-level check, each followed at once by rows for its trigger
     * checks, so a parent's children sit between it and the next top-level check. Top-level rows
     * get the "Q." prefix, the true flag, a completion state and their index in the input list;
     * trigger rows get none of these.
     */
    public static List<TaskSummary> prepareTaskSummary(
            ArrayList<Check> checks) {
        List<TaskSummary> taskSummaryList = new ArrayList<>();

        int checksTotal = checks.size();
        Check prevCh = null;

        for (int k = 0; k < checksTotal; k++) {

            Check ch = checks.get(k);

            if (prevCh != null) {
                prevCh.getCheckId().equals(ch.getCheckId());
            }

            // For a check at level 2 named "Temp" this gives "Q.2 Temp".
            String qText = "Q." + ch.getCheckLevel() + " " + ch
                    .getCheckName();
            TaskSummary taskSummary = new TaskSummary(ch.getCheckType().getId(),
                    qText, true, ch.isFixed());

            Answer answer;
            // A check with no answers keeps no check reference and no answer text, but it still
            // gets a row and its triggers are still walked.
            if (ch.getAnswer().size() > 0) {
                answer = ch.getAnswer().get(0);
                taskSummary.setCheck(ch);
                // Types 63 and 64 list every answer as "token(value)", one per line
                if (ch.getCheckType().getId().equalsIgnoreCase("63") ||
                        ch.getCheckType().getId().equalsIgnoreCase("64")) {
                    String answStr = "";
                    // Only exactly five or six answers are joined. With tokens A to E and values 1
                    // to 5 the text is "A(1)\nB(2)\nC(3)\nD(4)\nE(5)". Any other count leaves the
                    // empty string, and that is what gets stored.
                    if (ch.getAnswer().size() == 5) {
                        answStr = ch.getAnswer().get(0).getToken() + "(" + ch
                                .getAnswer()
                                .get(0)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer().get(
                                1)
                                .getToken() + "(" + ch.getAnswer()
                                .get(1)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        2)
                                .getToken() + "(" + ch.getAnswer()
                                .get(2)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        3)
                                .getToken() + "(" + ch.getAnswer()
                                .get(3)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        4)
                                .getToken() + "(" + ch.getAnswer()
                                .get(4)
                                .getAnswerValue() +
                                ")";
                    }
                    if (ch.getAnswer().size() == 6) {
                        answStr = ch.getAnswer().get(0).getToken() + "(" + ch
                                .getAnswer()
                                .get(0)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer().get(
                                1)
                                .getToken() + "(" + ch.getAnswer()
                                .get(1)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        2)
                                .getToken() + "(" + ch.getAnswer()
                                .get(2)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        3)
                                .getToken() + "(" + ch.getAnswer()
                                .get(3)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        4)
                                .getToken() + "(" + ch.getAnswer()
                                .get(4)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        5)
                                .getToken() + "(" + ch.getAnswer()
                                .get(5)
                                .getAnswerValue() +
                                ")";
                    }
                    taskSummary.setAnswer(answStr);
                } else {
                    // Other types show only the value of the first answer.
                    if (answer != null) {
                        taskSummary.setAnswer(answer.getAnswerValue());
                    }
                }
            }

            taskSummary.setCheckComplete(ch.isComplete());
            // k is the position in the top-level list, so trigger rows added in between do not
            // shift the numbers given to later top-level rows.
            taskSummary.setCheckNumber(k);
            taskSummaryList.add(taskSummary);

            // A check with a null or empty trigger list ends its branch. When triggers exist, the
            // recursive helper decides which row closes each branch.
            if (ch.getTriggers() != null) {
                if (ch.getTriggers().size() > 0)
                    for (int i = 0; i < ch.getTriggers().size(); i++) {
                        addCheckTriggerAnswers(taskSummaryList, ch
                                .getTriggers().get(i));
                    }
                else
                    taskSummary.setIsEnd(true);
            } else {
                taskSummary.setIsEnd(true);
            }
            prevCh = ch;
        }
        return taskSummaryList;
    }

    /**
     * Adds a row for the trigger's check, then recurses into that check's own triggers. A trigger
     * whose check has no answers, or a null trigger, adds nothing and stops its branch there,
     * because its children are never visited. In that case the row added most recently, usually
     * the parent, is flagged as the end instead.
     */
    private static void addCheckTriggerAnswers(
            List<TaskSummary> taskSummaryList, Trigger trigger) {
        if (trigger != null && (trigger.getCheck().getAnswer() != null
                && trigger.getCheck().getAnswer().size() > 0)) {
            Check ch = trigger.getCheck();
            // Trigger rows use the bare check name and false for the flag that top-level rows set
            // to true.
            TaskSummary taskSummary = new TaskSummary(ch.getCheckType()
                    .getId(), ch.getCheckName(), false, ch.isFixed());
            Answer answer;
            if (ch.getAnswer().size() > 0) {
                answer = ch.getAnswer().get(0);
                taskSummary.setCheck(ch);

                if (ch.getCheckType().getId().equalsIgnoreCase("63") ||
                        ch.getCheckType().getId().equalsIgnoreCase("64")) {
                    String answStr = "";
                    if (ch.getAnswer().size() == 5) {
                        answStr = ch.getAnswer().get(0).getToken() + "(" + ch
                                .getAnswer()
                                .get(0)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer().get(
                                1)
                                .getToken() + "(" + ch.getAnswer()
                                .get(1)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        2)
                                .getToken() + "(" + ch.getAnswer()
                                .get(2)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        3)
                                .getToken() + "(" + ch.getAnswer()
                                .get(3)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        4)
                                .getToken() + "(" + ch.getAnswer()
                                .get(4)
                                .getAnswerValue() +
                                ")";
                    }
                    if (ch.getAnswer().size() == 6) {
                        answStr = ch.getAnswer().get(0).getToken() + "(" + ch
                                .getAnswer()
                                .get(0)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer().get(
                                1)
                                .getToken() + "(" + ch.getAnswer()
                                .get(1)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        2)
                                .getToken() + "(" + ch.getAnswer()
                                .get(2)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        3)
                                .getToken() + "(" + ch.getAnswer()
                                .get(3)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        4)
                                .getToken() + "(" + ch.getAnswer()
                                .get(4)
                                .getAnswerValue() + ")" + "\n" + ch.getAnswer()
                                .get(
                                        5)
                                .getToken() + "(" + ch.getAnswer()
                                .get(5)
                                .getAnswerValue() +
                                ")";
                    }
                    taskSummary.setAnswer(answStr);
                } else {
                    if (answer != null) {
                        taskSummary.setAnswer(answer.getAnswerValue());
                    }
                }

                // The row is added only inside this block, although every path that reaches it
                // already had answers.
                taskSummaryList.add(taskSummary);
            }

            // A leaf trigger check flags its own row as the end. Since the row was added to the
            // list above, that flag shows in the result.
            if (trigger.getCheck().getTriggers() != null) {
                if (trigger.getCheck().getTriggers().size() > 0)
                    for (int k = 0; k < trigger.getCheck().getTriggers()
                            .size(); k++) {
                        addCheckTriggerAnswers(taskSummaryList, trigger.getCheck()
                                .getTriggers().get(k));
                    }
                else {
                    taskSummary.setIsEnd(true);
                }
            } else {
                taskSummary.setIsEnd(true);
            }
        } else {

            // An empty list has no row to flag, so the method returns quietly.
            int arraySize = taskSummaryList.size() - 1;
            if (arraySize == -1)
                return;

            TaskSummary readySummary = taskSummaryList.get(arraySize);
            readySummary.setIsEnd(true);
        }
    }

    /**
     * Walks checks depth-first and marks every check met before the selected one as signed and
     * fixed, matching ids without regard to case. The selected check and every check after it are
     * left untouched, and so is any check of type 63 or 64 even when it comes first.
     */
    public static void setLockForCalculationChecks(
            ArrayList<Check> checks, Check selectedCheck) {

        Check ch;
        boolean isStop = false;

        int checksTotal = checks.size();
        for (int k = 0; k < checksTotal; k++) {
            if (!isStop) {
                ch = checks.get(k);
                // A top-level match ends the whole walk at once.
                if (ch.getCheckId().equalsIgnoreCase(selectedCheck.getCheckId
                        ()))
                    return;

                if (!ch.getCheckType().getId().equals("63") && !ch
                        .getCheckType
                                ().getId().equals("64")) {
                    ch.setIsSignaturePerformed(true);
                    ch.setIsFixed(true);
                }

                // The triggers are walked only after this check was marked, so a parent is always
                // locked before its children are searched.
                if (ch.getTriggers() != null) {
                    if (ch.getTriggers().size() > 0)
                        for (int i = 0; i < ch.getTriggers().size(); i++) {
                            // A match deep in the trigger tree comes back as true. The break stops
                            // this check's other triggers, and isStop turns every later iteration
                            // of the outer loop into a no-op.
                            isStop = addCheckTriggerAnswersForLock(ch
                                    .getTriggers().get(i), selectedCheck);
                            if (isStop)
                                break;
                        }
                }
            }
        }
    }

    /**
     * Returns true once the selected check is found in this trigger's subtree, so callers stop
     * there. Checks visited before the match get the same lock as in the caller, with types 63 and
     * 64 exempt. Unlike the summary helper, it descends even into checks that have no answers.
     */
    private static boolean addCheckTriggerAnswersForLock(Trigger trigger,
                                                         Check selectedCheck) {
        if (trigger != null) {
            Check ch = trigger.getCheck();
            if (ch.getCheckId().equalsIgnoreCase(selectedCheck.getCheckId()))
                return true;

            if (!ch.getCheckType().getId().equals("63") && !ch.getCheckType()
                    .getId().equals("64")) {
                ch.setIsSignaturePerformed(true);
                ch.setIsFixed(true);
            }

            if (trigger.getCheck().getTriggers() != null) {
                if (trigger.getCheck().getTriggers().size() > 0)
                    for (int k = 0; k < trigger.getCheck().getTriggers()
                            .size(); k++) {
                        if (addCheckTriggerAnswersForLock(trigger.getCheck()
                                .getTriggers().get(k), selectedCheck))
                            return true;
                    }
            }
        }
        return false;
    }

    /**
     * Marks the signature as performed on every check in depth-first order up to and including the
     * selected one. Unlike setLockForCalculationChecks, it sets no fixed flag and exempts no type.
     */
    public static void setLock(ArrayList<Check> checks, Check
            selectedCheck) {
        Check ch;
        boolean isStop = false;

        int checksTotal = checks.size();
        for (int k = 0; k < checksTotal; k++) {
            if (!isStop) {
                ch = checks.get(k);
                // The flag is set before the id test, so the selected check itself ends up marked
                // as well.
                ch.setIsSignaturePerformed(true);
                if (ch.getCheckId().equalsIgnoreCase(selectedCheck.getCheckId
                        ()))
                    return;

                if (ch.getTriggers() != null) {
                    if (ch.getTriggers().size() > 0)
                        for (int i = 0; i < ch.getTriggers().size(); i++) {
                            isStop = addCheckTriggerAnswers(ch
                                    .getTriggers().get(i), selectedCheck);
                            if (isStop)
                                break;
                        }
                }
            }
        }
    }

    /**
     * Recursive helper for setLock. It marks the trigger's check and then returns true when that
     * check is the selected one, which makes the caller stop. Otherwise it searches the children
     * in order.
     */
    private static boolean addCheckTriggerAnswers(Trigger trigger,
                                                  Check selectedCheck) {
        if (trigger != null) {
            Check ch = trigger.getCheck();
            ch.setIsSignaturePerformed(true);
            if (ch.getCheckId().equalsIgnoreCase(selectedCheck.getCheckId()))
                return true;

            if (trigger.getCheck().getTriggers() != null) {
                if (trigger.getCheck().getTriggers().size() > 0)
                    for (int k = 0; k < trigger.getCheck().getTriggers()
                            .size(); k++) {
                        if (addCheckTriggerAnswers(trigger.getCheck()
                                .getTriggers().get(k), selectedCheck))
                            return true;
                    }
            }
        }
        return false;
    }

    /**
     * Returns the index in the suspended task sessions of the first session whose task id and item
     * title both match, ignoring case, or -1 when none does.
     */
    public static int getTaskSessionPositionByTaskId(String task_id, String
            item_title) {
        int taskPosition = -1;
        TaskSession ts;
        for (int i = 0; i < AppUtil.suspendedItems.getTaskSessions().size();
             i++) {
            ts = AppUtil.suspendedItems.getTaskSessions().get(i);
            if (ts.getTaskId().equalsIgnoreCase(task_id)) {
                if (ts.getItemTitle().equalsIgnoreCase(item_title)) {
                    taskPosition = i;
                    break;
                }
            }
        }
        return taskPosition;
    }

    /**
     * Returns the last check in depth-first order whose type id is "7" and whose first answer is
     * not null, or null when there is none. A match found deeper or later in the order replaces an
     * earlier one, so nested and later checks win.
     */
    public static Check getCurrentCheck(ArrayList<Check> checks) {
        Check ch, returnCh = null;
        int checksTotal = checks.size();

        for (int k = 0; k < checksTotal; k++) {
            ch = checks.get(k);

            if (ch.getAnswer().size() > 0) {
                if (ch.getCheckType().getId().equals("7") && ch.getAnswer()
                        .get(0) != null) {
                    returnCh = ch;
                }
            }

            if (ch.getTriggers() != null) {
                if (ch.getTriggers().size() > 0)
                    for (int i = 0; i < ch.getTriggers().size(); i++) {
                        Check returnCheck = getCheckTrigger(ch
                                .getTriggers().get(i));
                        // A subtree with no match returns null and leaves the earlier result in
                        // place.
                        if (returnCheck != null)
                            returnCh = returnCheck;
                    }
            }
        }
        return returnCh;
    }

    /**
     * Returns the last type "7" check with an answer in this trigger's subtree. A trigger check
     * without answers is skipped along with all its descendants, just as in the summary walk.
     */
    private static Check getCheckTrigger(Trigger trigger) {
        Check returnCheck = null;

        if (trigger != null) {
            if ((trigger.getCheck().getAnswer() != null
                    && trigger.getCheck().getAnswer().size() > 0)) {
                Check ch = trigger.getCheck();
                if (ch.getAnswer().size() > 0) {
                    if (ch.getCheckType().getId().equals("7") && ch.getAnswer()
                            .get(0) != null) {
                        returnCheck = ch;
                    }
                }

                if (trigger.getCheck().getTriggers() != null) {
                    if (trigger.getCheck().getTriggers().size() > 0)
                        for (int k = 0; k < trigger.getCheck().getTriggers()
                                .size(); k++) {
                            Check curCheck = getCheckTrigger(trigger.getCheck()
                                    .getTriggers().get(k));
                            if (curCheck != null)
                                returnCheck = curCheck;
                        }
                }
            }
        }
        return returnCheck;
    }

    /**
     * Searches only the check at startIndex and its trigger tree, and sets the current flag on the
     * first check whose id matches chId, ignoring case. If startIndex is at or past the end of the
     * list nothing happens; a negative index makes ArrayList.get throw.
     */
    public static void setIsCurrentCheck(ArrayList<Check> checks, int
            startIndex, String chId) {
        if (checks.size() > startIndex) {

            Check ch = checks.get(startIndex);
            if (ch.getCheckId().equalsIgnoreCase(chId)) {
                    ch.setIsCurrent(true);
                Utils.print("current: true chId:" + chId);
                return;
            }

            // Triggers are tried in order, and the first one whose subtree holds the id wins, so
            // at most one check is flagged.
            if (ch.getTriggers() != null) {
                if (ch.getTriggers().size() > 0)
                    for (int i = 0; i < ch.getTriggers().size(); i++) {
                        Check ret = getCheckTrigger(ch
                                .getTriggers().get(i), chId);
                        if (ret != null){
                            ret.setIsCurrent(true);
                            break;
                        }
                    }
            }
        }
    }

    /**
     * Finds a check by id within this trigger's subtree, pre-order, and returns the first match.
     * Unlike the answer-based helper above, it also descends into checks that have no answers.
     */
    private static Check getCheckTrigger(Trigger trigger, String chId) {

        if (trigger != null) {
            if ((trigger.getCheck().getCheckId().equalsIgnoreCase(chId)))
                return trigger.getCheck();

            if (trigger.getCheck().getTriggers() != null) {
                if (trigger.getCheck().getTriggers().size() > 0)
                    for (int k = 0; k < trigger.getCheck().getTriggers()
                            .size(); k++) {
                        Check curCheck = getCheckTrigger(trigger.getCheck()
                                .getTriggers().get(k), chId);
                        if (curCheck != null)
                            return curCheck;
                    }
            }
        }
        return null;
    }

    /**
     * Refills the caller's list in place with the schedule lists that belong to the departments of
     * the user named Constants.USER_NAME. The list is cleared first, so if no user has that name
     * it stays empty.
     */
    public static void getUserSchedules(ArrayList<ScheduleList> acceptableList ){
        acceptableList.clear();

        ArrayList<Department> userDepartments = null;
        for (int i =0; i < AppUtil.userMatrix.getUsers().size(); i++) {
            // The name must match exactly, case included, and only the first user with that name
            // is used.
            if (AppUtil.userMatrix.getUsers().get(i).getName().equals (Constants.USER_NAME)) {
                userDepartments = new ArrayList<Department>(AppUtil.userMatrix.getUsers().get(i).getDepartments());
                break;
            }
        }

        int len = 0;
        if (null != userDepartments) {
            len = userDepartments.size();
        }
        // Results are grouped by the user's department order and then by the system matrix order.
        // A department id that appears twice adds its schedule lists twice.
        for (int i = 0; i < len; i++){
            for (int j = 0; j < AppUtil.systemMatrix.getScheduleLists().size(); j++) {
                if (AppUtil.systemMatrix.getScheduleLists().get(j).getDepartmentId().equals(userDepartments.get(i).getId())) {
                    acceptableList.add(AppUtil.systemMatrix.getScheduleLists().get(j));
                }
            }
        }
    }

    /**
     * Filters the given instances down to those in the departments of the user named
     * Constants.USER_NAME. The result is a new list and the input is left as it was. Grouping and
     * duplicates follow the same rules as getUserSchedules.
     */
    public static ArrayList<ActiveSchedules.Instance> getUserSchedulesByInstance(ArrayList<ActiveSchedules.Instance>instances ){
        ArrayList<ActiveSchedules.Instance> acceptableList = new ArrayList<ActiveSchedules.Instance>();

        ArrayList<Department> userDepartments = null;
        for (int i =0; i < AppUtil.userMatrix.getUsers().size(); i++) {
            if (AppUtil.userMatrix.getUsers().get(i).getName().equals (Constants.USER_NAME)) {
                userDepartments = new ArrayList<Department>(AppUtil.userMatrix.getUsers().get(i).getDepartments());
                break;
            }
        }

        int len = 0;
        if (null != userDepartments) {
            len = userDepartments.size();
        }

        for (int i = 0; i < len; i++){
            for (int j = 0; j < instances.size(); j++) {
                if (instances.get(j).getDepartmentId().equals(userDepartments.get(i).getId())) {
                    acceptableList.add(instances.get(j));
                }
            }
        }
        return acceptableList;
    }


    /**
     * Returns true when any schedule's id equals the id of any entry in schedulesList, comparing
     * case-sensitively. A null or empty schedules list, or an empty schedulesList, returns false
     * at once.
     */
    public static boolean isUserSchedule(ArrayList<Schedule>schedules, ArrayList<ScheduleList> schedulesList) {
        if (null == schedules || schedules.size() == 0 || schedulesList.size() == 0) {
            return false;
        }
        for (int i = 0; i < schedules.size(); i++) {
            String id = schedules.get(i).getId();
            for (int j = 0; j < schedulesList.size(); j++) {
                if (id.equals(schedulesList.get(j).getId())) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Checks the departments of AppUtil.activeUser, not of a user looked up by name as the
     * schedule methods do. A null id, a missing active user or a null department list all give
     * false.
     */
    public static boolean hasDepartment(String departmentId) {
        if (null == departmentId) {
            return false;
        }
        if (null != AppUtil.activeUser && null != AppUtil.activeUser.getDepartments()) {
            for (int i = 0; i < AppUtil.activeUser.getDepartments().size(); i++) {
                if (departmentId.equals(AppUtil.activeUser.getDepartments().get(i).getId())) {
                    return true;
                }
            }
        }

        return false;
    }

}
