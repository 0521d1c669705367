/*
 * Success hands over the ZPL label code, its dmc and both margins.
 */
package principle.suite.three.interfaces;

/**
 * Result of the close-tote label call (APICalls.CloseTotePrint).
 */
public interface CloseTotePrintListener {
    void onSuccess(boolean isSuccess, String zplCode, String dmc, String marginTop, String marginLeft);

    void onFail(String type);

    void onNull();
}
