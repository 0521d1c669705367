/*
 * Holds one scanned code, set once at construction, as the payload delivered to its subscriber.
 */
package principle.suite.three.events;

/**
 * Barcode Event: a code read by the camera scanner, for the order tray screen (ScanBarCodeActivity).
 *
 */
public class BarCodeOrderResult {

	private String barCode;

	public BarCodeOrderResult(String barCode) {
		this.barCode = barCode;
	}

	public String getBarCode() {
		return barCode;
	}
}
