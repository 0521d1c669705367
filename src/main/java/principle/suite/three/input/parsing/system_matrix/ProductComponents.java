/*
 * Carries ten numbered component slots read from XML attributes, each slot spread across four
 * parallel attributes (D, P, Min, Max), plus one Total for the whole set. The four list getters
 * regroup the slots by kind, so index i in every list refers to slot number i+1; for example D03,
 * P03, Min03 and Max03 all land at index 2. The per-slot getters and setters work on the raw
 * attribute strings, and no value is converted to a number here.
 */
package principle.suite.three.input.parsing.system_matrix;

import java.util.ArrayList;
import java.util.Arrays;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Sets the written attribute order: all D slots, then all P slots, then Total, then the Min and
 * Max slots, which differs from the field order below where Total comes last.
 */
@Element
@Order(attributes = {"D01",
        "D02",
        "D03",
        "D04",
        "D05",
        "D06",
        "D07",
        "D08",
        "D09",
        "D10",
        "P01",
        "P02",
        "P03",
        "P04",
        "P05",
        "P06",
        "P07",
        "P08",
        "P09",
        "P10",
        "Total",
        "Min01",
        "Min02",
        "Min03",
        "Min04",
        "Min05",
        "Min06",
        "Min07",
        "Min08",
        "Min09",
        "Min10",
        "Max01",
        "Max02",
        "Max03",
        "Max04",
        "Max05",
        "Max06",
        "Max07",
        "Max08",
        "Max09",
        "Max10"
})
public class ProductComponents {
    // None of these attributes sets required to false, so under Simple XML's default all 41 must
    // be present for reading to succeed; input whose components fill fewer than ten slots still
    // has to supply every attribute.
    @Attribute(name = "D01")
    private String D01;
    @Attribute(name = "D02")
    private String D02;
    @Attribute(name = "D03")
    private String D03;
    @Attribute(name = "D04")
    private String D04;
    @Attribute(name = "D05")
    private String D05;
    @Attribute(name = "D06")
    private String D06;
    @Attribute(name = "D07")
    private String D07;
    @Attribute(name = "D08")
    private String D08;
    @Attribute(name = "D09")
    private String D09;
    @Attribute(name = "D10")
    private String D10;
    @Attribute(name = "P01")
    private String P01;
    @Attribute(name = "P02")
    private String P02;
    @Attribute(name = "P03")
    private String P03;
    @Attribute(name = "P04")
    private String P04;
    @Attribute(name = "P05")
    private String P05;
    @Attribute(name = "P06")
    private String P06;
    @Attribute(name = "P07")
    private String P07;
    @Attribute(name = "P08")
    private String P08;
    @Attribute(name = "P09")
    private String P09;
    @Attribute(name = "P10")
    private String P10;
    @Attribute(name = "Min01")
    private String Min01;
    @Attribute(name = "Min02")
    private String Min02;
    @Attribute(name = "Min03")
    private String Min03;
    @Attribute(name = "Min04")
    private String Min04;
    @Attribute(name = "Min05")
    private String Min05;
    @Attribute(name = "Min06")
    private String Min06;
    @Attribute(name = "Min07")
    private String Min07;
    @Attribute(name = "Min08")
    private String Min08;
    @Attribute(name = "Min09")
    private String Min09;
    @Attribute(name = "Min10")
    private String Min10;
    @Attribute(name = "Max01")
    private String Max01;
    @Attribute(name = "Max02")
    private String Max02;
    @Attribute(name = "Max03")
    private String Max03;
    @Attribute(name = "Max04")
    private String Max04;
    @Attribute(name = "Max05")
    private String Max05;
    @Attribute(name = "Max06")
    private String Max06;
    @Attribute(name = "Max07")
    private String Max07;
    @Attribute(name = "Max08")
    private String Max08;
    @Attribute(name = "Max09")
    private String Max09;
    @Attribute(name = "Max10")
    private String Max10;
    // Total belongs to no slot and is left out of all four lists.
    @Attribute(name = "Total")
    private String total;

    // These four lists carry no annotation, so Simple XML neither reads nor writes them; each is a
    // scratch field that its getter overwrites and that holds nothing until that getter runs.
    private ArrayList<String> descriptionArray;
    private ArrayList<String> minValueArray;
    private ArrayList<String> maxValueArray;
    private ArrayList<String> targetValueArray;

