/*
 * Intent extra keys shared between screens; KEY_DATA equals the literal startTaskSummary uses.
 */
package principle.suite.three.utils;

public class CommonKeys {
    public static final String KEY_DATA = "data12";
    public static final String KEY_TYPE = "type12";
    public static final String KEY_ID = "id12";
    public static final String KEY_STATE = "state12";
    public static final String KEY_ACTION_ID = "actionId12";
}
