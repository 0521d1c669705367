/*
 * Groups the tag reads of one barcode under the product they matched, as one row of a list that is
 * ordered by tag type. totalTags holds a count the caller sets. Rows can be copied with clone, and
 * each copy gets its own tag list.
 */
package principle.suite.three.models;

import java.util.ArrayList;

import principle.suite.three.input.parsing.system_matrix.Product;

/**
 * The RFID tags read for one barcode, with the product it belongs to. The tag type sorts the rows:
 * 1 a product, 1.5 the total row, 2 the company's own (ELIS) tags, 3 other tags.
 */
public class RFIDProduct implements Cloneable {

    private String barcode;
    private Product product;
    /**
     * Starts as an empty list, so callers can add tags straight away; it is null only if setEpc is
     * given null.
     */
    private ArrayList<RFIDEpc> epcList = new ArrayList<>();
    private double tagType;
    private int totalTags;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ArrayList<RFIDEpc> getEpcList() {
        return epcList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list show up in
     * this row.
     */
    public void setEpc(ArrayList<RFIDEpc> epcList) {
        this.epcList = epcList;
    }

    public double getTagType() {
        return tagType;
    }

    public void setTagType(double tagType) {
        this.tagType = tagType;
    }

    public int getTotalTags() {
        return totalTags;
    }

    public void setTotalTags(int totalTags) {
        this.totalTags = totalTags;
    }

    // The copy gets a list of its own, so tags added to one row stay out of the other.
    @Override
    public Object clone() throws CloneNotSupportedException {
        RFIDProduct copy = (RFIDProduct) super.clone();
        // Only the list is new: both rows hold the same RFIDEpc objects, so changing an EPC
        // through one row changes it in the other.
        copy.epcList = new ArrayList<>(epcList);
        return copy;
    }

    /**
     * One tag read: its EPC and the barcode it carries.
     */
    public static class RFIDEpc {

        private String epc;
        private String barcode;

        public String getEpc() {
            return epc;
        }

        public void setEpc(String epc) {
            this.epc = epc;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }
    }
}
