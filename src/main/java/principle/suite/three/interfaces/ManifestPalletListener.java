/*
 * Success gives the dmc and a flag; fail gives only the call's type.
 */
package principle.suite.three.interfaces;

/**
 * Result of the pallet manifest call (APICalls.pallet.ManifestPallet); type names the call.
 */
public interface ManifestPalletListener {
    void onSuccess(String dmc, String type, boolean isSuccess);

    void onFail(String type);
}
