/*
 * Holds one scanned code, set once at construction, as the event's whole payload.
 */
package principle.suite.three.events;

/**
 * Barcode Event: a code read by the camera scanner, for a check of the running task.
 *
 */
public class BarCodeCheck {

	private String barCode;

	public BarCodeCheck(String barCode) {
		this.barCode = barCode;
	}

	public String getBarCode() {
		return barCode;
	}
}
