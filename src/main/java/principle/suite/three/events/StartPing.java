package principle.suite.three.events;

/**
 * Refresh Event: to start ping
 *
 */
public class StartPing {
}
