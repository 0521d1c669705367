/*
 * Stand-in for a text recogniser (an OCR engine; none is served here). It reads no pixels: a try
 * or test puts the text in front of the camera with show(text), and recognise(picture) returns the
 * text shown when the picture was taken ("" when nothing is shown).
 */
package principle.suite.three.utils.newOCR;

public final class TextRecognizer {

    private static String shown = "";

    private TextRecognizer() {
    }

    public static void show(String text) {
        shown = text == null ? "" : text;
    }

    public static String recognise(byte[] picture) {
        return shown;
    }
}
