/*
 * The recognised text arrives as a single string.
 */
package principle.suite.three.interfaces;

/**
 * Receives the text that the OCR camera read.
 */
public interface GetOCRResult {
    void getResult(String ocrResult);
}
