/*
 * Success hands over the ZPL label code, its dmc, the margins, format, dimension and dpi, all as
 * strings.
 */
package principle.suite.three.interfaces;

/**
 * Result of the close-pallet label call (APICalls.pallet.ClosePalletPrint).
 */
public interface ClosePalletPrintListener {
    void onSuccess(boolean isSuccess, String zplCode, String dmc, String marginTop, String marginLeft, String format,
            String dimension, String dpi);

    void onFail(String type);

    void onNull();

    void onTimeOut();
}
