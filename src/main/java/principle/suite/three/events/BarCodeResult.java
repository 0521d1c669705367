/*
 * Holds one scanned code, set once at construction, as the payload the scan page receives.
 */
package principle.suite.three.events;

/**
 * Barcode Event: a code read by the camera scanner, for the scan page (FragmentScanItem).
 *
 */
public class BarCodeResult {

	private String barCode;

	public BarCodeResult(String barCode) {
		this.barCode = barCode;
	}

	public String getBarCode() {
		return barCode;
	}
}
