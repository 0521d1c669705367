package principle.suite.three.listners;

/**
 * Told by the printer dialog when a label has been printed, or when a printer has been chosen
 * (its MAC address).
 */
public interface PrinterListener {
    void printingComplete();

    void associationComplete(String macAddress);
}
