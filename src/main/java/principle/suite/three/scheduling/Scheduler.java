/*
 * Subclasses java.util.Timer without adding or overriding any members.
 */
package principle.suite.three.scheduling;

import java.util.Timer;

public class Scheduler extends Timer{

}
