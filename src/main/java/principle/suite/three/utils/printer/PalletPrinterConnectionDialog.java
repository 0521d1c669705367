/*
 * Only the remembered preference and the title text differ from PrinterConnectionDialog; searching
 * and printing are inherited.
 */
package principle.suite.three.utils.printer;

import principle.suite.three.utils.Constants;
import principle.suite.three.utils.Utils;

/**
 * The printer dialog of pallet labels: it remembers its own printer under CP_LABEL_PRINTER_ID and
 * names the label's format, dimension and DPI that the close-pallet step saved.
 */
public class PalletPrinterConnectionDialog extends PrinterConnectionDialog {

    @Override
    protected String printerPreference() {
        return Constants.CP_LABEL_PRINTER_ID;
    }

    @Override
    protected String labelDetails() {
        String format = Utils.getStringFromPref(getActivity(), Constants.CP_FORMAT);
        // With format "F", dimension "D" and DPI "203" the title gains " (F D 203 dpi)"; an empty
        // format adds nothing at all.
        return format.isEmpty() ? "" : " (" + format + " " + Utils.getStringFromPref(getActivity(), Constants.CP_DIMENSION)
                + " " + Utils.getStringFromPref(getActivity(), Constants.CP_DPI) + " dpi)";
    }
}
