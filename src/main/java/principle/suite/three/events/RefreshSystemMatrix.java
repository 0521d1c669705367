package principle.suite.three.events;

/**
 * Refresh Event: event bus to refresh the system matrix
 *
 */
public class RefreshSystemMatrix {
}
