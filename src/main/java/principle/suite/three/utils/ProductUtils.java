/*
 * Both lists are rebuilt from AppUtil.systemMatrix on every call, so the matrix must be loaded;
 * getProducts narrows getProductsByType further by category and customer.
 */
package principle.suite.three.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import principle.suite.three.R;
import principle.suite.three.input.parsing.system_matrix.Product;

/**
 * Products of the system matrix by kind: product type "1" is a finished product, "2" an internal
 * one.
 */
public class ProductUtils {

    /**
     * Type ids are compared as strings, so only an exact "1" or "2" matches a kind.
     */
    private static final String FINISHED_PRODUCT = "1";
    private static final String INTERNAL_PRODUCT = "2";

    /**
     * Active products of one kind; a null category or customer id leaves that filter out.
     */
    public static List<Product> getProducts(String categoryId, String customerId, boolean finished) {
        List<Product> products = new ArrayList<>();
        for (Product product : getProductsByType(finished)) {
            // Calling equals on the filter keeps a null product category or customer from
            // throwing; such a product simply fails that filter.
            if ((categoryId == null || categoryId.equals(product.getCategoryId()))
                    && (customerId == null || customerId.equals(product.getCustomerId()))) {
                products.add(product);
            }
        }
        return products;
    }

    public static List<Product> getProductsByType(boolean finished) {
        String type = finished ? FINISHED_PRODUCT : INTERNAL_PRODUCT;
        List<Product> products = new ArrayList<>();
        for (Product product : AppUtil.systemMatrix.getProducts()) {
            // Inactive products, and products of any other or null type id, are left out.
            if (product.isActive() && type.equals(product.getProductTypeId())) {
                products.add(product);
            }
        }
        return products;
    }

    /**
     * Whether a search screen's title names finished products.
     */
    public static boolean isFinishedProduct(String title, Context context) {
        // Both the full and the short title count; anything else, null included, gives false.
        return context.getString(R.string.finished_product).equals(title) || context.getString(R.string.fp).equals(title);
    }
}
