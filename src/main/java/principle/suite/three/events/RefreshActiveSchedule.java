package principle.suite.three.events;

/**
 * Refresh Event: event bus to refresh the active schedule.
 *
 */
public class RefreshActiveSchedule {
}
