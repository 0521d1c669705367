/*
 * A root wrapper whose single required element is a date_matrix SystemState. The copy constructor
 * shares that SystemState object rather than cloning it.
 */
package principle.suite.three.input.parsing.date_matrix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class DateMatrix {

    @Element(name = "SystemState")
    public SystemState SystemState;

    public DateMatrix(){}

    public DateMatrix(DateMatrix item){
        this.SystemState = item.SystemState;
    }
}
