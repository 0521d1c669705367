/*
 * Robolectric UI tests for the order screens, run against the local TaskSite server that setUp
 * starts and tearDown stops. Each test reaches the order menu through MainActivity, then moves
 * screen to screen with next(), which checks the intent the last screen started and builds the
 * activity it names from that intent. The tests check results in two ways: they read views and
 * dialogs, and they call the site directly (SearchOrder, LockOrder) and match attributes in the
 * returned text. answer and tapAndNext step a StartTaskActivity through its checks, with
 * TaskSite.settle after each action.
 */
package principle.suite.three.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import principle.suite.three.APICalls.CheckForUpdates;
import principle.suite.three.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        TaskSite.start();
        // The device checks in as at login, so the site serves it.
        new CheckForUpdates(response -> { }).execute().get();
        // commit() writes synchronously, so the "order_app" flag is already stored when the
        // activities read it.
        RuntimeEnvironment.getApplication().getSharedPreferences("applied_principles", Context.MODE_PRIVATE)
                .edit().putBoolean("order_app", true).commit();
    }

    @After
    public void tearDown() {
        TaskSite.stop();
    }

    /** The screen that this one started, once it has started one of this type. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Settles first so any pending work that starts the next screen has run before the started
        // intent is read.
        TaskSite.settle();
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call does
        // not return the same intent again.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " did not start", started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras to the new screen. setup() runs
        // create, start and resume.
        T activity = Robolectric.buildActivity(type, started).setup().get();
        TaskSite.settle();
        return activity;
    }

    /** The order menu, as the search tab's order card opens it in order mode. */
    static OrderManagementActivity orderMenu() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        TaskSite.settle();
        // Tag 0 in itemsLayout is the order card that opens the order menu.
        main.findViewById(R.id.itemsLayout).findViewWithTag(0).performClick();
        return next(main, OrderManagementActivity.class);
    }

    /**
     * Maps pick_new_order to tag 0 and scan_order_tray to tag 1. Any other title, such as
     * search_orders, falls through to tag 2.
     */
    static void tapMenu(OrderManagementActivity menu, int title) {
        ((View) menu.findViewById(R.id.ordrILayout).findViewWithTag(
                title == R.string.pick_new_order ? 0 : title == R.string.scan_order_tray ? 1 : 2)).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static PickNewOrderActivity pickNewOrder() throws InterruptedException {
        OrderManagementActivity menu = orderMenu();
        tapMenu(menu, R.string.pick_new_order);
        return next(menu, PickNewOrderActivity.class);
    }

    @Test
    public void picksANewOrderAndShowsItsSummary() throws Exception {
        PickNewOrderActivity summary = pickNewOrder();
        // The first new order is SO1001, with no tray ("N/A") and two product rows.
        assertEquals("SO1001", text(summary, R.id.order_id_value));
        assertEquals("N/A", text(summary, R.id.tary_value));
        RecyclerView products = summary.findViewById(R.id.product_item_list);
        assertEquals(2, products.getAdapter().getItemCount());
        assertTrue(TaskSite.text(products, 0).contains("Bread slicer"));
    }

    /**
     * Returns the same activity so a call can be passed straight into next().
     */
    private static ScanBarCodeActivity scanTray(ScanBarCodeActivity scan, String tray) throws InterruptedException {
        ((EditText) scan.findViewById(R.id.barcode_scanner_edittext)).setText(tray);
        scan.findViewById(R.id.get_order_btn).performClick();
        TaskSite.settle();
        return scan;
    }

    @Test
    public void aTrayWithOneOrderOpensItSeveralListThemNoneSaysSo() throws Exception {
        OrderManagementActivity menu = orderMenu();
        tapMenu(menu, R.string.scan_order_tray);
        // TR02 holds one order (SO1005), so the summary opens directly.
        ScanBarCodeActivity scan = scanTray(next(menu, ScanBarCodeActivity.class), "TR02");
        assertEquals("SO1005", text(next(scan, PickNewOrderActivity.class), R.id.order_id_value));

        // A new scan screen is built, because the earlier one has already started its next
        // activity. TR01 holds two orders, so a list opens.
        scan = scanTray(Robolectric.buildActivity(ScanBarCodeActivity.class).setup().get(), "TR01");
        OrdersListActivity list = next(scan, OrdersListActivity.class);
        RecyclerView orders = list.findViewById(R.id.order_item_list);
        assertEquals(2, orders.getAdapter().getItemCount());
        TaskSite.click(orders, TaskSite.row(orders, "SO1004"));
        assertEquals("SO1004", text(next(list, PickNewOrderActivity.class), R.id.order_id_value));

        // TR99 matches no order, so only a dialog with tray_barcode_msg is shown and no screen is
        // started.
        scan = scanTray(Robolectric.buildActivity(ScanBarCodeActivity.class).setup().get(), "TR99");
        assertTrue(TaskSite.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(scan.getString(R.string.tray_barcode_msg)));
    }

    @Test
    public void searchesAnOrderByNumber() throws Exception {
        OrderManagementActivity menu = orderMenu();
        tapMenu(menu, R.string.search_orders);
        OrderSearchActivity search = next(menu, OrderSearchActivity.class);
        ((EditText) search.findViewById(R.id.ordernumber_et)).setText("SO1003");
        search.findViewById(R.id.searchBtn).performClick();
        PickNewOrderActivity summary = next(search, PickNewOrderActivity.class);
        assertEquals("SO1003", text(summary, R.id.order_id_value));
        assertEquals("TR01", text(summary, R.id.tary_value));
        // After opening the summary, the search screen finishes itself.
        assertTrue(search.isFinishing());
    }

    @Test
    public void anUnknownOrderNumberOrNoNewOrderLeftSaysSo() throws Exception {
        OrderManagementActivity menu = orderMenu();
        tapMenu(menu, R.string.search_orders);
        OrderSearchActivity search = next(menu, OrderSearchActivity.class);
        ((EditText) search.findViewById(R.id.ordernumber_et)).setText("SO9999");
        search.findViewById(R.id.searchBtn).performClick();
        TaskSite.settle();
        assertTrue(TaskSite.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(search.getString(R.string.order_no_error_text)));
        // On an unknown number the search stays open so another number can be typed.
        assertFalse(search.isFinishing());

        // Both new orders are being picked by another user.
        for (String id : new String[]{"1", "2"}) {
            // Status 3 ("Picking") under user 2 matches the locked status checked in the pick
            // test. After this, pick_new_order finds nothing to offer and shows order_error_text.
            TaskSite.server.getSite().call("LockOrder", java.util.Map.of("OrderId", id, "OrderStatusNumber", "3",
                    "OrderStatusDescription", "Picking", "UserId", "2", "ClearTray", "false"), "127.0.0.1");
        }
        tapMenu(menu, R.string.pick_new_order);
        TaskSite.settle();
        assertTrue(TaskSite.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(menu.getString(R.string.order_error_text)));
    }

    /** Types into the check on screen and goes on to the next one. */
    static void answer(StartTaskActivity task, int field, String text) throws InterruptedException {
        // A field of 0 skips typing and only settles the current check.
        if (field != 0) {
            ((EditText) task.findViewById(field)).setText(text);
        }
        TaskSite.settle();
    }

    static void tapAndNext(StartTaskActivity task, int button) throws InterruptedException {
        // A button of 0 means the step only needs Next.
        if (button != 0) {
            task.findViewById(button).performClick();
            TaskSite.settle();
        }
        task.findViewById(R.id.next_button).performClick();
        TaskSite.settle();
    }

    /** Picks the new order and starts its Pick order task from the order's task list. */
    static StartTaskActivity startPickOrderTask() throws Exception {
        PickNewOrderActivity summary = pickNewOrder();
        summary.findViewById(R.id.available_task_btn).performClick();
        SearchTaskActivity tasks = next(summary, SearchTaskActivity.class);
        RecyclerView rows = tasks.findViewById(R.id.itemList);
        TaskSite.click(rows, TaskSite.row(rows, "Pick order"));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return next(tasks, StartTaskActivity.class);
    }

    @Test
    public void locksAnOrderAndRunsItsStatusTaskWithTheOrderChecks() throws Exception {
        StartTaskActivity task = startPickOrderTask();
        // The order is already at status 3 once the task opens, before any check is answered.
        assertTrue(TaskSite.server.getSite().call("SearchOrder", java.util.Map.of("OrderNum", "SO1001"), "127.0.0.1").contains("StatusNo=\"3\""));

        // Steps in order: the order number, then two products each scanned as FI0004 and marked
        // picked, then two pass checks, then tray TR05, then print, then a final Next.
        answer(task, R.id.barcode_scanner_edittext, "SO1001");
        tapAndNext(task, 0);
        for (int product = 0; product < 2; product++) {
            answer(task, R.id.barcode_scanner_edittext, "FI0004");
            tapAndNext(task, R.id.picked_btn);
        }
        for (int product = 0; product < 2; product++) {
            tapAndNext(task, R.id.pass_btn);
        }
        answer(task, R.id.barcode_scanner_edittext, "TR05");
        tapAndNext(task, 0);
        tapAndNext(task, R.id.print_btn);
        tapAndNext(task, 0);
        assertTrue(task.isFinishing());
        // The task has finished, but the server only shows its results after the services run.
        TaskSite.runServices();

        String order = TaskSite.server.getSite().call("SearchOrder", java.util.Map.of("OrderNum", "SO1001"), "127.0.0.1");
        // Completing the task sets the scanned tray, moves the status from 3 to 4 and records the
        // print.
        assertTrue(order, order.contains("Tray=\"TR05\"") && order.contains("StatusNo=\"4\"") && order.contains("PodPrnt=\"true\""));
        assertTrue(order, order.contains("QuantityPicked=\"2\""));
    }

    @Test
    public void aNewOrderWhosePickTimeHasPassedIsPickedAgainInsteadOfLocked() throws Exception {
        OrderManagementActivity menu = orderMenu();
        tapMenu(menu, R.string.search_orders);
        OrderSearchActivity search = next(menu, OrderSearchActivity.class);
        ((EditText) search.findViewById(R.id.ordernumber_et)).setText("SO1002");
        search.findViewById(R.id.searchBtn).performClick();
        PickNewOrderActivity summary = next(search, PickNewOrderActivity.class);
        summary.findViewById(R.id.available_task_btn).performClick();
        SearchTaskActivity tasks = next(summary, SearchTaskActivity.class);
        RecyclerView rows = tasks.findViewById(R.id.itemList);
        TaskSite.click(rows, TaskSite.row(rows, "Pick order"));
        androidx.appcompat.app.AlertDialog expired = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // SO1002's pick time has passed, so tapping the task shows order_expire instead of
        // starting it.
        assertTrue(TaskSite.texts(expired.getWindow().getDecorView()).contains(tasks.getString(R.string.order_expire)));
        expired.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming opens the next new order, SO1001, in place of SO1002.
        assertEquals("SO1001", text(next(tasks, PickNewOrderActivity.class), R.id.order_id_value));
        // SO1002 stays at status 2, so it was never locked.
        assertTrue(TaskSite.server.getSite().call("SearchOrder", java.util.Map.of("OrderNum", "SO1002"), "127.0.0.1").contains("StatusNo=\"2\""));
    }

    @Test
    public void anOrderTaskShowsTheOrdersSummaryAndCodesFromItsMenu() throws Exception {
        StartTaskActivity task = startPickOrderTask();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) task.findViewById(R.id.app_bar)).getMenu();

        menu.performIdentifierAction(R.id.action_order_summary, 0);
        TaskSite.settle();
        // The summary view hides task_layout and shows the order's fields and two products in its
        // place.
        assertEquals(View.GONE, task.findViewById(R.id.task_layout).getVisibility());
        assertEquals("SO1001", text(task, R.id.order_id_value));
        assertEquals(2, ((RecyclerView) task.findViewById(R.id.product_item_list)).getAdapter().getItemCount());
        // available_task_btn returns from the summary to the task layout.
        task.findViewById(R.id.available_task_btn).performClick();
        TaskSite.settle();
        assertEquals(View.VISIBLE, task.findViewById(R.id.task_layout).getVisibility());

        menu.performIdentifierAction(R.id.action_order_codes, 0);
        TaskSite.settle();
        assertEquals("SO1001", text(task, R.id.order_id_value));
        // The codes view draws both a QR code and a barcode for the order.
        assertNotNull(((android.widget.ImageView) task.findViewById(R.id.qrcode_image)).getDrawable());
        assertNotNull(((android.widget.ImageView) task.findViewById(R.id.barcode_image)).getDrawable());
    }
}
