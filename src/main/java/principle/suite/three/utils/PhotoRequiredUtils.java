/*
 * The images are changed in place: each TimeAndValue's value is overwritten, so the caller's list
 * carries the encoded images afterwards.
 */
package principle.suite.three.utils;

import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import principle.suite.three.input.parsing.task_template.TimeAndValue;

public class PhotoRequiredUtils {

    /**
     * Puts each photo or signature, read from its file on the device, into its value as base64, the
     * form in which answers upload their images. Images whose file is gone keep their value.
     */
    public static void converterImageToBase64(ArrayList<TimeAndValue> images) {
        if (images == null) {
            return;
        }
        for (TimeAndValue image : images) {
            // A null path is skipped in the same way as a missing file.
            if (image.getPath() == null || !new File(image.getPath()).exists()) {
                continue;
            }
            try {
                // The whole file is read into memory, and Base64.DEFAULT wraps the output in
                // lines.
                image.setValue(Base64.encodeToString(Files.readAllBytes(new File(image.getPath()).toPath()), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
