/*
 * Wraps one text flag whose value decides success.
 */
package principle.suite.three.input.parsing;

import java.io.Serializable;

import org.simpleframework.xml.Root;

@Root
public class CommonSchedule implements Serializable {

    private String flag;

    /**
     * The match ignores case, so "TRUE" or "True" gives true and "yes" gives false. A null flag
     * throws NullPointerException, so setFlag must run first.
     */
    public boolean hasSuccess(){
        return flag.equalsIgnoreCase("true");
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
