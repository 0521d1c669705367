/*
 * Success gives the dmc and a flag; fail gives only the call's type.
 */
package principle.suite.three.interfaces;

/**
 * Result of the consignment cancel call (APICalls.CancelConsignment); type names the call.
 */
public interface CancelConsignmentListener {
    void onSuccess(String dmc, String type, boolean isSuccess);

    void onFail(String type);
}
