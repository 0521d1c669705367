/*
 * Builds the static state every task test starts from, along with the steps those tests share.
 * start runs a StubServer over the data folder with a fresh temp folder for what it receives,
 * registers the device to one active site at the server's URL, loads the system, product and user
 * matrices into AppUtil, writes each task template into the site folder as .txt and marks a user
 * logged in. The other helpers open task lists, tap rows with real touch events, run the queued
 * upload services, drain the main looper, and read back what the server stored under state.
 */
package principle.suite.three.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.ArrayList;

import principle.suite.three.R;
import principle.suite.three.input.parsing.product_matrix.ProductMatrix;
import principle.suite.three.input.parsing.system_matrix.SystemMatrix;
import principle.suite.three.input.parsing.task_template.TaskTemplate;
import principle.suite.three.input.parsing.user_matrix.User;
import principle.suite.three.input.parsing.user_matrix.UserMatrix;
import principle.suite.three.models.Settings;
import principle.suite.three.models.Site;
import principle.suite.three.output.parsing.suspend.SuspendedItems;
import principle.suite.three.service.UploadService;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The state the tests of running tasks begin from: the stand-in server's site, this device
 * registered with it, the site's data and task templates on the device, and jo logged in.
 */
public class TaskSite {

    /**
     * The folder of matrices and templates, relative to the working directory in which the tests
     * run.
     */
    static final File DATA = new File("stubs/server/data");
    static final String REGISTERED_DEVICE = "0f6a1c2e-5b7d-4e8f-9a10-2b3c4d5e6f70";

    /**
     * Both are replaced by each start; the server writes what it receives into subfolders of
     * state, such as Sessions and Groups.
     */
    static StubServer server;
    static File state;

    static void start() throws Exception {
        state = Files.createTempDirectory("stubserver").toFile();
        server = new StubServer(0, DATA, state);
        new AppUtil(RuntimeEnvironment.getApplication());
        Site site = new Site();
        site.setSiteName("Leeds");
        site.setSiteUrl(server.getSiteUrl());
        site.setActive(true);
        site.setRegister(true);
        site.setTested(true);
        site.setSiteDeviceID(1);
        Settings settings = new Settings();
        settings.setDeviceUUID(REGISTERED_DEVICE);
        settings.setSites(new ArrayList<>());
        settings.getSites().add(site);
        AppUtil.configObj = settings;
        // Points the app's requests at the server just started and marks the device as registered
        // and online.
        Constants.SERVER_URL = server.getSiteUrl();
        Constants.IS_REGISTERED = true;
        AppUtil.isConnected = true;
        AppUtil.isBrokerActive = true;

        Persister persister = new Persister(new AnnotationStrategy());
        AppUtil.systemMatrix = persister.read(SystemMatrix.class, new File(DATA, "SystemMatrix.xml"), false);
        // Products are read from their own file and attached to the system matrix, where the task
        // lists and TaskRun.start read them.
        AppUtil.systemMatrix.setProducts(persister.read(ProductMatrix.class, new File(DATA, "ProductMatrix.xml"), false).getProducts());
        // The site's data gives no AutoTimeout, which logs the user out at once.
        AppUtil.systemMatrix.getDeviceSettings().setmAutoTimeout(30);
        // The site records the loaded system matrix's version as its task matrix UID.
        site.setTaskMatrixUID(AppUtil.systemMatrix.getVersion());
        AppUtil.userMatrix = persister.read(UserMatrix.class, new File(DATA, "UserMatrix.xml"), false);
        // Each template is read and written back through the Persister under the same name with
        // .xml replaced by .txt, so a file in the folder that does not parse as a TaskTemplate
        // makes start throw.
        for (File template : new File(DATA, "TaskTemplates").listFiles()) {
            persister.write(persister.read(TaskTemplate.class, template, false),
                    new File(AppUtil.getDirectoryInsideSite("TaskTemplates"), template.getName().replace(".xml", ".txt")));
        }
        // If several users match, the last one is kept; if none matches, activeUser keeps its
        // earlier value.
        for (User user : AppUtil.userMatrix.getUsers()) {
            if (user.getName().equals("jo")) {
                AppUtil.activeUser = user;
            }
        }
        Constants.IS_LOGGED_IN = true;
        // A new empty list, so sessions suspended in earlier tests never appear.
        AppUtil.suspendedItems = new SuspendedItems();
        AppUtil.infraredScannerValue = "";
    }

