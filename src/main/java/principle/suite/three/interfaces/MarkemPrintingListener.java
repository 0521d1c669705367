/*
 * onFail takes a boxed Boolean, while onSuccess takes a primitive.
 */
package principle.suite.three.interfaces;

/**
 * Result of the Markem print call (APICalls.MarkemPrintingOrder).
 */
public interface MarkemPrintingListener {
    void onSuccess(boolean isSuccess);

    void onFail(Boolean isSuccess);

    void onNull();

    void onTimeOut();
}
