package principle.suite.three.events;

/**
 * Refresh Event: event bus to refresh the ping image;
 *
 */
public class RefreshPingImage {
}
