/*
 * Writes the server data's XML into the active site's folders as the app stores it after a
 * download, runs AppUtil's readers, and checks sample fields of the system, product and user
 * matrices. A second test checks in with a StubServer, runs the real single-template download and
 * parses the file it stored. Both rely on AppUtil's static state, a configObj with one active site
 * and an empty products list, which the @Before method sets afresh for every test.
 */
package principle.suite.three.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.simpleframework.xml.core.Persister;

import principle.suite.three.APICalls.CheckForUpdates;
import principle.suite.three.APICalls.DownloadSingleTaskTemplate;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.input.parsing.system_matrix.TaskList;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.input.parsing.task_template.TaskTemplate;
import principle.suite.three.input.parsing.user_matrix.User;
import principle.suite.three.input.parsing.user_matrix.UserMatrix;
import principle.suite.three.models.Settings;
import principle.suite.three.models.Site;
import stubserver.StubServer;

/**
 * The site's data as the app stores it after a download (stubs/server/data), read back at start by
 * AppUtil's readers.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredSiteDataTest {

    /**
     * Relative to the working directory; the same files the StubServer serves.
     */
    private static final File DATA = new File("stubs/server/data");

    private Context context;

    @Before
    public void activeSite() {
        context = RuntimeEnvironment.getApplication();
        new AppUtil(context);
        // Replaces any settings an earlier test left, with one active site whose folder the
        // readers use.
        AppUtil.configObj = new Settings();
        Site site = new Site();
        site.setSiteName("Leeds");
        site.setActive(true);
        AppUtil.configObj.getSites().add(site);
        // The products list as the app starts with it: a download earlier in this process (another
        // test's) leaves its products there, and readProductMetrix adds the blocks it reads to it.
        AppUtil.products = Collections.synchronizedList(new ArrayList<Product>());
    }

    // readProductMetrix waits until every product counted in the matrix has been read.
    @Test(timeout = 60000)
    public void storedMatricesAreReadBack() throws Exception {
        File siteDirectory = AppUtil.getActiveSiteDirectory();
        // As GetTaskMatrixAsXml_chunk sends it: the products are counted, and come in blocks.
        AppUtil.writeToFile(siteDirectory, "SystemMatrix.txt", data("SystemMatrix.xml").replace("fmt=\"2\"", "fmt=\"2\" Products=\"3\""));
        AppUtil.writeToFile(siteDirectory, "UserMatrix.txt", data("UserMatrix.xml"));
        // Product blocks are numbered files in ProductMatrix; block 0 alone holds all three
        // products here.
        AppUtil.writeToFile(AppUtil.getDirectoryInsideSite("ProductMatrix"), "ProductMatrix0.txt", data("ProductMatrix.xml"));
        Utils.insertBooleanInPref(context, "IS_CHUNKING_CODE_INITIALIZATION_IMPLEMENTED", true);

        // Read first because it holds the Products count added above, which readProductMetrix then
        // waits to reach.
        AppUtil.readMetrix("SystemMatrix");
        AppUtil.readProductMetrix();
        // Only the user matrix is returned; the other readers leave their results in AppUtil's
        // static fields.
        UserMatrix userMatrix = AppUtil.readUserMatrix();

        SystemMatrix matrix = AppUtil.systemMatrix;
        assertEquals("Leeds Kitchen", matrix.getSubLocations().get(0).getSubLocationName());
        assertEquals("2", matrix.getSubLocations().get(0).getCombos().get(0).getCount());
        assertEquals("Loaf weight", matrix.getTaskList().get(2).getTaskName());
        assertEquals("3", matrix.getTaskList().get(2).getDepartment());
        assertEquals(2, matrix.getTaskGroupList().get(0).getTaskGroupTasks().size());
        assertEquals("5", matrix.getFixedItems().get(0).getFixedItemSchedules().get(0).getId());
        assertEquals("Twelve", matrix.getTaskCombos().get(0).getChoices().get(1).getDesc());
        assertEquals("Acme Foods", matrix.getCustomers().get(0).getCustomerName());
        assertEquals("2", matrix.getAreas().get(0).getAreaRoles().get(0).getRoleId());
        assertEquals("Bloggs", matrix.getPeople().get(0).getLastName());
        assertEquals("IMG-0001", matrix.getTaskImages().get(0).getImgName());
        // Three products, the count written into the matrix, so readProductMetrix stopped waiting
        // at the right point.
        assertEquals(3, matrix.getProducts().size());
        assertEquals("White loaf", matrix.getProducts().get(0).getProductName());
        assertEquals("4", matrix.getProducts().get(0).getFixedItems().get(0).getId());

        // The second user in the matrix, at index 1.
        User sam = userMatrix.getUsers().get(1);
        assertEquals("sam", sam.getName());
        assertEquals("bread", sam.getPassword());
        assertEquals("Bakery", sam.getDepartments().get(1).getName());
        assertEquals("Ms", userMatrix.getTitles().get(1).getName());
    }

    @Test
    public void missingTemplateIsFetchedAndStored() throws Exception {
        // Port 0 lets the server choose a free port, and the temporary folder keeps its state for
        // this run only.
        StubServer server = new StubServer(0, DATA, Files.createTempDirectory("state").toFile());
        Constants.SERVER_URL = server.getSiteUrl();
        // The site serves its data to a device registered with it (stubs/server/data/Devices.xml)
        // once the device has checked in.
        AppUtil.configObj.setDeviceUUID("0f6a1c2e-5b7d-4e8f-9a10-2b3c4d5e6f70");
        // Blocks on the check-in with get(), so the site knows the device before the download
        // starts; the response itself is ignored.
        new CheckForUpdates(response -> { }).execute().get();
        TaskList task = new TaskList();
        task.setId("12");
        task.setBuildNo("3");
        // A one-element array lets the callback lambda store the result for the loop below to
        // read.
        final TaskList[] delivered = new TaskList[1];
        try {
            // Runs on the thread pool so this thread stays free to drain the main looper, where
            // AsyncTask delivers the callback.
            new DownloadSingleTaskTemplate(context, task, (downloadedTask, scheduledTask) -> delivered[0] = downloadedTask, false)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Up to 100 rounds of 50 ms, about 5 seconds, idling the main looper each round until
            // the callback arrives.
            for (int i = 0; i < 100 && delivered[0] == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // In finally, so the server stops even when the download throws.
            server.stop();
        }

        // The callback must hand back the same TaskList that was passed in.
        assertEquals(task, delivered[0]);
        // Template files are named from the task's id and build: id 12 with build 3 gives
        // Task12b3.txt.
        String stored = AppUtil.readXMLFromFile(AppUtil.getDirectoryInsideSite("TaskTemplates"), "Task12b3.txt");
        // Parsing with Persister shows the stored file is readable template XML, not just present.
        TaskTemplate read = new Persister().read(TaskTemplate.class, stored);
        assertEquals("Fridge temperature", read.getTaskName());
        assertEquals("5", read.getTaskType().getId());
        Check check = read.getChecks().get(0);
        assertEquals("1", check.getCheckType().getId());
        assertEquals("N", check.getTriggers().get(0).getTriggerValue());
        assertEquals("3", check.getTriggers().get(0).getWorkflow().getId());
        assertEquals("Why not?", check.getTriggers().get(0).getCheck().getCheckName());
        assertEquals("IMG-0001", read.getChecks().get(1).getCheckImages().get(0).getImageId());
        assertEquals("0,5", read.getChecks().get(1).getMetaData());
    }

    private static String data(String name) throws Exception {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }
}
