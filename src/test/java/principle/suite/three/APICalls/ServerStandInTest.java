/*
 * Drives the app's API tasks against a StubServer started in the same process on a port it picks.
 * The server serves the files in stubs/server/data and keeps what it receives in a per-test
 * temporary folder. Before each test, startServer rewrites the process-wide AppUtil and Constants
 * state: the server URL, a settings object with REGISTERED_DEVICE as the device UUID, and a single
 * active, registered site. Every task runs in the background and reports through a listener. await
 * pumps the main looper until that listener has recorded something, so assertions run only after a
 * result has arrived. The second test depends on the order of its steps, since each step leaves
 * state in AppUtil or on the server for the next one.
 */
package principle.suite.three.APICalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import principle.suite.three.R;
import principle.suite.three.input.parsing.checkUpdatesV2.PingResponse;
import principle.suite.three.input.parsing.order.OrderMatrix;
import principle.suite.three.input.parsing.order.OrderTrayMatrix;
import principle.suite.three.interfaces.AddParcelListener;
import principle.suite.three.interfaces.OrderMatrixListener;
import principle.suite.three.interfaces.OrderTrayMatrixListener;
import principle.suite.three.interfaces.RegisterListener;
import principle.suite.three.interfaces.ServerListener;
import principle.suite.three.models.Settings;
import principle.suite.three.models.Site;
import principle.suite.three.output.parsing.upload.UploadSession;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import stubserver.StubServer;

