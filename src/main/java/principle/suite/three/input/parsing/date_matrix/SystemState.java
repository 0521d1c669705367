/*
 * Groups a UTC timestamp with user and system matrix elements, all required, and exposes them only
 * as public fields.
 */
package principle.suite.three.input.parsing.date_matrix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class SystemState {

    @Element(name = "TimeStampUTC")
    public String TimeStampUTC;

    @Element(name = "UserMatrix")
    public UserMatrix UserMatrix;

    @Element(name = "SystemMatrix")
    public SystemMatrix SystemMatrix;


}
