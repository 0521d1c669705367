/*
 * Success gives the PalletSearch, the call's type and a flag.
 */
package principle.suite.three.interfaces;

import principle.suite.three.models.PalletSearch;

/**
 * Result of the pallet search call (APICalls.pallet.PalletSearch); type names the call.
 */
public interface SearchPalletListener {
    void onSuccess(PalletSearch palletSearch, String type, boolean isSuccess);

    void onFail(String type);
}