    // Builds a fresh list on every call from D01 through D10 in slot order, always ten entries
    // long. An unset slot gives a null entry rather than being skipped, so indexes stay aligned
    // with the other three lists. Changing the returned list does not change the attributes.
    public ArrayList<String> getDescriptionArray() {
        descriptionArray = new ArrayList<>();
        descriptionArray.addAll(Arrays.asList(getD01(),
                getD02(),
                getD03(),
                getD04(),
                getD05(),
                getD06(),
                getD07(),
                getD08(),
                getD09(),
                getD10()));
        return descriptionArray;
    }

    // Same ten-entry construction as the description list, from Min01 to Min10: index 0 is Min01
    // and index 9 is Min10.
    public ArrayList<String> getMinValueArray() {
        minValueArray = new ArrayList<>();
        minValueArray.addAll(Arrays.asList(getMin01(),
                getMin02(),
                getMin03(),
                getMin04(),
                getMin05(),
                getMin06(),
                getMin07(),
                getMin08(),
                getMin09(),
                getMin10()));
        return minValueArray;
    }

    // Ten-entry list from Max01 to Max10, aligned index for index with the min list, so
    // getMinValueArray().get(i) and getMaxValueArray().get(i) belong to the same slot.
    public ArrayList<String> getMaxValueArray() {
        maxValueArray = new ArrayList<>();
        maxValueArray.addAll(Arrays.asList(getMax01(),
                getMax02(),
                getMax03(),
                getMax04(),
                getMax05(),
                getMax06(),
                getMax07(),
                getMax08(),
                getMax09(),
                getMax10()));
        return maxValueArray;
    }

    // Built from the P attributes, not from attributes named for targets; P05, for example, is
    // returned at index 4.
    public ArrayList<String> getTargetValueArray() {
        targetValueArray = new ArrayList<>();
        targetValueArray.addAll(Arrays.asList(getP01(),
                getP02(),
                getP03(),
                getP04(),
                getP05(),
                getP06(),
                getP07(),
                getP08(),
                getP09(),
                getP10()));
        return targetValueArray;
    }

    // Each accessor returns the stored attribute string unchanged, which is null until reading or
    // a setter fills it.
    public String getD01() {
        return D01;
    }

    public String getD02() {
        return D02;
    }

    public String getD03() {
        return D03;
    }

    public String getD04() {
        return D04;
    }

    public String getD05() {
        return D05;
    }

    public String getD06() {
        return D06;
    }

    public String getD07() {
        return D07;
    }

    public String getD08() {
        return D08;
    }

    public String getD09() {
        return D09;
    }

    public String getD10() {
        return D10;
    }

    public String getP01() {
        return P01;
    }

    public String getP02() {
        return P02;
    }

    public String getP03() {
        return P03;
    }

    public String getP04() {
        return P04;
    }

    public String getP05() {
        return P05;
    }

    public String getP06() {
        return P06;
    }

    public String getP07() {
        return P07;
    }

    public String getP08() {
        return P08;
    }

    public String getP09() {
        return P09;
    }

    public String getP10() {
        return P10;
    }

    public String getMin01() {
        return Min01;
    }

    public String getMin02() {
        return Min02;
    }

    public String getMin03() {
        return Min03;
    }

    public String getMin04() {
        return Min04;
    }

    public String getMin05() {
        return Min05;
    }

    public String getMin06() {
        return Min06;
    }

    public String getMin07() {
        return Min07;
    }

    public String getMin08() {
        return Min08;
    }

    public String getMin09() {
        return Min09;
    }

    public String getMin10() {
        return Min10;
    }

    public String getMax01() {
        return Max01;
    }

    public String getMax02() {
        return Max02;
    }

    public String getMax03() {
        return Max03;
    }

    public String getMax04() {
        return Max04;
    }

    public String getMax05() {
        return Max05;
    }

    public String getMax06() {
        return Max06;
    }

    public String getMax07() {
        return Max07;
    }

    public String getMax08() {
        return Max08;
    }

    public String getMax09() {
        return Max09;
    }

    public String getMax10() {
        return Max10;
    }

    // Returns Total as the raw string; nothing here sums the slot values or checks them against
    // it.
    public String getTotal() {
        return total;
    }

    // Setters store the raw string without checks; a value set here appears in the next call to
    // the matching list getter, because the lists are rebuilt on each call.
    public void setD01(String s) {
        this.D01 = s;
    }

    public void setD02(String s) {
        this.D02 = s;
    }

    public void setD03(String s) {
        this.D03 = s;
    }

    public void setD04(String s) {
        this.D04 = s;
    }

