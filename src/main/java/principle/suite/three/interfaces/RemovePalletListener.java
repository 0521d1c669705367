/*
 * Success gives a flag and the pallet's dmc.
 */
package principle.suite.three.interfaces;

/**
 * Result of the pallet removal call (APICalls.pallet.RemovePallet).
 */
public interface RemovePalletListener {
    void onSuccess(boolean isSuccess, String dmc);

    void onFail();

    void onNull();

    void onTimeOut();
}
