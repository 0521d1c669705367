package principle.suite.three.events;

/**
 * Event bus to refresh the scheduling data.
 *
 */
public class RefreshSchedulingData {
}