    static void stop() {
        server.stop();
    }

    /**
     * The task list of an entity as the search and scan screens open it: kind 0 fixed item, 1
     * product, 2 sub-location, at this index of the system matrix.
     */
    static SearchTaskAltActivity taskList(int kind, int index, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTaskAltActivity.class);
        // kind 0, 1 or 2 and the index select the entity, as the Javadoc above lists them.
        intent.putExtra("id", kind);
        intent.putExtra("pos", index);
        intent.putExtra("title", "");
        intent.putExtra("key_name", name);
        SearchTaskAltActivity activity = Robolectric.buildActivity(SearchTaskAltActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps a task in a task list and confirms it: the screen that starts. */
    static Intent startTask(SearchTaskAltActivity taskList, String taskName) throws InterruptedException {
        RecyclerView rows = taskList.findViewById(R.id.itemList);
        click(rows, row(rows, taskName));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return shadowOf(taskList).getNextStartedActivity();
    }

    /** Runs the services the app has started, as Android would, until none is left. */
    static void runServices() throws InterruptedException {
        Intent intent;
        // Takes each started service intent once; services started while one runs are picked up in
        // a later round.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Only UploadService is run; any other service intent is taken and dropped.
            if (intent.getComponent().getClassName().equals(UploadService.class.getName())) {
                Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
            }
            settle();
        }
    }

    /** The sessions the server holds, by GUID. */
    static String[] uploaded(String folder) {
        String[] files = new File(state, folder).list();
        // The folder is missing until the server stores something in it, so an empty array means
        // nothing was uploaded.
        return files == null ? new String[0] : files;
    }

    /** Starts Fridge 1's Fridge temperature task from its task list. */
    static StartTaskActivity startFridgeTask() throws Exception {
        StartTaskActivity task = Robolectric.buildActivity(StartTaskActivity.class,
                startTask(taskList(0, 0, "Fridge 1"), "Fridge temperature")).setup().get();
        settle();
        return task;
    }

    /** Answers the Fridge temperature task's first check and suspends the task. */
    static void suspendFridgeTask() throws Exception {
        StartTaskActivity task = startFridgeTask();
        task.findViewById(R.id.yesButton).performClick();
        task.findViewById(R.id.next_button).performClick();
        settle();
        suspend(task);
    }

    /** Suspends a task by its Suspend button, confirmed. */
    static void suspend(StartTaskActivity task) throws Exception {
        task.findViewById(R.id.suspend_button).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        settle();
        // A suspend that leaves the task open fails the calling test here.
        if (!task.isFinishing()) throw new AssertionError("the suspended task is still open");
    }

    /** Taps a row of a list, laid out in its screen of 480 x 800 px, the way RecyclerTouchListener sees a tap. */
    static void click(RecyclerView list, int position) {
        // The screen is measured and laid out at 480 x 800 so the row has real bounds; a position
        // of -1 leaves no row view and x below throws.
        list.scrollToPosition(position);
        View screen = list.getRootView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The tap lands 5 px inside the row's top-left corner.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point, which the list's touch listener reads as a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the first row of a list whose texts hold this text, or -1. */
    static int row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(list, i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The texts of a list's row, joined. */
    static String text(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binds a new holder instead of reading views on screen, so rows that are scrolled out of
        // view are read as well.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return texts(holder.itemView).trim();
    }

    /**
     * Walks the views depth-first and adds a space after each TextView's text, so a row showing
     * "Fridge 1" and "Kitchen" gives "Fridge 1 Kitchen "; buttons are TextViews, so their labels
     * count too.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Runs what the main thread and the background tasks have queued until nothing is left. */
    static void settle() throws InterruptedException {
        // 50 rounds of 100 ms of looper time with 20 ms of real sleep let background threads post
        // their results, about 5 s of looper clock and 1 s of wall time in all.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A last idle runs whatever is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
