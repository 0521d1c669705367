/*
 * Root wrapper for a block of products: the Products element holds PD entries, each mapped to a
 * Product, and the list field starts empty before parsing.
 */
package principle.suite.three.input.parsing.product_matrix;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import principle.suite.three.input.parsing.system_matrix.Product;

/**
 * One block of products, as ProductsMatrixDownloader wraps a GetProductMatrix reply.
 */
@Root(name = "ProductMatrix")
public class ProductMatrix {

    @ElementList(entry = "PD", name = "Products", required = false)
    private ArrayList<Product> products = new ArrayList<>();

    public ArrayList<Product> getProducts() {
        return products;
    }
}
