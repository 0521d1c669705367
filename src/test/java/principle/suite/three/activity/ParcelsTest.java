/*
 * Drives the parcel-tote and pallet tasks end to end: each test opens a task from its
 * sub-location's task list, feeds it barcodes as scanner broadcasts, taps its buttons and accepts
 * its dialogs, then checks the printed label and the parcel service's HTTP replies. setUp starts
 * TaskSite, runs CheckForUpdates to the end, and bonds one Bluetooth device at PRINTER. tearDown
 * stops TaskSite. The static helpers are package-visible, and each one that acts ends with
 * TaskSite.settle(), so a test reads as a plain sequence of scans and taps. Every label is read
 * back from BluetoothConnection.printedFile(PRINTER).
 */
package principle.suite.three.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zebra.sdk.comm.BluetoothConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import principle.suite.three.APICalls.CheckForUpdates;
import principle.suite.three.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parcel and pallet checks, with labels printed through the Zebra printer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ParcelsTest {

    /** Another build on this machine may print at the same time: each run pairs its own printer. */
    static final String PRINTER = String.format("00:11:22:%02X:%02X:%02X",
            (int) (Math.random() * 256), (int) (Math.random() * 256), (int) (Math.random() * 256));

    /**
     * Order matters: the site is started before CheckForUpdates calls it, and the printer is
     * bonded before any task can offer it.
     */
    @Before
    public void setUp() throws Exception {
        TaskSite.start();
        // get() blocks until the update task completes, so no test begins while it is still
        // running; its response is ignored.
        new CheckForUpdates(response -> { }).execute().get();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // This is the only bonded device, so the printer dialog lists exactly one entry, the one
        // printOnPairedPrinter clicks at index 0.
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(bluetooth.getRemoteDevice(PRINTER)));
        // A label left from an earlier run would make printed() return at once with stale content,
        // so the file is removed before each test.
        BluetoothConnection.printedFile(PRINTER).delete();
    }

    @After
    public void tearDown() {
        TaskSite.stop();
    }

    /** Starts a task of a sub-location of the system matrix, as its task list does. */
    static StartTaskActivity startTask(int subLocation, String name, String task) throws InterruptedException {
        // The extras copy what the task list is given for the system matrix: id 2 with the
        // sub-location index as pos. key_name is the title the list shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTaskAltActivity.class);
        intent.putExtra("id", 2);
        intent.putExtra("pos", subLocation);
        intent.putExtra("title", "");
        intent.putExtra("key_name", name);
        // setup() takes the list through create, start and resume, so its rows are bound once it
        // has settled.
        SearchTaskAltActivity list = Robolectric.buildActivity(SearchTaskAltActivity.class, intent).setup().get();
        TaskSite.settle();
        RecyclerView rows = list.findViewById(R.id.itemList);
        // Clicking the row raises a confirmation dialog, and its positive button starts the task.
        // OrdersTest.next then returns the StartTaskActivity the list launched.
        TaskSite.click(rows, TaskSite.row(rows, task));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return OrdersTest.next(list, StartTaskActivity.class);
    }

    /** A scan, as the scanner's intent output delivers it. */
    static void scan(String code) throws InterruptedException {
        // The action and the data extra key are read from the app's own string resources, so the
        // broadcast matches whatever the receiver registers for. The code travels unchanged as the
        // extra's value.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication().getString(R.string.activity_intent_filter_action))
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.datawedge_intent_key_data), code));
        TaskSite.settle();
    }

    /**
     * Clicks the view with this id in the task and settles. A missing id throws
     * NullPointerException.
     */
    static void tap(StartTaskActivity task, int button) throws InterruptedException {
        task.findViewById(button).performClick();
        TaskSite.settle();
    }

    /**
     * The latest dialog can be either a platform or an androidx AlertDialog, depending on which
     * screen raised it. Both are handled. Any other dialog type fails with ClassCastException.
     */
    static void confirm() throws InterruptedException {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        TaskSite.settle();
    }

    /** Chooses the paired printer in the printer dialog, and waits for the label it printed. */
    static String printOnPairedPrinter() throws Exception {
        // The printer chooser is a platform AlertDialog. Item 0 is the single device bonded in
        // setUp.
        AlertDialog printers = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(printers).clickOnItem(0);
        return printed();
    }

    /** The label the printer received, once it has. */
    static String printed() throws Exception {
        // Settles up to 50 times while waiting for the printer's file to appear. If it never
        // appears, readAllBytes throws NoSuchFileException and the test fails there instead of
        // hanging.
        for (int i = 0; i < 50 && !BluetoothConnection.printedFile(PRINTER).exists(); i++) {
            TaskSite.settle();
        }
        TaskSite.settle();
        return new String(Files.readAllBytes(BluetoothConnection.printedFile(PRINTER).toPath()), StandardCharsets.UTF_8);
    }

    /** A call to the parcel service, as the app makes it. */
    static JSONObject parcelService(String op, String json) throws Exception {
        // The path is the parcel API under the local site's port, with op as the last segment.
        // setDoOutput makes the request a POST carrying the JSON body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + TaskSite.server.getPort() + "/MiniBrokerAPI/ParcelAPI/" + op).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // A non-2xx reply makes getInputStream throw, so callers only ever receive a parsed body.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The current check's title, which goOnTo and the assertion messages use to tell where the
     * task stands.
     */
    static String check(StartTaskActivity task) {
        return ((android.widget.TextView) task.findViewById(R.id.checkNameTextView)).getText().toString();
    }

    /** Goes on to the check of this name, unless the last step has already moved there. */
    static void goOnTo(StartTaskActivity task, String name) throws InterruptedException {
        // Some steps move the task forward on their own. Tapping next only when the title does not
        // yet match avoids skipping past the wanted check, and the assertion fails with the actual
        // title if neither route reached it.
        if (!check(task).contains(name)) {
            tap(task, R.id.next_button);
        }
        assertTrue(check(task), check(task).contains(name));
    }

    /**
     * Two runs of the Parcels task at Leeds Kitchen. The first adds P001, removes P009, closes and
     * prints the tote, then cancels it. The second adds P002, removes P001 and prints through the
     * remembered printer.
     */
    @Test
    public void parcelsAreAddedAndRemovedAndTheToteClosedPrintedCancelledAndManifested() throws Exception {
        StartTaskActivity task = startTask(0, "Leeds Kitchen", "Parcels");
        // A parcel code is fields joined by '~', beginning with the store barcode SL0010 and
        // ending with the parcel code. Scanning SL0010 on its own then completes the add.
        scan("SL0010~ACME~1~P001");
        scan("SL0010");
        goOnTo(task, "Remove a parcel");
        scan("SL0010~ACME~9~P009");
        tap(task, R.id.remove_prcl_btn);
        goOnTo(task, "Close the tote");
        scan("SL0010");
        tap(task, R.id.print_data);
        String label = printOnPairedPrinter();
        // The DMC the service gives for the store's closed tote must be printed as a ^FD…^FS
        // field, with the label home set to 20,10.
        String dmc = parcelService("CloseTotePrint", "{\"StoreBarCode\":\"SL0010\"}").getString("DMC");
        assertTrue(label, label.contains("^FD" + dmc + "^FS") && label.contains("^LH20,10"));
        tap(task, R.id.cncl_consignment_btn);
        confirm();
        // A cancelled consignment can no longer be manifested, so the service answers IsSuccess
        // false for its DMC.
        assertEquals(false, parcelService("Manifest", "{\"DMC\":\"" + dmc + "\"}").getBoolean("IsSuccess"));
        goOnTo(task, "Print the store label");
        // Next on the final check ends the task, which then finishes.
        tap(task, R.id.next_button);
        assertTrue(task.isFinishing());

        // The cancelled tote's parcel is back in the open tote: add another, remove the first.
        BluetoothConnection.printedFile(PRINTER).delete();
        task = startTask(0, "Leeds Kitchen", "Parcels");
        scan("SL0010~ACME~2~P002");
        scan("SL0010");
        goOnTo(task, "Remove a parcel");
        scan("SL0010~ACME~1~P001");
        tap(task, R.id.remove_prcl_btn);
        goOnTo(task, "Close the tote");
        scan("SL0010");
        // The printer chosen before is remembered: the associated printer prints without asking.
        tap(task, R.id.asso_print_checkBox);
        tap(task, R.id.print_data);
        // printed() is used rather than printOnPairedPrinter because ticking the
        // associated-printer box removes the chooser dialog.
        label = printed();
        // P002 is added and P001 removed, leaving one parcel, which the label counts as "1
        // parcels".
        assertTrue(label, label.contains("1 parcels"));
        tap(task, R.id.print_checkBox);
        confirm();
        tap(task, R.id.print_data);
        // After the second print, searching for P002 succeeds and returns P002 as its parcel code.
        JSONObject consignment = parcelService("Search", "{\"ScanCode\":\"P002\"}");
        assertTrue(consignment.toString(), consignment.getBoolean("IsSuccess"));
        assertEquals("P002", consignment.getString("ParcelCode"));
        goOnTo(task, "Print the store label");
    }

    /**
     * Fills SL0010's tote with three parcels straight through the service. The fourth, scanned in
     * the task, raises the weight_exceeded_msg dialog, and the task stays on "Add parcels".
     */
    @Test
    public void aParcelPastTheTotesLimitIsRefusedAsTooHeavy() throws Exception {
        for (String parcel : new String[]{"P101", "P102", "P103"}) {
            parcelService("AddParcel", "{\"StoreBarCode\":\"SL0010\",\"AnswerXML\":\"<Answer><AnswerValue>" + parcel + "</AnswerValue></Answer>\"}");
        }
        StartTaskActivity task = startTask(0, "Leeds Kitchen", "Parcels");
        scan("SL0010~ACME~4~P104");
        scan("SL0010");
        assertTrue(TaskSite.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(task.getString(R.string.weight_exceeded_msg)));
        assertTrue(check(task), check(task).contains("Add parcels"));
    }

    /** A store's tote, closed and manifested at the parcel service: the consignment's DMC. */
    static String manifestedConsignment(String store, String parcel) throws Exception {
        // The store's name is set equal to its barcode. The parcel is added, the tote closed, and
        // its DMC manifested in that order, because Manifest needs the DMC that CloseTotePrint
        // returns.
        parcelService("AddParcel", "{\"StoreBarCode\":\"" + store + "\",\"StoreName\":\"" + store
                + "\",\"AnswerXML\":\"<Answer><AnswerValue>" + parcel + "</AnswerValue></Answer>\"}");
        String dmc = parcelService("CloseTotePrint", "{\"StoreBarCode\":\"" + store + "\"}").getString("DMC");
        parcelService("Manifest", "{\"DMC\":\"" + dmc + "\"}");
        return dmc;
    }

    /**
     * Takes the first "PAL" plus digits in the printed label as the pallet's DMC. The file is then
     * deleted so the next printed() waits for a new label.
     */
    static String palletLabel() throws Exception {
        java.util.regex.Matcher dmc = java.util.regex.Pattern.compile("PAL\\d+").matcher(printOnPairedPrinter());
        assertTrue(dmc.find());
        BluetoothConnection.printedFile(PRINTER).delete();
        return dmc.group();
    }

    /**
     * Manifests two consignments from different stores, then runs the Pallets task at Despatch bay
     * 1 twice. The first pallet is closed, printed and cancelled, so shipping it fails. The second
     * is printed and shipped, after which it can no longer be cancelled.
     */
    @Test
    public void consignmentsGoOnAPalletWhichIsClosedPrintedCancelledManifestedAndShipped() throws Exception {
        String first = manifestedConsignment("SL0010", "Q1");
        String second = manifestedConsignment("SL0011", "Q2");
        StartTaskActivity task = startTask(2, "Despatch bay 1", "Pallets");
        scan(first);
        // Scanning a consignment shows its carrier in the check layout before the bay barcode is
        // scanned.
        assertTrue(TaskSite.texts(task.findViewById(R.id.check_layout)).contains("DPD Parcels"));
        scan("DPD-BAY1");
        goOnTo(task, "Remove a consignment");
        scan(second);
        tap(task, R.id.remove_prcl_btn);
        goOnTo(task, "Close the pallet");
        scan("DPD-BAY1");
        tap(task, R.id.print_data);
        String pallet = palletLabel();
        tap(task, R.id.cncl_consignment_btn);
        confirm();
        goOnTo(task, "Ship the pallet");
        scan(pallet);
        tap(task, R.id.ship_pallet_btn);
        // Shipping a pallet that has been cancelled fails, and the failure dialog shows
        // ship_pallet_fail.
        assertTrue(TaskSite.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(task.getString(R.string.ship_pallet_fail)));
        ShadowDialog.getLatestDialog().dismiss();

        // The cancelled pallet is open again: add the second consignment, take the first off.
        task = startTask(2, "Despatch bay 1", "Pallets");
        scan(second);
        scan("DPD-BAY1");
        goOnTo(task, "Remove a consignment");
        scan(first);
        tap(task, R.id.remove_prcl_btn);
        goOnTo(task, "Close the pallet");
        scan("DPD-BAY1");
        tap(task, R.id.print_data);
        pallet = palletLabel();
        tap(task, R.id.print_checkBox);
        confirm();
        tap(task, R.id.print_data);
        goOnTo(task, "Ship the pallet");
        scan(pallet);
        tap(task, R.id.ship_pallet_btn);
        // Shipped, the last check moves on and the task ends.
        assertTrue(task.isFinishing());
        // Once a pallet has shipped, the service refuses Pallet_Cancel for its DMC.
        assertEquals(false, parcelService("Pallet_Cancel", "{\"dmc\":\"" + pallet + "\"}").getBoolean("IsSuccess"));
    }
}
