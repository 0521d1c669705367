/*
 * Copies lists of task template items element by element, so the new list and, through each
 * element's clone, its items can change without touching the source. Every method maps a null list
 * to null and an empty list to a new empty list.
 */
package principle.suite.three.utils;

import java.util.ArrayList;

import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.input.parsing.task_template.CheckImage;
import principle.suite.three.input.parsing.task_template.TimeAndValue;
import principle.suite.three.input.parsing.task_template.Trigger;

public class ArraysUtils {

	/**
	 * Result has the same size and order as the input, holding clones rather than the original
	 * Check objects.
	 */
	public static ArrayList<Check> deepCopy(ArrayList<Check> list) {

		if (list == null) {
			return null;
		}

		ArrayList<Check> temp = new ArrayList<Check>();

		for (Check c : list) {

			temp.add(c.clone());

		}

		return temp;
	}

	public static ArrayList<String> deepCopyOfStrings(ArrayList<String> list) {

		if (list == null) {
			return null;
		}

		ArrayList<String> temp = new ArrayList<String>();

		for (String str : list) {

			// Strings are immutable, so the same instances are reused; a null element becomes the
			// four-letter text null through String.valueOf(Object).
			temp.add(String.valueOf(str));

		}

		return temp;
	}

	public static ArrayList<TimeAndValue> deepCopyOfTimeAndValue(
			ArrayList<TimeAndValue> list) {

		if (list == null) {
			return null;
		}

		ArrayList<TimeAndValue> temp = new ArrayList<TimeAndValue>();

		for (TimeAndValue value : list) {

			temp.add(value.clone());

		}

		return temp;
	}

	public static ArrayList<Answer> deepCopyOfAnswer(
			ArrayList<Answer> list) {

		if (list == null) {
			return null;
		}

		ArrayList<Answer> temp = new ArrayList<Answer>();

		for (Answer value : list) {

			temp.add(value.clone());

		}

		return temp;
	}

	public static ArrayList<CheckImage> deepCopyOfCheckImage(
			ArrayList<CheckImage> list) {

		if (list == null) {
			return null;
		}

		ArrayList<CheckImage> temp = new ArrayList<CheckImage>();

		for (CheckImage value : list) {

			temp.add(value.clone());

		}

		return temp;
	}

	public static ArrayList<Trigger> deepCopyOfTrigger(
			ArrayList<Trigger> list) {

		if (list == null) {
			return null;
		}

		ArrayList<Trigger> temp = new ArrayList<Trigger>();

		for (Trigger trigger : list) {

			temp.add(trigger.clone());

		}

		return temp;
	}

}
