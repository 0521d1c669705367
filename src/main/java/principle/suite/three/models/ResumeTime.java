package principle.suite.three.models;

/**
 * When a suspended session is to be resumed. AppUtil only declares a list of these.
 */
public class ResumeTime {
}
