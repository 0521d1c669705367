/*
 * Every lookup walks AppUtil.systemMatrix, which must be loaded first. A sub-location id found in
 * no entry yields "" for both names rather than null.
 */
package principle.suite.three.utils;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.SubLocation;

/**
 * Fixed items of the system matrix as the search screens list them, and the names of the
 * sub-location each one stands in.
 */
public class FixItemUtils {

    public static List<FixedItem> getFixItems() {
        // A new list on each call, holding only active items in matrix order.
        List<FixedItem> fixedItems = new ArrayList<>();
        for (FixedItem fixedItem : AppUtil.systemMatrix.getFixedItems()) {
            if (fixedItem.isActive()) {
                fixedItems.add(fixedItem);
            }
        }
        return fixedItems;
    }

    public static String getFixedItemSubLocationName(String subLocationId) {
        SubLocation subLocation = getSubLocation(subLocationId);
        return subLocation == null ? "" : subLocation.getSubLocationName();
    }

    /**
     * The name of the location that holds the fixed item's sub-location.
     */
    public static String getFixedItemSubLocationLocation(String subLocationId) {
        SubLocation subLocation = getSubLocation(subLocationId);
        // The location name is also "" when the sub-location's location id matches no location.
        return subLocation == null ? "" : LocationUtils.retrieveLocationName(subLocation.getLocationId());
    }

    private static SubLocation getSubLocation(String subLocationId) {
        for (SubLocation subLocation : AppUtil.systemMatrix.getSubLocations()) {
            // The first sub-location with this id wins; every sub-location must have a non-null
            // id, since equals is called on it.
            if (subLocation.getId().equals(subLocationId)) {
                return subLocation;
            }
        }
        return null;
    }
}
