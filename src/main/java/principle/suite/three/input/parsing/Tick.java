/*
 * Maps an XML element with three optional text children for the last tick's type, data and date.
 * @Order fixes the order in which they are written, and any child missing on read leaves its field
 * null.
 */
package principle.suite.three.input.parsing;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Order(elements = {"LastTickType", "LastTickData", "LastTickDate"})
@Root
public class Tick {

    // required = false on every element lets Simple read a Tick even when this child is absent,
    // instead of failing.
    @Element(name = "LastTickType", required = false)
    public String lastTickType;

    @Element(name = "LastTickData", required = false)
    public String lastTickData;

    @Element(name = "LastTickDate", required = false)
    public String lastTickDate;

    public String getLastTickType() {
        return lastTickType;
    }

    public String getLastTickData() {
        return lastTickData;
    }

    public String getLastTickDate() {
        return lastTickDate;
    }

    public void setLastTickType(String lastTickType) {
        this.lastTickType = lastTickType;
    }

    public void setLastTickData(String lastTickData) {
        this.lastTickData = lastTickData;
    }

    public void setLastTickDate(String lastTickDate) {
        this.lastTickDate = lastTickDate;
    }
}
