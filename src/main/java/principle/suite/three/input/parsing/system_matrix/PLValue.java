/*
 * Carries up to twenty-six optional string values, one for each child element named A through Z,
 * each held in the field with the matching letter. The Order annotation fixes that alphabetical
 * sequence when writing. Every field is optional, so any letter missing from the input stays null.
 * Setters and getters are plain field writes and reads, and toString lists all twenty-six values.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Lists each of the twenty-six element names once, in alphabetical order, matching the fields
 * below.
 */
@Element
@Order(elements = {"A", "B", "C", "D","E", "F", "G","H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q","R", "S", "T", "U", "V", "W","X", "Y", "Z" })
@SuppressWarnings("unused")
public class PLValue {

    // Each field's XML element name is its letter alone, so valueA reads and writes element A;
    // required is false throughout.
    @Element(name = "A", required = false)
    private String valueA;

    @Element(name = "B", required = false)
    private String valueB;

    @Element(name = "C", required = false)
    private String valueC;

    @Element(name = "D", required = false)
    private String valueD;

    @Element(name = "E", required = false)
    private String valueE;

    @Element(name = "F", required = false)
    private String valueF;

    // Letters are independent of one another: any subset may appear in the input, from none to all
    // twenty-six.
    @Element(name = "G", required = false)
    private String valueG;

    @Element(name = "H", required = false)
    private String valueH;

    @Element(name = "I", required = false)
    private String valueI;

    @Element(name = "J", required = false)
    private String valueJ;

    @Element(name = "K", required = false)
    private String valueK;

    @Element(name = "L", required = false)
    private String valueL;

    // Fields M to Z follow the same pattern as A to L and are null when absent.
    @Element(name = "M", required = false)
    private String valueM;

    @Element(name = "N", required = false)
    private String valueN;

    @Element(name = "O", required = false)
    private String valueO;

    @Element(name = "P", required = false)
    private String valueP;

    @Element(name = "Q", required = false)
    private String valueQ;

    @Element(name = "R", required = false)
    private String valueR;

    // As with the other letters, an absent S leaves valueS null rather than an empty string.
    @Element(name = "S", required = false)
    private String valueS;

    @Element(name = "T", required = false)
    private String valueT;

    @Element(name = "U", required = false)
    private String valueU;

    @Element(name = "V", required = false)
    private String valueV;

    @Element(name = "W", required = false)
    private String valueW;

    @Element(name = "X", required = false)
    private String valueX;

    @Element(name = "Y", required = false)
    private String valueY;

    // Last mapped element; nothing follows Z in the Order list.
    @Element(name = "Z", required = false)
    private String valueZ;

    // Setters store the value with no check, so null or an empty string is kept as given.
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

    // Each setter changes only the field for its own letter; no other field is touched.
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

    // setValueZ is the last setter; no setter takes a letter as a parameter, so each value is set
    // through its own method.
    public void setValueZ(String valueZ) {
        this.valueZ = valueZ;
    }

    // Getters return the stored reference directly; a letter that was never set or read returns
    // null.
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

    // Getters N through Z behave the same as those for A through M.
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

    // Returns null when element Z was absent from the input.
    public String getValueZ() {
        return valueZ;
    }

    // Builds one string covering all twenty-six letters in order, with unset fields printed as
    // null between quotes; setting only valueA to 7 gives Value{A='7', B='null', and so on through
    // Z='null'}.
    @Override
    public String toString() {
        // The label is Value, not the class name PLValue.
        return "Value{" +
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
