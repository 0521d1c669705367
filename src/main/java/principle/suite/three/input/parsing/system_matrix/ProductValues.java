/*
 * Maps one XML element carrying 26 single-letter attributes, A through Z, onto string fields for
 * the Simple XML framework. Each attribute is bound to exactly one field, with a plain setter and
 * getter per field and a toString that prints all of them in alphabetical order. The class-level
 * @Order fixes the attribute sequence when an instance is written back out. No field depends on
 * another, so setters may be called in any order.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Element
@Order(attributes =
        {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
         "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"})
public class ProductValues {

    // Simple XML treats @Attribute as required unless told otherwise, so reading an element that
    // lacks any of the letters A to Z fails rather than leaving that field null; the same holds
    // for every field below.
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
    @Attribute(name = "N")
    private String valueN;
    @Attribute(name = "O")
    private String valueO;
    @Attribute(name = "P")
    private String valueP;
    @Attribute(name = "Q")
    private String valueQ;
    @Attribute(name = "R")
    private String valueR;
    @Attribute(name = "S")
    private String valueS;
    @Attribute(name = "T")
    private String valueT;
    @Attribute(name = "U")
    private String valueU;
    @Attribute(name = "V")
    private String valueV;
    @Attribute(name = "W")
    private String valueW;
    @Attribute(name = "X")
    private String valueX;
    @Attribute(name = "Y")
    private String valueY;
    @Attribute(name = "Z")
    private String valueZ;

    // Setters only assign, with no trimming, validation or null check, so a null passed in stays
    // null and is what toString prints.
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

    public void setValueN(String valueN) {
        this.valueN = valueN;
    }

    public void setValueO(String valueO) {
        this.valueO = valueO;
    }

    public void setValueP(String valueP) {
        this.valueP = valueP;
    }

    public void setValueQ(String valueQ) {
        this.valueQ = valueQ;
    }

    public void setValueR(String valueR) {
        this.valueR = valueR;
    }

    public void setValueS(String valueS) {
        this.valueS = valueS;
    }

    public void setValueT(String valueT) {
        this.valueT = valueT;
    }

    public void setValueU(String valueU) {
        this.valueU = valueU;
    }

    public void setValueV(String valueV) {
        this.valueV = valueV;
    }

    public void setValueW(String valueW) {
        this.valueW = valueW;
    }

    public void setValueX(String valueX) {
        this.valueX = valueX;
    }

    public void setValueY(String valueY) {
        this.valueY = valueY;
    }

    public void setValueZ(String valueZ) {
        this.valueZ = valueZ;
    }

    // Getters return the raw attribute text with no conversion, and any parsing into another type
    // is left to the caller.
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

    public String getValueN() {
        return valueN;
    }

    public String getValueO() {
        return valueO;
    }

    public String getValueP() {
        return valueP;
    }

    public String getValueQ() {
        return valueQ;
    }

    public String getValueR() {
        return valueR;
    }

    public String getValueS() {
        return valueS;
    }

    public String getValueT() {
        return valueT;
    }

    public String getValueU() {
        return valueU;
    }

    public String getValueV() {
        return valueV;
    }

    public String getValueW() {
        return valueW;
    }

    public String getValueX() {
        return valueX;
    }

    public String getValueY() {
        return valueY;
    }

    public String getValueZ() {
        return valueZ;
    }

    @Override
    public String toString() {
        // The output starts with "Values{" rather than the class name and wraps each value in
        // single quotes, so a null field shows as 'null', the same as the literal text null.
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
                ", N='" + valueN + '\'' +
                ", O='" + valueO + '\'' +
                ", P='" + valueP + '\'' +
                ", Q='" + valueQ + '\'' +
                ", R='" + valueR + '\'' +
                ", S='" + valueS + '\'' +
                ", T='" + valueT + '\'' +
                ", U='" + valueU + '\'' +
                ", V='" + valueV + '\'' +
                ", W='" + valueW + '\'' +
                ", X='" + valueX + '\'' +
                ", Y='" + valueY + '\'' +
                ", Z='" + valueZ + '\'' +
                '}';
    }

}
