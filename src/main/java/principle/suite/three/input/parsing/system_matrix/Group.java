/*
 * Declares no fields or methods, so instances carry no state.
 */
package principle.suite.three.input.parsing.system_matrix;

@SuppressWarnings("unused")
public class Group {
}
