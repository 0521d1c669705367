/*
 * Success gives the dmc and a flag; fail gives only the call's type.
 */
package principle.suite.three.interfaces;

/**
 * Result of the parcels manifest call (APICalls.ManifestParcels); type names the call.
 */
public interface ManifestParcelsListener {
    void onSuccess(String dmc, String type, boolean isSuccess);

    void onFail(String type);
}
