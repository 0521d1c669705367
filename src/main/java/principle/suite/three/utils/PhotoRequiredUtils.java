package principle.suite.three.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import principle.suite.three.input.parsing.task_template.TimeAndValue;

/**
 * Photos and signatures are kept as files while a task runs; before upload each image's value
 * becomes the file's content in base64.
 */
public class PhotoRequiredUtils {

    public static void converterImageToBase64(ArrayList<TimeAndValue> images) {
        if (images == null) {
            return;
        }
        for (TimeAndValue image : images) {
            if (image.getPath() == null) {
                continue;
            }
            File file = new File(image.getPath());
            if (file.exists()) {
                try {
                    image.setValue(Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
