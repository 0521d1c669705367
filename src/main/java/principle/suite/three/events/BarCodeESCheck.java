/*
 * Holds one scanned code, set once at construction, as the event's payload.
 */
package principle.suite.three.events;

/**
 * Barcode Event: a code read by the camera scanner, posted while a subscriber for it exists.
 *
 */
public class BarCodeESCheck {

	private String barCode;

	public BarCodeESCheck(String barCode) {
		this.barCode = barCode;
	}
}
