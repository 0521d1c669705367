/*
 * Looks up the declared field path of TimeAndValue, reads its Text annotation and marks the field
 * accessible; any failure, such as a missing field, is printed and swallowed.
 */
package principle.suite.three.utils;

import java.lang.reflect.Field;

import org.simpleframework.xml.Text;

import principle.suite.three.input.parsing.task_template.TimeAndValue;

public class AnnotationsUtils {

    public static void removeAnnotation() {

        try {
            Field field = TimeAndValue.class.getDeclaredField("path");

            // Gets the annotation from the field
            final Object annotation = field.getAnnotation(Text.class);

            field.setAccessible(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
