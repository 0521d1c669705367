/*
 * Holds thirteen text values read from XML attributes A through M, one field per attribute, with
 * plain setters and getters and no conversion or checks. Simple XML fills the fields on reading
 * and writes them back in the order the class annotation gives.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Fixes the written attribute order as A to M, matching the field order.
 */
@Element
@Order(attributes = {
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M"
})
public class ProductText {
    // No attribute here is marked optional, so under Simple XML's default all thirteen must be
    // present in the input or reading fails.
    @Attribute(name = "A")
    private String valueA;
    @Attribute(name = "B")
    private String valueB;
    @Attribute(name = "C")
    private String valueC;
    @Attribute(name = "D")
    private String valueD;
    @Attribute(name = "E")
    private String valueE;
    @Attribute(name = "F")
    private String valueF;
    @Attribute(name = "G")
    private String valueG;
    @Attribute(name = "H")
    private String valueH;
    @Attribute(name = "I")
    private String valueI;
    @Attribute(name = "J")
    private String valueJ;
    @Attribute(name = "K")
    private String valueK;
    @Attribute(name = "L")
    private String valueL;
    @Attribute(name = "M")
    private String valueM;

    // Setters accept any string, null included, and store it unchanged.
    public void setValueA(String valueA) {
        this.valueA = valueA;
    }

    public void setValueB(String valueB) {
        this.valueB = valueB;
    }

    public void setValueC(String valueC) {
        this.valueC = valueC;
    }

    public void setValueD(String valueD) {
        this.valueD = valueD;
    }

    public void setValueE(String valueE) {
        this.valueE = valueE;
    }

    public void setValueF(String valueF) {
        this.valueF = valueF;
    }

    public void setValueG(String valueG) {
        this.valueG = valueG;
    }

    public void setValueH(String valueH) {
        this.valueH = valueH;
    }

    public void setValueI(String valueI) {
        this.valueI = valueI;
    }

    public void setValueJ(String valueJ) {
        this.valueJ = valueJ;
    }

    public void setValueK(String valueK) {
        this.valueK = valueK;
    }

    public void setValueL(String valueL) {
        this.valueL = valueL;
    }

    public void setValueM(String valueM) {
        this.valueM = valueM;
    }

    // Each getter returns exactly what was stored, or null until the field has been set by reading
    // or a setter.
    public String getValueA() {
        return valueA;
    }

    public String getValueB() {
        return valueB;
    }

    public String getValueC() {
        return valueC;
    }

    public String getValueD() {
        return valueD;
    }

    public String getValueE() {
        return valueE;
    }

    public String getValueF() {
        return valueF;
    }

    public String getValueG() {
        return valueG;
    }

    public String getValueH() {
        return valueH;
    }

    public String getValueI() {
        return valueI;
    }

    public String getValueJ() {
        return valueJ;
    }

    public String getValueK() {
        return valueK;
    }

    public String getValueL() {
        return valueL;
    }

    public String getValueM() {
        return valueM;
    }

    // Labels its output Values rather than ProductText, and prints each field under its one-letter
    // attribute name.
    @Override
    public String toString() {
        return "Values{" +
                "A='" + valueA + '\'' +
                ", B='" + valueB + '\'' +
                ", C='" + valueC + '\'' +
                ", D='" + valueD + '\'' +
                ", E='" + valueE + '\'' +
                ", F='" + valueF + '\'' +
                ", G='" + valueG + '\'' +
                ", H='" + valueH + '\'' +
                ", I='" + valueI + '\'' +
                ", J='" + valueJ + '\'' +
                ", K='" + valueK + '\'' +
                ", L='" + valueL + '\'' +
                ", M='" + valueM + '\'' +
                '}';

    }

}