    public void setD05(String s) {
        this.D05 = s;
    }

    public void setD06(String s) {
        this.D06 = s;
    }

    public void setD07(String s) {
        this.D07 = s;
    }

    public void setD08(String s) {
        this.D08 = s;
    }

    public void setD09(String s) {
        this.D09 = s;
    }

    public void setD10(String s) {
        this.D10 = s;
    }

    public void setP01(String s) {
        this.P01 = s;
    }

    public void setP02(String s) {
        this.P02 = s;
    }

    public void setP03(String s) {
        this.P03 = s;
    }

    public void setP04(String s) {
        this.P04 = s;
    }

    public void setP05(String s) {
        this.P05 = s;
    }

    public void setP06(String s) {
        this.P06 = s;
    }

    public void setP07(String s) {
        this.P07 = s;
    }

    public void setP08(String s) {
        this.P08 = s;
    }

    public void setP09(String s) {
        this.P09 = s;
    }

    public void setP10(String s) {
        this.P10 = s;
    }

    public void setMin01(String s) {
        this.Min01 = s;
    }

    public void setMin02(String s) {
        this.Min02 = s;
    }

    public void setMin03(String s) {
        this.Min03 = s;
    }

    public void setMin04(String s) {
        this.Min04 = s;
    }

    public void setMin05(String s) {
        this.Min05 = s;
    }

    public void setMin06(String s) {
        this.Min06 = s;
    }

    public void setMin07(String s) {
        this.Min07 = s;
    }

    public void setMin08(String s) {
        this.Min08 = s;
    }

    public void setMin09(String s) {
        this.Min09 = s;
    }

    public void setMin10(String s) {
        this.Min10 = s;
    }

    public void setMax01(String s) {
        this.Max01 = s;
    }

    public void setMax02(String s) {
        this.Max02 = s;
    }

    public void setMax03(String s) {
        this.Max03 = s;
    }

    public void setMax04(String s) {
        this.Max04 = s;
    }

    public void setMax05(String s) {
        this.Max05 = s;
    }

    public void setMax06(String s) {
        this.Max06 = s;
    }

    public void setMax07(String s) {
        this.Max07 = s;
    }

    public void setMax08(String s) {
        this.Max08 = s;
    }

    public void setMax09(String s) {
        this.Max09 = s;
    }

    public void setMax10(String s) {
        this.Max10 = s;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    // Labels the output Components and prints every attribute under its XML name, with Total last;
    // the four derived lists are not included.
    @Override
    public String toString() {
        return "Components{" +
                "D01='" + D01 + '\'' +
                ", D02='" + D02 + '\'' +
                ", D03='" + D03 + '\'' +
                ", D04='" + D04 + '\'' +
                ", D05='" + D05 + '\'' +
                ", D06='" + D06 + '\'' +
                ", D07='" + D07 + '\'' +
                ", D08='" + D08 + '\'' +
                ", D09='" + D09 + '\'' +
                ", D10='" + D10 + '\'' +
                ", P01='" + P01 + '\'' +
                ", P02='" + P02 + '\'' +
                ", P03='" + P03 + '\'' +
                ", P04='" + P04 + '\'' +
                ", P05='" + P05 + '\'' +
                ", P06='" + P06 + '\'' +
                ", P07='" + P07 + '\'' +
                ", P08='" + P08 + '\'' +
                ", P09='" + P09 + '\'' +
                ", P10='" + P10 + '\'' +
                ", Min01='" + Min01 + '\'' +
                ", Min02='" + Min02 + '\'' +
                ", Min03='" + Min03 + '\'' +
                ", Min04='" + Min04 + '\'' +
                ", Min05='" + Min05 + '\'' +
                ", Min06='" + Min06 + '\'' +
                ", Min07='" + Min07 + '\'' +
                ", Min08='" + Min08 + '\'' +
                ", Min09='" + Min09 + '\'' +
                ", Min10='" + Min10 + '\'' +
                ", Max01='" + Max01 + '\'' +
                ", Max02='" + Max02 + '\'' +
                ", Max03='" + Max03 + '\'' +
                ", Max04='" + Max04 + '\'' +
                ", Max05='" + Max05 + '\'' +
                ", Max06='" + Max06 + '\'' +
                ", Max07='" + Max07 + '\'' +
                ", Max08='" + Max08 + '\'' +
                ", Max09='" + Max09 + '\'' +
                ", Max10='" + Max10 + '\'' +
                ", Total='" + total + '\'' +
                '}';
    }

}
