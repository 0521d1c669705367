/*
 * Success gives the pallet's dmc and a flag.
 */
package principle.suite.three.interfaces;

/**
 * Result of the pallet ship call (APICalls.pallet.ShipPallet).
 */
public interface ShipPalletListener {
    void onSuccess(String dmc, boolean isSuccess);

    void onFail();

    void onNull();

    void onTimeOut();
}
