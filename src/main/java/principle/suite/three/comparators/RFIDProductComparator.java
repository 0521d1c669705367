/*
 * Orders RFID products by ascending tag type: a negative result puts the first product before the
 * second, and equal tag types compare as 0.
 */
package principle.suite.three.comparators;

import java.util.Comparator;

import principle.suite.three.models.RFIDProduct;

public class RFIDProductComparator implements Comparator<RFIDProduct> {

    @Override
    public int compare(RFIDProduct order1, RFIDProduct order2) {
        if(order2.getTagType() > order1.getTagType()){
            return -1;
        }else if(order2.getTagType() < order1.getTagType()){
            return 1;
        }
        return 0;
    }
}
