/*
 * Holds four optional string values bound to child elements A, B, C and D, written in that order.
 * An element absent from the input leaves its field null, and toString prints such a field as null
 * inside the quotes.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Element
@Order(elements = {"A", "B", "C", "D"})
@SuppressWarnings("unused")
public class PLSpec {
    @Element(name = "A", required = false)
    private String valueA;

    @Element(name = "B", required = false)
    private String valueB;

    @Element(name = "C", required = false)
    private String valueC;

    @Element(name = "D", required = false)
    private String valueD;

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

    // The label is Spec: with valueA set to x and the rest unset, the result is Spec{A='x',
    // B='null', C='null', D='null'}.
    @Override
    public String toString() {
        return "Spec{" +
                "A='" + valueA + '\'' +
                ", B='" + valueB + '\'' +
                ", C='" + valueC + '\'' +
                ", D='" + valueD + '\'' +
                '}';
    }
}
