/*
 * Decides whether a check's answer trips a workflow trigger, given one of the operator codes
 * defined below. The scalar overloads try to read both values as int, then long, then double, and
 * otherwise compare them as strings; they return the trigger outcome. The date/time variant
 * converts both values with DateUtils and Utils first and then runs the same comparisons. The loop
 * and list overloads work on Answer objects instead: they can clear each answer's NC level first,
 * stamp the trigger's workflow id on every matching answer, and return whether any answer matched.
 */
package principle.suite.three.task_handling;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import principle.suite.three.input.parsing.system_matrix.NameAndId;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.input.parsing.task_template.Trigger;
import principle.suite.three.output.parsing.upload.Product;
import principle.suite.three.utils.DateUtils;
import principle.suite.three.utils.Utils;

public class TriggerEvaluation {

    private String operator;
    private String triggerValue;
    private Check check;
    /**
     * Operator codes as they arrive in trigger data. A code that an overload does not handle, such
     * as UNKNOWN, makes that overload return false.
     */
    public static final String UNKNOWN = "0";
    public static final String EQUAL_TO = "1";
    public static final String GREATER_THAN = "2";
    public static final String LESS_THAN = "3";
    public static final String NOT_EQUAL_TO = "4";
    public static final String BETWEEN = "5";
    public static final String NOT_BETWEEN = "6";
    public static final String ALWAYS = "9";
    public static final String IN_LIST = "7";
    public static final String NOT_IN_LIST = "8";
    private NameAndId workFlow;
    private Logger logger = LoggerFactory.getLogger(TriggerEvaluation.class);


    /**
     * This method can be used when check value is single type and not LOOP or List
     *
     * @param checkValue   to match with trigger value
     * @param operator     to compare with trigger value
     * @param triggerValue to match with check value
     * @return true for failed match
     */
    public boolean evaluate(String checkValue, String operator, String triggerValue) {
        // Starts as true, so ALWAYS, which only breaks, returns true. Unrecognised codes reach
        // default and return false. A null operator makes the String switch throw
        // NullPointerException.
        boolean trigger = true;
        switch (operator) {
            case EQUAL_TO:
                trigger = equalTo(checkValue, triggerValue);
                break;
            case GREATER_THAN:
                trigger = greaterThan(checkValue, triggerValue);
                break;
            case LESS_THAN:
                trigger = lessThan(checkValue, triggerValue);
                break;
            case NOT_EQUAL_TO:
                trigger = notEqualTo(checkValue, triggerValue);
                break;
            case BETWEEN:
                // For range operators the check value holds both bounds as "from,to". A value with
                // no comma throws ArrayIndexOutOfBoundsException here, and non-numeric bounds
                // throw NumberFormatException inside between.
                String[] values = checkValue.split(",");
                trigger = between(values[0], values[1], triggerValue);
                break;
            case NOT_BETWEEN:
                String[] values2 = checkValue.split(",");
                trigger = notBetween(values2[0], values2[1], triggerValue);
                break;
            case ALWAYS:
                break;
            default:
                trigger = false;
        }

        return trigger;
    }

    /**
     * Reformats the check value with Utils.formatProductDate for this product, then passes ALWAYS
     * as the check type. Because that code is not "25", evaluateDateTIme takes its date path, not
     * its time path.
     */
    public boolean evaluateProductDate(String checkValue, String operator, String triggerValue, Product product) {
        boolean trigger = true;
        checkValue = Utils.formatProductDate(checkValue, product);
        trigger = evaluateDateTIme(checkValue, operator, triggerValue, ALWAYS);
        return trigger;
    }

