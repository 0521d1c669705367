/*
 * Holds one state string that is fixed at construction, since there is no setter, alongside four
 * string constants for the codes "0" through "3".
 */
package principle.suite.three.input.parsing;

import java.io.Serializable;

public class StartScheduleResponse implements Serializable {

    /**
     * The codes are strings, so compare a state with equals, not ==.
     */
    public static final String STATE_UNABLE_RUN = "0";
    public static final String STATE_RUNNING  = "1";
    public static final String STATE_AlREADY_RUNNING = "2";
    public static final String STATE_FAILED = "3";


    private String state;

    public StartScheduleResponse(String state){
        this.state = state;
    }


    public String getState() {
        return state;
    }
}
