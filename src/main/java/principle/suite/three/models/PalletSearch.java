/*
 * Holds the reply to a pallet search as final fields set once by the constructor and read through
 * getters. The consignment code and the parcel id are stored but have no getter.
 */
package principle.suite.three.models;

/**
 * The reply of the pallet service to a search for a pallet by its code.
 */
public class PalletSearch {

    private final String dmc;
    private final boolean isSuccess;
    private final String carrierConsignmentCode;
    private final String parcelCode;
    private final String carrierCode;
    private final String carrierName;
    private final int parcelID;
    private final String customerName;

    /**
     * The argument order differs from PalletAdd: dmc comes before the success flag, and the parcel
     * id comes before the customer name. Arguments are easy to swap when one of these is built
     * from the other.
     */
    public PalletSearch(String dmc, boolean isSuccess, String carrierConsignmentCode, String parcelCode,
                        String carrierCode, String carrierName, int parcelID, String customerName) {
        this.dmc = dmc;
        this.isSuccess = isSuccess;
        this.carrierConsignmentCode = carrierConsignmentCode;
        this.parcelCode = parcelCode;
        this.carrierCode = carrierCode;
        this.carrierName = carrierName;
        this.parcelID = parcelID;
        this.customerName = customerName;
    }

    public String getDmc() {
        return dmc;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getParcelCode() {
        return parcelCode;
    }

    public String getCarrierCode() {
        return carrierCode;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getCustomerName() {
        return customerName;
    }
}
