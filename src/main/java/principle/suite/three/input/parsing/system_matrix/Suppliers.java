/*
 * Maps a SU element to a required id attribute and an optional text supplier name, read after
 * parsing through getSupplierName.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Text;

/**
 * A supplier, written as a SU element: id and the name as text.
 */
@Element
public class Suppliers {

    @Attribute
    private String id;

    @Text(required = false)
    private String supplierName;

    public String getSupplierName() {
        return supplierName;
    }
}
