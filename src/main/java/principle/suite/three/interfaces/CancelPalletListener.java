/*
 * Success gives the dmc and a flag; fail gives only the call's type.
 */
package principle.suite.three.interfaces;

/**
 * Result of the pallet cancel call (APICalls.pallet.CancelPallet); type names the call.
 */
public interface CancelPalletListener {
    void onSuccess(String dmc, String type, boolean isSuccess);

    void onFail(String type);
}
