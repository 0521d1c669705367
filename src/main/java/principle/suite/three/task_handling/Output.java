/*
 * Empty class with only a no-argument constructor; it holds no state.
 */
package principle.suite.three.task_handling;

public class Output {

    public Output() {
    }
}