/**
 * The app's own API classes against the server stand-in (stubs/server), started in-process on a
 * free loopback port with the site's data: registration is refused, and a device registered
 * earlier pings, syncs the site, picks an order, uploads a session that puts it on a tray and adds
 * a parcel to a store's tote.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    /** Listed as registered in stubs/server/data/Devices.xml. */
    private static final String REGISTERED_DEVICE = "0f6a1c2e-5b7d-4e8f-9a10-2b3c4d5e6f70";

    /**
     * A fresh folder for each test, so a session stored by one test never shows up in another; the
     * upload step looks for its file here.
     */
    @Rule
    public TemporaryFolder serverState = new TemporaryFolder();

    private StubServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take a free port, which getSiteUrl then includes; the data path
        // is relative to the working directory.
        server = new StubServer(0, new File("stubs/server/data"), serverState.getRoot());
        context = RuntimeEnvironment.getApplication();
        // The instance is discarded; only what the constructor does with the context is wanted.
        new AppUtil(context);
        Constants.SERVER_URL = server.getSiteUrl();
        Constants.IS_LOGGED_IN = false;
        // A new Settings object each time, so a UUID that a test changes does not carry over into
        // the next test.
        AppUtil.configObj = new Settings();
        AppUtil.configObj.setDeviceUUID(REGISTERED_DEVICE);
        Site site = new Site();
        site.setSiteName("Leeds");
        site.setSiteUrl(server.getSiteUrl());
        site.setActive(true);
        site.setRegister(true);
        // SiteDeviceID 1 matches the entry of REGISTERED_DEVICE in the server's device list.
        site.setSiteDeviceID(1);
        site.setRegistrationCode("LEEDS-1");
        ArrayList<Site> sites = new ArrayList<>();
        sites.add(site);
        AppUtil.configObj.setSites(sites);
    }

    @After
    public void stopServer() {
        // Releases the port, and runs even when a test fails.
        server.stop();
    }

    /** Runs the main looper until done holds (the AsyncTasks work on their own threads). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds in all; each round runs what the tasks
        // have posted to the main looper before checking again.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle picks up a result posted during the final sleep; the assertion turns a
        // timeout into a clear failure instead of a null result.
        ShadowLooper.idleMainLooper();
        assertTrue("no answer from the server stand-in", done.getAsBoolean());
    }

    private PingResponse checkForUpdates() throws Exception {
        AtomicReference<PingResponse> reply = new AtomicReference<>();
        // The response object itself is the signal: await stops once the listener has stored a
        // non-null value.
        new CheckForUpdates(reply::set).execute();
        await(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void registrationIsRefusedAndOnlyADeviceRegisteredEarlierIsValid() throws Exception {
        List<String> register = new ArrayList<>();
        new RegisterManager(context, server.getSiteUrl(), new RegisterListener() {
            public void onSuccess(String response) { register.add("success " + response); }
            public void onFail(int state) { register.add("fail"); }
            public void onNull(int state) { register.add("null"); }
            public void onNoLicences(int state) { register.add("no licences"); }
            public void onExpired(int state) { register.add("expired"); }
        }).execute();
        await(() -> !register.isEmpty());
        // Exactly one callback fired, and it was the no-licences one, so the server refused a new
        // registration.
        assertEquals("[no licences]", register.toString());

        assertEquals("True", checkForUpdates().getSystemState().getIsValid());
        // The next ping sends the UUID held in configObj, so changing it there is enough to ask as
        // an unknown device.
        AppUtil.configObj.setDeviceUUID("a-device-never-registered");
        assertEquals("False", checkForUpdates().getSystemState().getIsValid());
    }

    @Test
    public void registeredDeviceSyncsPicksAndUploads() throws Exception {
        List<String> ping = new ArrayList<>();
        new PingManager(context, server.getSiteUrl(), new ServerListener() {
            public void onSuccess() { ping.add("success"); }
            public void onFail() { ping.add("fail"); }
            public void onNull() { ping.add("null"); }
        }, false).execute();
        await(() -> !ping.isEmpty());
        assertEquals("[success]", ping.toString());
        // A successful ping also sets the broker flag checked here.
        assertTrue(AppUtil.isBrokerActive);

        // The whole download chain: user, system and product matrices, images and templates; on
        // full success the pinged UIDs are committed to the site.
        PingResponse state = checkForUpdates();
        // This is the same Site object the setup put in configObj; the download writes its UIDs
        // into it, which is why it is read again below.
        Site site = AppUtil.getActiveSite();
        // Offline, nothing is fetched and no pinged UID is committed to the site.
        ConnectivityManager network = context.getSystemService(ConnectivityManager.class);
        // Saved so it can be restored once the offline case has been checked.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        String userUid = site.getUserMatrixUID();
        new DownloadManager(context, false, state).execute();
        // The offline failure shows only a toast, so the wait is on the toast's text.
        await(() -> context.getString(R.string.failed_download).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(userUid, site.getUserMatrixUID());
        shadowOf(network).setActiveNetworkInfo(online);
        new DownloadManager(context, false, state).execute();
        // The site's task matrix UID matching the pinged one marks that the commit has happened;
        // the user matrix UID is then checked as well.
        await(() -> state.getSystemState().getTaskMatrixUID().equals(site.getTaskMatrixUID()));
        assertEquals(state.getSystemState().getUserMatrix(), site.getUserMatrixUID());
        // Three is the number of products in the server's data.
        assertEquals(3, AppUtil.systemMatrix.getProducts().size());
        assertTrue(new File(AppUtil.getDirectoryInsideSite("TaskTemplates"), "Task18b1.txt").exists());
        assertTrue(new File(AppUtil.getDirectoryInsideSite("ProductImages"), "P100A.jpg").exists());
        // The first downloaded user acts as the logged-in user; the pick below must come back
        // locked to that user's id.
        AppUtil.activeUser = AppUtil.userMatrix.getUsers().get(0);
        Constants.IS_LOGGED_IN = true;

        // Picking locks the most urgent new order to this user; another pick gets the next one.
        AtomicReference<OrderMatrix> picked = new AtomicReference<>();
        OrderMatrixListener pickListener = new OrderMatrixListener() {
            public void onSuccess(OrderMatrix orderMatrix) { picked.set(orderMatrix); }
            public void onFail() { }
            public void onNull() { }
            public void onTimeOut() { }
        };
        new PickAnOrder(context, pickListener, false).execute();
        await(() -> picked.get() != null);
        assertEquals("SO1001", picked.get().getOrder().getOrderNo());
        assertEquals(AppUtil.activeUser.getId(), picked.get().getOrder().getUserID());

        // A finished session puts the order on a tray; the server keeps it and the tray finds it.
        String uid = "5e55a0d1-0001";
        // Uploads are taken from the Tasks queue folder, where a session file is named by its UID
        // plus .txt.
        File queued = new File(AppUtil.getDirectoryInsideQueue("Tasks"), uid + ".txt");
        // The answer to check 1804 carries TR09, the value PickAnOrderTray asks for below, and the
        // Order element ties SO1001 to this session.
        Files.writeString(queued.toPath(), "<TaskSession><TaskID>18</TaskID><Build>1</Build><SchID>0</SchID><UID>" + uid
                + "</UID><DUID>" + REGISTERED_DEVICE + "</DUID><Ver>1.0</Ver><WOID>0</WOID><Order id=\"1\" UID=\"ORD-0001\" OrderNo=\"SO1001\"/>"
                + "<Answers><Answer checkid=\"1804\" build=\"1\" ct=\"40\"><Type>1</Type><AnswerValue>TR09</AnswerValue></Answer></Answers></TaskSession>");
        List<Boolean> uploaded = new ArrayList<>();
        new UploadTask(context, uploaded::add).execute(new UploadSession(uid + ".txt", false));
        await(() -> !uploaded.isEmpty());
        assertEquals("[true]", uploaded.toString());
        // A successful upload removes the queued file, and the server keeps the session as
        // Sessions/UID.xml in the state folder.
        assertFalse(queued.exists());
        assertTrue(new File(serverState.getRoot(), "Sessions/" + uid + ".xml").exists());
        AtomicReference<OrderTrayMatrix> tray = new AtomicReference<>();
        new PickAnOrderTray(context, new OrderTrayMatrixListener() {
            public void onSuccess(OrderTrayMatrix orderTrayMatrix) { tray.set(orderTrayMatrix); }
            public void onFail() { }
            public void onNull() { }
            public void onTimeOut() { }
        }, false, "TR09").execute();
        await(() -> tray.get() != null);
        assertEquals("SO1001", tray.get().getOrders().get(0).getOrderNo());

        // A parcel scanned for a store goes into that store's tote, as the add-parcel check sends
        // it; the same parcel is refused at another store. Volley answers on the main looper.
        List<String> parcels = new ArrayList<>();
        AddParcelListener parcelListener = new AddParcelListener() {
            public void onSuccess(boolean isAdded, boolean weightExceeded) { parcels.add(isAdded + " " + weightExceeded); }
            public void onFail() { parcels.add("fail"); }
            public void onNull() { parcels.add("null"); }
            public void onTimeOut() { parcels.add("time out"); }
        };
        String parcel = "<Answer checkid=\"1901\" build=\"1\" ct=\"61\"><Type>1</Type><AnswerValue>PCL-0001</AnswerValue></Answer>";
        new AddParcel(context, parcelListener, false, "SL0010~1~1~PCL-0001", uid, parcel).execute();
        // parcels is shared by both calls, so each wait counts results instead of checking for any
        // result at all.
        await(() -> parcels.size() == 1);
        new AddParcel(context, parcelListener, false, "SL0011~1~1~PCL-0001", uid, parcel).execute();
        await(() -> parcels.size() == 2);
        // Each entry reads isAdded, then weightExceeded: the parcel is added the first time and
        // refused the second, with no weight exceeded either time.
        assertEquals("[true false, false false]", parcels.toString());
    }
}
