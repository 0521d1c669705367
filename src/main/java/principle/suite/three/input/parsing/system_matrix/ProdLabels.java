/*
 * Holds up to three optional child elements read from XML by Simple XML, each kept as its own
 * typed object and reached through plain getters and setters. A child missing from the input stays
 * null, and toString prints null for it.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Fixes the order Value, Photo, Spec used when this object is written back to XML.
 */
@Order(elements = {"Value",
        "Photo",
        "Spec"})
public class ProdLabels {
    @Element(name = "Value", required = false)
    private PLValue pLValue;
    @Element(name = "Photo", required = false)
    private PLPhoto pLPhoto;
    @Element(name = "Spec", required = false)
    private PLSpec pLSpec;

    public PLValue getpLValue() {
        return pLValue;
    }

    public PLPhoto getpLPhoto() {
        return pLPhoto;
    }

    public PLSpec getpLSpec() {
        return pLSpec;
    }

    public void setpLValue(PLValue pLValue) {
        this.pLValue = pLValue;
    }

    public void setpLPhoto(PLPhoto pLPhoto) {
        this.pLPhoto = pLPhoto;
    }

    public void setpLSpec(PLSpec pLSpec) {
        this.pLSpec = pLSpec;
    }

    @Override
    public String toString() {

        return "ProdLabels{" +
                "Value='" + pLValue + '\'' +
                ", Photo=" + pLPhoto +
                ", Spec=" + pLSpec +
                '}';

    }
}
