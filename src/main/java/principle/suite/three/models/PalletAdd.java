/*
 * Holds the reply to a pallet add as final fields set once by the constructor. Only the success
 * flag and the parcel id can be read back; the codes and names are stored but have no getters.
 */
package principle.suite.three.models;

/**
 * The reply of the pallet service to adding a parcel to a pallet.
 */
public class PalletAdd {

    private final boolean isSuccess;
    private final String dmc;
    private final String carrierConsignmentCode;
    private final String parcelCode;
    private final String carrierCode;
    private final String carrierName;
    private final String customerName;
    private final int parcelID;

    /**
     * The arguments follow the field order, so the parcel id comes last, after the customer name,
     * unlike in PalletSearch.
     */
    public PalletAdd(boolean isSuccess, String dmc, String carrierConsignmentCode, String parcelCode,
                     String carrierCode, String carrierName, String customerName, int parcelID) {
        this.isSuccess = isSuccess;
        this.dmc = dmc;
        this.carrierConsignmentCode = carrierConsignmentCode;
        this.parcelCode = parcelCode;
        this.carrierCode = carrierCode;
        this.carrierName = carrierName;
        this.customerName = customerName;
        this.parcelID = parcelID;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getParcelID() {
        return parcelID;
    }
}
