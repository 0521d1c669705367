/*
 * The caller implements one method per outcome: success with a PalletAdd, fail, null or timeout.
 */
package principle.suite.three.interfaces;

import principle.suite.three.models.PalletAdd;

/**
 * Result of the pallet-add call (APICalls.pallet.AddPallet).
 */
public interface AddPalletListener {
    void onSuccess(PalletAdd palletAdd);

    void onFail();

    void onNull();

    void onTimeOut();
}