    /**
     * This method can be used when check value is single type and not LOOP or List
     *
     * @param checkValue   to match with trigger value
     * @param operator     to compare with trigger value
     * @param triggerValue to match with check value
     * @return true for failed match
     */
    public boolean evaluateDateTIme(String checkValue, String operator, String triggerValue, String checkType) {
        // Both sides are converted before the switch. The operators then compare the converted
        // strings: numerically when both parse as numbers, otherwise as exact text.
        boolean trigger = true;

        // check type "25" is compared as time, everything else as date
        if (checkType.equals("25")) {
            triggerValue = DateUtils.parseTime(triggerValue);
            checkValue = Utils.formatTimeValue(checkValue);
        } else {
            // If either date conversion throws, the stack trace is printed and the switch runs
            // with whatever was assigned before the failure. That is the raw trigger value if
            // parseCheckDate failed, or the converted trigger value with the raw check value if
            // only formatDateValue failed.
            try {
                triggerValue = DateUtils.parseCheckDate(triggerValue);
                checkValue = Utils.formatDateValue(checkValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        switch (operator) {
            case EQUAL_TO:
                trigger = equalTo(checkValue, triggerValue);
                break;
            case GREATER_THAN:
                trigger = greaterThan(checkValue, triggerValue);
                break;
            case LESS_THAN:
                trigger = lessThan(checkValue, triggerValue);
                break;
            case NOT_EQUAL_TO:
                trigger = notEqualTo(checkValue, triggerValue);
                break;
            case BETWEEN:
                String[] values = checkValue.split(",");
                trigger = between(values[0], values[1], triggerValue);
                break;
            case NOT_BETWEEN:
                String[] values2 = checkValue.split(",");
                trigger = notBetween(values2[0], values2[1], triggerValue);
                break;
            case ALWAYS:
                break;
            default:
                trigger = false;
        }

        return trigger;
    }

    /**
     * This method is use for LOOPPED value for match with match with trigger value
     *
     * @param answersList List of answer for single check from Loop
     * @return match true if find any loop child matched
     */
    public boolean evaluate(Trigger trigger, ArrayList<Answer> answersList, boolean clearNCOnTrigger) {
        boolean match;

        // Looped answers support only ALWAYS, NOT_EQUAL_TO and EQUAL_TO. Any other code returns
        // false without touching NC levels, even when clearNCOnTrigger is true.
        switch (trigger.getOperator()) {
            case TriggerEvaluation.ALWAYS:
                // When requested, every answer's NC level is reset before all answers are stamped
                // with the trigger's workflow id. An empty list still returns true.
                if (clearNCOnTrigger) {
                    for (Answer answer : answersList) {
                        answer.resetNcLevel();
                    }
                }
                for (Answer answer : answersList) {
                    answer.setNcLevel(trigger.getWorkflow().getId());
                }

                match = true;
                break;

            case TriggerEvaluation.NOT_EQUAL_TO:
                match = notEqualTo(trigger, answersList, clearNCOnTrigger);
                break;

            case TriggerEvaluation.EQUAL_TO:
                match = equalTo(trigger, answersList, clearNCOnTrigger);
                break;

            default:
                match = false;
                break;
        }

        return match;
    }

    /**
     * This method is use for check value of check type LIST to match with trigger value
     *
     * @param checkValueList list of answer will be more than one if user select multiple selection in check
     * @return match, this will be true if any value match with trigger value.
     */
    public boolean evaluate(List<String> checkValueList, Trigger trigger, ArrayList<Answer> answersList, boolean clearNCOnTrigger) {

        boolean match;

        // Only IN_LIST and NOT_IN_LIST are handled here; isOperatorListType reports exactly these
        // two codes.
        switch (trigger.getOperator()) {
            case TriggerEvaluation.IN_LIST:
                match = inList(checkValueList, trigger.getWorkflow().getId(), answersList, clearNCOnTrigger);
                break;

            case TriggerEvaluation.NOT_IN_LIST:
                match = notInList(checkValueList, trigger.getWorkflow().getId(), answersList, clearNCOnTrigger);
                break;

            default:
                match = false;
                break;
        }

        return match;
    }


    /**
     * Tries the narrowest numeric type that both sides accept. For example, "5" and "5.0" fail the
     * int and long probes but both parse as double, so 5.0 equals 5.0. Text such as "abc" falls
     * through to exact, case-sensitive string equality.
     */
    private boolean equalTo(String checkValue, String triggerValue) {

        if (isInteger(checkValue) && isInteger(triggerValue)) {
            return stringToInteger(checkValue).equals(stringToInteger(triggerValue));
        } else if (isLong(checkValue) && isLong(triggerValue)) {
            return stringToLong(checkValue).equals(stringToLong(triggerValue));
        } else if (isDouble(checkValue) && isDouble(triggerValue)) {
            return stringToDouble(checkValue).equals(stringToDouble(triggerValue));
        } else {
            return simpleMatchString(checkValue, triggerValue);
        }
    }


    /**
     * Compares plain strings with no numeric parsing, so "5" and "5.0" do not match here. An
     * answer tagged "Other" is compared by its tag, the literal "Other", instead of by its answer
     * value. Every matching answer is stamped, not just the first.
     */
    private boolean equalTo(Trigger trigger, ArrayList<Answer> answersList, boolean clearNCOnTrigger) {
        boolean match = false;
        // Replace the * character
        String mTriggerValue = Utils.replaceAsterik(trigger.getTriggerValue());
        // With clearNCOnTrigger, all answers are reset before matching, so answers that do not
        // match stay reset.
        if (clearNCOnTrigger) {
            for (Answer answer : answersList) {
                answer.resetNcLevel();
            }
        }

        for (Answer answer : answersList) {
            String checkValue = answer.getTag().equals("Other") ? answer.getTag() : answer.getAnswerValue();
            if (checkValue.equals(mTriggerValue)) {
                match = true;
                answer.setNcLevel(trigger.getWorkflow().getId());
            }
        }


        return match;
    }

    /**
     * Mirror of the looped equalTo: every answer whose value (or "Other" tag) differs from the
     * trigger value is stamped. In a mixed list, the result is true and only the differing answers
     * carry the workflow id. An empty list returns false.
     */
    private boolean notEqualTo(Trigger trigger, ArrayList<Answer> answersList, boolean clearNCOnTrigger) {

        boolean match = false;
        String triggerValue = Utils.replaceAsterik(trigger.getTriggerValue());

        if (clearNCOnTrigger) {
            for (Answer answer : answersList) {
                answer.resetNcLevel();
            }
        }

        for (Answer answer : answersList) {

            String checkValue = answer.getTag().equals("Other") ? answer.getTag() : answer.getAnswerValue();

            if (!checkValue.equals(triggerValue)) {
                match = true;
                answer.setNcLevel(trigger.getWorkflow().getId());
            }
        }


        return match;
    }

    /**
     * Exact negation of equalTo, using the same int, long, double, then string order.
     */
    private boolean notEqualTo(String checkValue, String triggerValue) {

        if (isInteger(checkValue) && isInteger(triggerValue)) {
            return !stringToInteger(checkValue).equals(stringToInteger(triggerValue));
        } else if (isLong(checkValue) && isLong(triggerValue)) {
            return !stringToLong(checkValue).equals(stringToLong(triggerValue));
        } else if (isDouble(checkValue) && isDouble(triggerValue)) {
            return !stringToDouble(checkValue).equals(stringToDouble(triggerValue));
        } else {
            return !simpleMatchString(checkValue, triggerValue);
        }
    }

    /**
     * Returns true when the check value is below the trigger value, which is the "true for failed
     * match" case. For example, check "3" with trigger "5" gives !(3 >= 5) = true, while equal
     * values give false. Non-numeric input on either side gives false.
     */
    private boolean greaterThan(String checkValue, String triggerValue) {
        boolean trigger = false;

        if (isInteger(checkValue) && isInteger(triggerValue)) {
            trigger = !(stringToInteger(checkValue) >= stringToInteger(triggerValue));
        } else if (isLong(checkValue) && isLong(triggerValue)) {
            trigger = !(stringToLong(checkValue) >= stringToLong(triggerValue));
        } else if (isDouble(checkValue) && isDouble(triggerValue)) {
            trigger = stringToDouble(checkValue) < stringToDouble(triggerValue);
        }

        return trigger;
    }

    /**
     * Returns true when the check value exceeds the trigger value. For example, check "8" with
     * trigger "5" gives !(8 <= 5) = true. Equal or non-numeric values give false.
     */
    private boolean lessThan(String checkValue, String triggerValue) {
        boolean trigger = false;

        if (isInteger(checkValue) && isInteger(triggerValue)) {
            trigger = !(stringToInteger(checkValue) <= stringToInteger(triggerValue));
        } else if (isLong(checkValue) && isLong(triggerValue)) {
            trigger = !(stringToLong(checkValue) <= stringToLong(triggerValue));
        } else if (isDouble(checkValue) && isDouble(triggerValue)) {
            trigger = stringToDouble(checkValue) > stringToDouble(triggerValue);
        }

        return trigger;
    }

    /**
     * Tests whether triggerValue lies inside the closed range given by the two bounds, swapping
     * the bounds when they arrive reversed. For example, bounds "10" and "2" become 2..10, so
     * trigger "5" returns true, and "2" counts as inside because the endpoints are included.
     */
    private boolean between(String fromRange, String toRange, String triggerValue) {

        double from = stringToDouble(fromRange);
        double to = stringToDouble(toRange);
        double temp = from;

        // Equal bounds also take this branch; swapping them leaves the same single-point range.
        if (!(to > from)) {
            from = to;
            to = temp;
        }
        return (from <= stringToDouble(triggerValue)) && (to >= stringToDouble(triggerValue));
    }

    /**
     * Negation of between, with the same bound swapping. For example, bounds 2 and 10 with trigger
     * "11" return true, and with trigger "10" return false.
     */
    private boolean notBetween(String fromRange, String toRange, String triggerValue) {

        double from = stringToDouble(fromRange);
        double to = stringToDouble(toRange);
        double temp = from;

        if (!(to > from)) {
            from = to;
            to = temp;
        }
        return !((from <= stringToDouble(triggerValue)) && (to >= stringToDouble(triggerValue)));
    }

    /**
     * Stamps each answer whose value is among the selected check values; for answers with check
     * type id "58", the tag is looked up instead. List.contains uses equals, so matching is exact
     * and case-sensitive, while the type id test ignores case. Returns true if at least one answer
     * was stamped.
     */
    private boolean inList(List<String> checkValueList, String workFlowId, ArrayList<Answer> answersList, boolean  clearNCOnTrigger) {

        boolean match = false;
        if (clearNCOnTrigger) {
            for (Answer answer : answersList) {
                answer.resetNcLevel();
            }
        }
        for (Answer answer : answersList) {

            if (!answer.getCheckTypeId().equalsIgnoreCase("58")) {
                if (checkValueList.contains(answer.getAnswerValue())) {
                    match = true;
                    answer.setNcLevel(workFlowId);
                }

            } else {
                // in loop get tag
                if (checkValueList.contains(answer.getTag())) {
                    match = true;
                    answer.setNcLevel(workFlowId);
                }

            }

        }

        return match;
    }

    /**
     * Opposite membership test: each answer whose value (or tag, for type "58") is absent from the
     * selection is stamped. An empty selection therefore stamps every answer.
     */
    private boolean notInList(List<String> checkValueList, String workFlowId, List<Answer> answersList, boolean clearNCOnTrigger) {

        boolean match = false;

        if (clearNCOnTrigger) {
            for (Answer answer : answersList) {
                answer.resetNcLevel();
            }
        }
        for (Answer answer : answersList) {

            if (!answer.getCheckTypeId().equalsIgnoreCase("58")) {
                if (!checkValueList.contains(answer.getAnswerValue())) {
                    match = true;
                    answer.setNcLevel(workFlowId);
                }
            } else {
                if (!checkValueList.contains(answer.getTag())) {
                    match = true;
                    answer.setNcLevel(workFlowId);
                }
            }

        }


        return match;
    }

    /**
     * Parse probes that pick the comparison type. For example, "3000000000" fails the int probe
     * but passes the long probe, and "1e3" passes only the double probe. value must be non-null,
     * because toString is called on it.
     */
    private boolean isInteger(Object value) {

        try {
            Integer.parseInt(value.toString());
            return true;
        } catch (NumberFormatException E) {
            return false;
        }
    }

    private boolean isLong(Object value) {

        try {
            Long.parseLong(value.toString());
            return true;
        } catch (NumberFormatException E) {
            return false;
        }
    }

    private boolean isDouble(Object value) {

        try {
            Double.parseDouble(value.toString());
            return true;
        } catch (NumberFormatException E) {
            return false;
        }
    }

    /**
     * Cuts everything from the first dot onward before parsing, so "12.7" becomes 12 rather than
     * being rounded. Any other text that cannot be parsed still throws NumberFormatException.
     */
    private Integer stringToInteger(String value) {

        String mValue = value;
        Integer mInt;

        if (value.contains(".")) {
            mValue = value.substring(0, value.indexOf("."));
            logger.debug("Attribute value is Integer so Pattern value after truncate:" + mValue);
            mInt = Integer.parseInt(mValue);
        } else {
            mInt = Integer.parseInt(value);
        }
        return mInt;
    }

    /**
     * Same truncation as stringToInteger, for values too large for int.
     */
    private Long stringToLong(String value) {

        String mValue = value;
        Long mLong;

        if (value.contains(".")) {
            mValue = value.substring(0, value.indexOf("."));
            logger.debug("Attribute value is Long so Pattern value after truncate:" + mValue);
            mLong = Long.parseLong(mValue);
        } else {
            mLong = Long.parseLong(value);
        }
        return mLong;
    }

    /**
     * Unlike the integer converters, this keeps the fraction. Double.parseDouble throws
     * NumberFormatException on non-numeric text.
     */
    private Double stringToDouble(String value) {

        return Double.parseDouble(value);
    }

    private boolean simpleMatchString(String checkValue, String triggerValue) {

        return checkValue.equals(triggerValue);
    }

    /**
     * Returns true if operator is List type
     */
    public boolean isOperatorListType(String operator) {

        // A null operator throws NullPointerException here.
        return operator.equals(IN_LIST) || operator.equals(NOT_IN_LIST);
    }

}
