/*
 * Both methods read AppUtil.systemMatrix, which must be loaded; only the location list is checked
 * for null before use.
 */
package principle.suite.three.utils;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.input.parsing.system_matrix.Location;
import principle.suite.three.input.parsing.system_matrix.SubLocation;

/**
 * Sub-locations of the system matrix as the search screens list them, and location names.
 */
public class LocationUtils {

    /**
     * A new list of the active sub-locations, which the caller may sort.
     */
    public static List<SubLocation> getSubLocations() {
        List<SubLocation> subLocations = new ArrayList<>();
        for (SubLocation subLocation : AppUtil.systemMatrix.getSubLocations()) {
            // Inactive sub-locations never reach the search lists.
            if (subLocation.isActive()) {
                subLocations.add(subLocation);
            }
        }
        return subLocations;
    }

    /**
     * The name of the location with this id, or "" when there is none.
     */
    public static String retrieveLocationName(String locationId) {
        // A missing location list also gives "".
        if (AppUtil.systemMatrix.getLocations() != null) {
            for (Location location : AppUtil.systemMatrix.getLocations()) {
                // The first location with this id wins; each location needs a non-null id, and a
                // null name is returned as "".
                if (location.getId().equals(locationId)) {
                    return location.getLocationName() == null ? "" : location.getLocationName();
                }
            }
        }
        return "";
    }
}
