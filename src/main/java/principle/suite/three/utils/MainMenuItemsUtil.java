/*
 * Screens use getIdByTitle to pick what to list and isValidMenuItem to hide cards whose list would
 * be empty.
 */
package principle.suite.three.utils;

import android.content.Context;

import principle.suite.three.R;

/**
 * The search menu's cards: 0 fixed items, 1 finished products, 2 internal products, 3
 * locations. A card title maps to the kind of entity the search screens list: 0 fixed item, 1
 * product, 2 sub-location.
 */
public class MainMenuItemsUtil {

    public static int getIdByTitle(String title, Context context) {
        // Both the full and the short title string count; any other title, null included, falls to
        // 1, product.
        if (context.getString(R.string.fixed_item).equals(title) || context.getString(R.string.fi).equals(title)) {
            return 0;
        } else if (context.getString(R.string.location).equals(title) || context.getString(R.string.sl).equals(title)) {
            return 2;
        }
        return 1;
    }

    /**
     * A card is shown only when the site has something of its kind to list.
     */
    public static boolean isValidMenuItem(int cardId, Context context) {
        // Without a loaded matrix no card shows, and the helpers below, which read the matrix
        // unchecked, are never reached.
        if (AppUtil.systemMatrix == null) {
            return false;
        }
        switch (cardId) {
            case 0:
                return !FixItemUtils.getFixItems().isEmpty();
            case 1:
                return !ProductUtils.getProductsByType(true).isEmpty();
            case 2:
                return !ProductUtils.getProductsByType(false).isEmpty();
            case 3:
                return !LocationUtils.getSubLocations().isEmpty();
        }
        // A card id outside 0 to 3 is never valid.
        return false;
    }
}
