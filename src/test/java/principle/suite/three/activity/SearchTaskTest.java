/*
 * Navigates from MainActivity's search and scan tabs to SearchTaskAltActivity. Each test checks
 * the started intent's component along with its key_name and id extras. The search path runs card,
 * then item list, then sub-location row, then task list. The scan path resolves a typed or scanned
 * barcode straight to an entity or, when several entities share a barcode, to a list to choose
 * from. TaskSite is started before each test and stopped after.
 */
package principle.suite.three.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import com.m3.scannerlib.BarcodeManager;

import principle.suite.three.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

    @Before
    public void setUp() throws Exception {
        TaskSite.start();
    }

    @After
    public void tearDown() {
        TaskSite.stop();
    }

    @Test
    public void searchTabListsTheTasksOfASubLocation() throws Exception {
        // Page 2 of the view pager holds the search cards, and the card tagged 3 opens the
        // sub-location item list.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        TaskSite.settle();
        View card = main.get().findViewById(R.id.itemsLayout).findViewWithTag(3);
        card.performClick();
        Intent search = shadowOf(main.get()).getNextStartedActivity();
        // The card's click only starts an intent, so each next screen is built here from the
        // captured intent.
        assertEquals(SearchMainItemActivity.class.getName(), search.getComponent().getClassName());

        SearchMainItemActivity items = Robolectric.buildActivity(SearchMainItemActivity.class, search).setup().get();
        TaskSite.settle();
        RecyclerView list = items.findViewById(R.id.itemList);
        TaskSite.click(list, TaskSite.row(list, "Leeds Kitchen"));
        Intent tasks = shadowOf(items).getNextStartedActivity();
        assertEquals(SearchTaskAltActivity.class.getName(), tasks.getComponent().getClassName());

        SearchTaskAltActivity taskList = Robolectric.buildActivity(SearchTaskAltActivity.class, tasks).setup().get();
        TaskSite.settle();
        RecyclerView rows = taskList.findViewById(R.id.itemList);
        // Only the tasks of Leeds Kitchen are listed: the fridge and opening checks appear, while
        // Loaf weight is absent.
        assertNotEquals(-1, TaskSite.row(rows, "Fridge temperature"));
        assertNotEquals(-1, TaskSite.row(rows, "Opening check"));
        assertEquals(-1, TaskSite.row(rows, "Loaf weight"));
        // The task and group toggles open showing their faces ("Tasks", "Groups"), both on.
        assertEquals(R.drawable.ic_single_task, shadowOf(taskList.findViewById(R.id.task_button).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_multi_task, shadowOf(taskList.findViewById(R.id.group_task_button).getBackground()).getCreatedFromResId());
    }

    @Test
    public void scanTabFindsAnEntityByItsTypedBarcode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskSite.settle();
        ((EditText) main.findViewById(R.id.barcode_scanner_edittext)).setText("FI0003");
        // Typing the barcode alone is enough to trigger the lookup. No button is pressed, and the
        // matching entity's task list is started.
        TaskSite.settle();
        Intent tasks = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchTaskAltActivity.class.getName(), tasks.getComponent().getClassName());
        // FI0003 resolves to Fridge 1, opened with id 0.
        assertEquals("Fridge 1", tasks.getStringExtra("key_name"));
        assertEquals(0, tasks.getIntExtra("id", -1));
    }

    @Test
    public void scanTabListsTheEntitiesOfASharedBarcodeAndOpensTheOneTapped() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskSite.settle();
        ((EditText) main.findViewById(R.id.barcode_scanner_edittext)).setText("5012345678917");
        // This barcode is shared, so the scan tab lists every matching entity instead of opening
        // one.
        TaskSite.settle();
        RecyclerView list = main.findViewById(R.id.barcode_scanner_recyclerview);
        assertNotEquals(-1, TaskSite.row(list, "Dough batch"));
        TaskSite.click(list, TaskSite.row(list, "Small loaf"));
        Intent tasks = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchTaskAltActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals("Small loaf", tasks.getStringExtra("key_name"));
        // The tapped entity, Small loaf, opens with id 1.
        assertEquals(1, tasks.getIntExtra("id", -1));
    }

    @Test
    public void scanTabFindsAnEntityThroughTheScanner() throws Exception {
        // The model is set before MainActivity is built, so the activity takes up the scanner that
        // BarcodeManager.scan feeds, not the text field.
        ShadowBuild.setModel("M3SM10");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TaskSite.settle();
        BarcodeManager.scan("SL0010");
        TaskSite.settle();
        Intent tasks = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchTaskAltActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals("Leeds Kitchen", tasks.getStringExtra("key_name"));
        // SL0010 resolves to Leeds Kitchen, opened with id 2.
        assertEquals(2, tasks.getIntExtra("id", -1));
    }
}
