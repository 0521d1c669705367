package principle.suite.three.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cipherlab.barcode.ReaderManager;
import com.rscja.deviceapi.RFIDWithUHF;
import com.welmelin.lib_temp.TempBle;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

import principle.suite.three.R;
import principle.suite.three.events.BarCodeCheck;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.newOCR.TextRecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each kind of check, run in a task of the server stand-in's templates: its input, the answer the
 * session uploads, and the refusal of a mandatory check left empty or out of range.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckTypesTest {

    /**
     * The property is set before TaskSite.start, so the spinners of the first screen are built
     * with it.
     */
    @Before
    public void setUp() throws Exception {
        // Android's spinners, which tell their listener only of a selection that changes
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Each test gets its own site and app state, which tearDown stops again.
        TaskSite.start();
    }

    @After
    public void tearDown() {
        // Stops the site before the property goes, and clears it because system properties live
        // for the whole JVM and would reach later test classes.
        TaskSite.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Yes/no style buttons, including the bare next() refused when no answer is chosen.
     */
    @Test
    public void answerButtons() throws Exception {
        // Four checks run in order, and each next() that is not refused moves to the following
        // check.
        TaskRun run = TaskRun.start("15", "1501", "1502", "1503", "1504");
        run.next();
        // The first next() has no answer and is refused, so the run stays on check 1501.
        assertEquals("Please choose an answer", run.refusal());
        run.click(R.id.yesButton);
        run.next();
        run.click(R.id.dont_know);
        run.next();
        assertEquals("Hand wash station", run.check());
        run.next();
        run.click(R.id.noButton);
        run.next();
        // The same buttons upload different values per check. Yes is Y on 1501, but dont_know is
        // N/A on 1502, the third check takes Pass and the fourth takes A.
        assertEquals("1501=Y;1502=N/A;1503=Pass;1504=A;", TaskRun.values(run.uploaded()));

        // A single-check run uploads as soon as its one check is answered, giving "101=Y;".
        run = TaskRun.start("12", "101");
        run.click(R.id.yesButton);
        run.next();
        assertEquals("101=Y;", TaskRun.values(run.uploaded()));
        run = TaskRun.start("21", "2101");
        run.click(R.id.noButton);
        run.next();
        // In task 21 the No button on 2101 uploads F, not N.
        assertEquals("2101=F;", TaskRun.values(run.uploaded()));
    }

    /**
     * Typed numbers, OCR text, dates and times, then minimum length and format rules on text.
     */
    @Test
    public void typedValues() throws Exception {
        TaskRun run = TaskRun.start("15", "1505", "1506", "1508", "1509");
        run.type(R.id.text, "21");
        run.next();
        // 21 is refused against a maximum of 20, and the field is retyped with 7 on the same
        // check.
        assertEquals("The value can not be more than 20", run.refusal());
        run.type(R.id.text, "7");
        run.next();
        run.click(R.id.logo_ocr);
        // The recognizer's result is set before readText, so the read picks up "42.50" as the
        // field's text.
        TextRecognizer.show("42.50");
        run.readText();
        assertEquals("42.50", run.<TextView>view(R.id.text).getText().toString());
        run.next();
        // "31-Febr-2026" fails the dd-MMM-yyyy rule, and "01-Mar-2026" is accepted.
        run.type(R.id.temp, "31-Febr-2026");
        run.next();
        assertEquals("Please enter a valid date (dd-MMM-yyyy)", run.refusal());
        run.type(R.id.temp, "01-Mar-2026");
        run.next();
        run.click(R.id.plusHour);
        // The time is read from the display after plusHour, so the expected value follows whatever
        // hour the clock started from.
        String time = run.<TextView>view(R.id.hoursTtv).getText() + ":" + run.<TextView>view(R.id.minTtv).getText();
        run.next();
        assertEquals("1505=7;1506=42.50;1508=01-Mar-2026;1509=" + time + ";", TaskRun.values(run.uploaded()));

        run = TaskRun.start("21", "2102");
        run.type(R.id.text, "AB12");
        run.next();
        // "AB12" has 4 characters against a minimum of 6. "AB12CD" then passes the length but not
        // the format, and "AB1234" passes both.
        assertEquals("Please enter at least 6 characters", run.refusal());
        run.type(R.id.text, "AB12CD");
        run.next();
        assertTrue(run.refusal().startsWith("The text does not match the format"));
        run.type(R.id.text, "AB1234");
        run.next();
        assertEquals("2102=AB1234;", TaskRun.values(run.uploaded()));
    }

    /**
     * A typed temperature is tagged Man. A probe reading is tagged Auto.
     */
    @Test
    public void temperatures() throws Exception {
        TaskRun run = TaskRun.start("12", "102");
        run.next();
        assertEquals("Please record the temperature", run.refusal());
        run.type(R.id.temp, "4.5");
        run.next();
        Element answer = run.uploaded().get(0);
        // The value and its Tag field are joined with a space so one assert checks both.
        assertEquals("4.5 Man", TaskRun.field(answer, "AnswerValue") + " " + TaskRun.field(answer, "Tag"));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is enabled before the run starts, so the activity finds an adapter that is on.
        Shadows.shadowOf(adapter).setEnabled(true);
        run = TaskRun.start("21", "2103");
        run.click(R.id.logo_ocr);
        // The surrounding spaces are dropped, as the field then holds "3.8".
        TextRecognizer.show(" 3.8 ");
        run.readText();
        assertEquals("3.8", run.<TextView>view(R.id.temp).getText().toString());
        run.click(R.id.scan_device_btn);
        BluetoothDevice probe = adapter.getRemoteDevice("00:11:22:33:44:55");
        Shadows.shadowOf(probe).setName("Probe 1");
        // Every scan callback the app registered hears of the probe, so the one the probe dialog
        // uses is reached without knowing which it is.
        for (ScanCallback callback : Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(probe, null, -50, 0));
        }
        ShadowLooper.idleMainLooper();
        // The probe list lives in the fragment tagged temp_probe_connect, and its first row is the
        // only probe found.
        ListView probes = (ListView) run.activity.getFragmentManager().findFragmentByTag("temp_probe_connect").getView().findViewById(R.id.probe_list);
        Shadows.shadowOf(probes).performItemClick(0);
        // The reading of 2.3 replaces the OCR value 3.8, and the upload carries 2.3 with the Auto
        // tag.
        TempBle.measure((byte) 1, 2.3);
        ShadowLooper.idleMainLooper();
        run.next();
        answer = run.uploaded().get(0);
        assertEquals("2.3 Auto", TaskRun.field(answer, "AnswerValue") + " " + TaskRun.field(answer, "Tag"));
    }

    /**
     * Spinners, single and multiple choice lists, an Other entry with its own text, and entity
     * selection.
     */
    @Test
    public void listsAndCombos() throws Exception {
        TaskRun run = TaskRun.start("16", "1601", "1602", "1603", "1604", "1605", "1606", "1607", "1608", "1609");
        run.next();
        assertEquals("Please choose an answer", run.refusal());
        run.select(R.id.combo_spinner, "Damaged");
        run.next();
        run.clickText("Stale");
        run.next();
        run.select(R.id.combo_spinner, "Other");
        // Choosing Other reveals other_edittext, and the typed "Crate" is uploaded in place of the
        // word Other.
        run.type(R.id.other_edittext, "Crate");
        run.next();
        run.clickText("Floor");
        // Two choices on one check upload as two pairs with the same id, 1604=Floor and
        // 1604=Fridge.
        run.clickText("Fridge");
        run.next();
        run.clickText("Other");
        run.next();
        // Other chosen with no text is refused, and the text field is then shown for it.
        assertEquals("Please enter the other answer", run.refusal());
        assertTrue(run.view(R.id.other_edit_text).isShown());
        run.type(R.id.other_edit_text, "Hinge");
        run.next();
        ArrayList<View> found = new ArrayList<>();
        // The row is found by its text and its check box is clicked through the row's parent,
        // since rows have no fixed ids.
        run.view(R.id.frame).findViewsWithText(found, "Full display", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).findViewById(R.id.check).performClick();
        run.next();
        run.select(R.id.entitySpinner, "Twelve");
        run.next();
        run.clickText("Blue");
        run.next();
        run.clickText("Large");
        run.next();
        assertEquals("1601=Damaged;1602=Stale;1603=Crate;1604=Floor;1604=Fridge;1605=Hinge;1606=Full display;1607=Twelve;1608=Blue;1609=Large;",
                TaskRun.values(run.uploaded()));
    }

    /**
     * Instruction text is shown, its box must be ticked, and an alert check uploads last.
     */
    @Test
    public void instructionsAndAlerts() throws Exception {
        TaskRun run = TaskRun.start("15", "1510", "1511", "1515");
        assertEquals("Wash your hands before you start.", run.<TextView>view(R.id.instructions).getText().toString());
        run.next();
        assertEquals("Please confirm the instruction", run.refusal());
        run.click(R.id.photo_ins_checkBox);
        run.next();
        run.click(R.id.photo_ins_checkBox);
        run.next();
        assertEquals("Report anything unusual to the manager", run.<TextView>view(R.id.checkNameTextView1).getText().toString());
        run.next();
        List<Element> answers = run.uploaded();
        // Only the first two answers have fixed values. The third is compared by its Alert prefix
        // alone.
        assertEquals("1510=Y;1511=Y;", TaskRun.values(answers.subList(0, 2)));
        assertTrue(TaskRun.field(answers.get(2), "AnswerValue").startsWith("Alert"));
        // The second instruction uploads a SystemImage reference along with its Y.
        assertEquals("IMG-0001", TaskRun.field(answers.get(1), "SystemImage"));
    }

    /** The camera of these tests: its pictures are a small JPEG. */
    @Implements(Camera.class)
    public static class ShadowPictureCamera extends ShadowCamera {
        /**
         * Hands the JPEG callback a 64 by 48 black image, and ignores the shutter and raw
         * callbacks. An encoding failure is rethrown unchecked, so the test fails instead of
         * hanging.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream picture = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
                jpeg.onPictureTaken(picture.toByteArray(), null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The shadow replaces the camera for this test only, so the capture button has a picture to
     * show.
     */
    @Test
    @Config(shadows = ShadowPictureCamera.class)
    public void photoAndSignature() throws Exception {
        TaskRun run = TaskRun.start("15", "1512", "1518");
        run.next();
        assertEquals("Please take at least 1 photo", run.refusal());
        run.click(R.id.camButton1);
        run.click(R.id.capture_button);
        // The preview is filled only after the picture callback's work runs, so the test waits for
        // it before using the photo.
        run.await(() -> run.<ImageView>view(R.id.receipt).getDrawable() != null);
        run.click(R.id.useButton);
        // Waits for the task layout to show again, which means the camera screen has closed and
        // next() acts on the check.
        run.await(() -> run.view(R.id.task_layout).getVisibility() == View.VISIBLE);
        run.next();
        // The second next() moves past the photo check to the signature check, where the empty pad
        // is refused.
        run.next();
        assertEquals("Please sign", run.refusal());
        View pad = run.view(R.id.signature_canvas);
        // A down, move and up at three points draws a stroke, which makes the pad count as signed.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        run.next();
        List<Element> answers = run.uploaded();
        // Both answers carry a placeholder value, so the Image field's length over 100 shows that
        // the picture and the stroke were uploaded.
        assertEquals("1512=Photographs:-;1518=Signature:-;", TaskRun.values(answers));
        assertTrue(TaskRun.field(answers.get(0), "Image").length() > 100);
        assertTrue(TaskRun.field(answers.get(1), "Image").length() > 100);
    }

    @Test
    public void barcode() throws Exception {
        // The model is set before TaskRun.start, so the activity sees it when it is created.
        ShadowBuild.setModel("CipherLab RS30");
        TaskRun run = TaskRun.start("15", "1513");
        run.next();
        assertEquals("Please scan the barcode", run.refusal());
        // The reader's scan fills the field, and the typed value that replaces it is what is
        // uploaded.
        ReaderManager.scan("5012345678900");
        ShadowLooper.idleMainLooper();
        assertEquals("5012345678900", run.<TextView>view(R.id.barcode_scanner_edittext).getText().toString());
        run.type(R.id.barcode_scanner_edittext, "5012345678917");
        run.next();
        assertEquals("1513=5012345678917;", TaskRun.values(run.uploaded()));
    }

    @Test
    public void nfc() throws Exception {
        // NFC is declared as a device feature before the run, so the activity can get an adapter
        // for its foreground dispatch.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        TaskRun run = TaskRun.start("15", "1514", "1519");
        // The first tap's record text is not shown for check 1514, whose value is the tag id.
        tap(run, NdefRecord.createTextRecord("en", "Back door"));
        assertEquals("041AB2", run.<TextView>view(R.id.nfcvalue_tv).getText().toString());
        run.next();
        // the text after the tag's id: a tag with an empty record has none, and keeps its id
        tap(run, new NdefRecord(NdefRecord.TNF_EMPTY, null, null, null));
        assertEquals("041AB2", run.<TextView>view(R.id.nfcvalue_tv).getText().toString());
        tap(run, NdefRecord.createTextRecord("en", "Cellar"));
        assertEquals("Cellar", run.<TextView>view(R.id.nfcvalue_tv).getText().toString());
        run.next();
        assertEquals("1514=041AB2;1519=Cellar;", TaskRun.values(run.uploaded()));
    }

    /** A tag as the device hands it to the activity in front: its foreground dispatch, filled in. */
    private static void tap(TaskRun run, NdefRecord record) throws Exception {
        // Every tap uses the same three id bytes, so the id the screen shows is the same for each
        // tag.
        Tag tag = Tag.createMockTag(new byte[] {0x04, 0x1A, (byte) 0xB2}, new int[0], new Bundle[0], 0);
        ((ShadowNfcAdapter) Shadow.extract(NfcAdapter.getDefaultAdapter(run.activity))).getIntent().send(run.activity, 0,
                new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(record)}));
        // The adapter's pending intent starts the activity anew, and the started intent is
        // delivered back to the running activity as onNewIntent, as the device does for a
        // foreground activity.
        run.controller.newIntent(Shadows.shadowOf(run.activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Group and task score checks must each be confirmed before the run ends.
     */
    @Test
    public void calculations() throws Exception {
        TaskRun run = TaskRun.start("15", "1516", "1517");
        run.next();
        assertEquals("Please confirm the scores", run.refusal());
        run.click(R.id.group_calculation_checkBox);
        run.next();
        run.click(R.id.task_calculation_checkBox);
        run.next();
        List<Element> answers = run.uploaded();
        // Ten answers are uploaded for two checks, and the tenth carries the Percentage Score
        // token.
        assertEquals(10, answers.size());
        assertEquals("Percentage Score", TaskRun.field(answers.get(9), "Token"));
    }

    @Test
    public void storeReturn() throws Exception {
        TaskRun run = TaskRun.start("17", "1708");
        // Posting the barcode on the event bus reaches the screen as a scan would.
        EventBus.getDefault().post(new BarCodeCheck("5012345678900"));
        ShadowLooper.idleMainLooper();
        assertEquals("White loaf", run.<TextView>view(R.id.description_et).getText().toString());
        run.click(R.id.damaged_btn);
        run.next();
        Element answer = run.uploaded().get(0);
        assertEquals("1708=Damaged;", TaskRun.values(Arrays.asList(answer)));
        // The product's description and code are uploaded in Spare1 and Spare2 beside the answer.
        assertEquals("White loaf WL800", TaskRun.field(answer, "Spare1") + " " + TaskRun.field(answer, "Spare2"));
    }

    @Test
    public void storeReturnFindsATrayByItsPackBarcode() throws Exception {
        TaskRun run = TaskRun.start("17", "1708");
        EventBus.getDefault().post(new BarCodeCheck("4000001123452"));
        ShadowLooper.idleMainLooper();
        // This barcode has no product, so the screen shows the no_product text.
        assertEquals(run.activity.getString(R.string.no_product), run.<TextView>view(R.id.scan_result).getText().toString());
        // the tray of twelve small loaves, a component of the product
        EventBus.getDefault().post(new BarCodeCheck("15012345678914"));
        ShadowLooper.idleMainLooper();
        // The description, pack count and barcode status are joined and compared as one string, so
        // the tray found through a component shows "Small loaf", 12 and the pack label.
        assertEquals("Small loaf 12 " + run.activity.getString(R.string.pack), run.<TextView>view(R.id.description_et).getText()
                + " " + run.<TextView>view(R.id.pack_et).getText() + " " + run.<TextView>view(R.id.bc_status_et).getText());
    }

    @Test
    public void storeReturnClosedByTheReadersNextReadKeepsItsOwnBarcode() throws Exception {
        ShadowBuild.setModel("CipherLab RS30");
        TaskRun run = TaskRun.start("17", "1708");
        // The second read comes while the first product is still open. The test expects an upload
        // with Good and the first barcode in Spare3, without any next().
        ReaderManager.scan("15012345678914");
        ShadowLooper.idleMainLooper();
        ReaderManager.scan("5012345678900");
        ShadowLooper.idleMainLooper();
        Element answer = run.uploaded().get(0);
        assertEquals("1708=Good; 15012345678914", TaskRun.values(Arrays.asList(answer)) + " " + TaskRun.field(answer, "Spare3"));
    }

    /**
     * Counts per item with a maximum, and a check whose site has no items.
     */
    @Test
    public void siteSurvey() throws Exception {
        TaskRun run = TaskRun.start("16", "1611");
        assertEquals("Chairs", run.<TextView>view(R.id.item_name).getText().toString());
        assertTrue(run.view(R.id.item_name).isShown() && run.view(R.id.text).isShown());
        run.type(R.id.text, "25");
        run.next();
        // 25 is refused against a maximum of 20 items.
        assertEquals("The count can not be more than 20", run.refusal());
        run.type(R.id.text, "7");
        run.next();
        Element answer = run.uploaded().get(0);
        // Tag holds 1 and Token holds the item's name.
        assertEquals("1611=7; 1 Chairs", TaskRun.values(Arrays.asList(answer)) + " " + TaskRun.field(answer, "Tag") + " " + TaskRun.field(answer, "Token"));

        // no item named, and none of Leeds Kitchen's store type
        run = TaskRun.start("16", "1614");
        run.next();
        assertEquals("1614=No Items;", TaskRun.values(run.uploaded()));
    }

    /**
     * A code typed in three pieces must match the looped item, then an entity is picked by its
     * scanned code.
     */
    @Test
    public void loopingAndEntitySelection() throws Exception {
        TaskRun run = TaskRun.start("16", "1610", "1612");
        assertEquals("Six pack", run.<TextView>view(R.id.item_name).getText().toString());
        assertTrue(run.view(R.id.item_name).isShown() && run.view(R.id.item_missing_btn).isShown());
        // Typed in three goes, under half a second apart: only the whole code is compared.
        TextView code = run.view(R.id.text);
        // Each pause is 300 ms, under the half second, and the last wait of a second lets the
        // whole "5000001" be compared once.
        code.setText("50");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        code.append("00");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        code.append("001");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Which fixed item?", run.check());
        run.next();
        assertEquals("Please choose or scan an entry", run.refusal());
        // The scanned code selects the entry, and both its name and its code are uploaded under
        // 1612.
        EventBus.getDefault().post(new BarCodeCheck("FI0004"));
        ShadowLooper.idleMainLooper();
        run.next();
        assertEquals("1610=Match;1612=Bread slicer;1612=FI0004;", TaskRun.values(run.uploaded()));
    }

    /**
     * A suspending answer on a check that ends the task, then a No that asks for confirmation.
     */
    @Test
    public void suspendAndAbort() throws Exception {
        // A Suspend check that ends the task finishes it instead.
        TaskRun run = TaskRun.start("15", "1503");
        run.click(R.id.failButton);
        run.next();
        TaskSite.settle();
        // The activity finishes and no session is stored in suspendedItems, so the task ended
        // rather than being suspended.
        assertTrue(run.activity.isFinishing());
        assertEquals(0, AppUtil.suspendedItems.getTaskSessions().size());
        assertEquals("1503=Fail;", TaskRun.values(run.uploaded()));

        run = TaskRun.start("15", "1502");
        run.click(R.id.noButton);
        run.next();
        // The answer is uploaded only after the dialog that the No brings up is confirmed.
        run.confirm();
        assertEquals("1502=F;", TaskRun.values(run.uploaded()));
    }

    /**
     * A date, an instruction, a number and edited text on a product task, then means of several
     * values.
     */
    @Test
    public void productChecks() throws Exception {
        TaskRun run = TaskRun.start("17", "1701", "1702", "1703", "1707");
        run.next();
        assertEquals("Please enter a date", run.refusal());
        run.type(R.id.temp, "01-Mar-2027");
        run.next();
        assertEquals("Crust golden", run.<TextView>view(R.id.instructions).getText().toString());
        run.click(R.id.photo_ins_checkBox);
        run.next();
        run.type(R.id.text, "23.5");
        run.next();
        run.type(R.id.instructions, "Crust dark golden");
        run.next();
        List<Element> answers = run.uploaded();
        assertEquals("1701=01-Mar-2027;1702=Crust golden;1703=23.5;1707=Crust dark golden;", TaskRun.values(answers));
        // The fourth answer is the edited text, and it carries the A tag.
        assertEquals("A", TaskRun.field(answers.get(3), "Tag"));

        run = TaskRun.start("16", "1613");
        run.type(R.id.text, "10");
        run.click(R.id.add);
        run.next();
        assertEquals("Please enter at least 2 values", run.refusal());
        // Removing the only value leaves no mean.
        run.click(R.id.show_list);
        // The list is opened and its only row picked before remove, so the mean field is emptied
        // rather than left at 10.
        run.<RecyclerView>view(R.id.list).findViewHolderForAdapterPosition(0).itemView.performClick();
        run.click(R.id.remove);
        assertEquals("", run.<TextView>view(R.id.result).getText().toString());
        run.type(R.id.text, "10");
        run.click(R.id.add);
        run.type(R.id.text, "13");
        run.click(R.id.add);
        run.next();
        // The mean comes first and then the values. With 10 and 13 it is (10+13)/2 = 11.5,
        // uploaded as 11.5, 10.0, 13.0.
        assertEquals("1613=11.5;1613=10.0;1613=13.0;", TaskRun.values(run.uploaded()));

        run = TaskRun.start("21", "2104");
        run.type(R.id.text, "0.80");
        run.click(R.id.add);
        run.type(R.id.text, "0.84");
        run.click(R.id.add);
        run.next();
        // The result follows the typed precision: (0.80+0.84)/2 = 0.82, with the values kept as
        // typed.
        assertEquals("2104=0.82;2104=0.80;2104=0.84;", TaskRun.values(run.uploaded()));
    }

    /**
     * RFID tags are read, grouped by product, and uploaded after the confirmation box is ticked.
     */
    @Test
    public void rfid() throws Exception {
        TaskRun run = TaskRun.start("17", "1709");
        // Waits for the dialog shown on opening to close before the reader icon is clicked.
        run.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        run.click(R.id.ivBarcode);
        // two tags of the white loaf (SGTIN-96 of 5012345678900)
        RFIDWithUHF.tagRead("303531EDE4424C8000000001", "-40");
        RFIDWithUHF.tagRead("303531EDE4424C8000000002", "-42");
        // a tag of the site's company that no product has, and one of another company
        RFIDWithUHF.tagRead("303531EDE461A7C000000003", "-45");
        RFIDWithUHF.tagRead("3034F424040C0E4000000004", "-50");
        run.await(() -> false);
        // Advances the main looper's clock eight seconds, so the work the reads posted with a
        // delay runs before next().
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        run.next();
        assertEquals("Please tick the confirmation box", run.refusal());
        run.click(R.id.checkConfirm);
        run.next();
        // Each group uploads a summary of code, name and count, followed by one answer per tag in
        // that group.
        assertEquals("1709=WL800, White loaf, 2;1709=303531EDE4424C8000000001;1709=303531EDE4424C8000000002;"
                + "1709=ELIS, Unregistered Tags, 1;1709=303531EDE461A7C000000003;1709=OTHER, Unknown Tags, 1;1709=3034F424040C0E4000000004;",
                TaskRun.values(run.uploaded()));
    }
}
