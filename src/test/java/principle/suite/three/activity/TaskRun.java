/*
 * Test helper that runs one task template in StartTaskActivity with only the chosen checks. start
 * finds the template's index in the system matrix, rewrites the device copy of the template
 * without the other Check elements, sets the static product and fixed-item selection, and builds
 * the activity from the intent extras. The instance methods act on that activity and idle the main
 * looper after each tap, so that the handlers a tap posts run before the next step. uploaded
 * compares the server's Sessions folder before and after running the services to find the new
 * session and return its Answer elements, which field and values turn into text.
 */
package principle.suite.three.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import principle.suite.three.R;
import principle.suite.three.models.FixedItemView;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.newOCR.NewOcrCameraActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper on TaskSite's site: one of the stand-in server's task templates, cut down to the
 * named checks, run in StartTaskActivity at the first entity of its kind; the user's steps; the
 * dialog that refuses a step; the answers of the session that reached the server.
 */
final class TaskRun {

    /**
     * Kept so a test can drive further lifecycle steps; activity is the instance the controller
     * held when this run was built.
     */
    final ActivityController<StartTaskActivity> controller;
    final StartTaskActivity activity;

    private TaskRun(ActivityController<StartTaskActivity> controller) {
        this.controller = controller;
        activity = controller.get();
    }

    static TaskRun start(String taskId, String... checkIds) throws Exception {
        int index = 0;
        // A linear search by id; a taskId that is not in the task list runs the index past the
        // end, and get then throws IndexOutOfBoundsException.
        while (!AppUtil.systemMatrix.getTaskList().get(index).getId().equals(taskId)) {
            index++;
        }
        // For example, task 15 at build 1 gives Task15b1, read as an .xml file from the data
        // folder and written as a .txt file to the site folder.
        String name = "Task" + taskId + "b" + AppUtil.systemMatrix.getTaskList().get(index).getBuildNo();
        Document template = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(TaskSite.DATA, "TaskTemplates/" + name + ".xml"));
        Node checks = template.getElementsByTagName("Checks").item(0);
        List<String> kept = Arrays.asList(checkIds);
        for (Node check = checks.getFirstChild(); check != null; ) {
            // The next sibling is taken before any removal, because a removed node is detached and
            // its next sibling would no longer lead through the list.
            Node following = check.getNextSibling();
            // Only Element children are tested, so text nodes stay; every check whose id is not
            // listed is removed, and an empty checkIds removes all of them.
            if (check instanceof Element && !kept.contains(((Element) check).getAttribute("id"))) {
                checks.removeChild(check);
            }
            check = following;
        }
        // Overwrites the copy that TaskSite.start wrote, so the activity loads the cut-down
        // template.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(template),
                new StreamResult(new File(AppUtil.getDirectoryInsideSite("TaskTemplates"), name + ".txt")));
        // The TaskType id becomes the tt_id extra of the intent.
        String kind = ((Element) template.getElementsByTagName("TaskType").item(0)).getAttribute("id");
        // as the task lists of the first fixed item and product set them
        FixedItemView.FITypeid = 0;
        AppUtil.productIndexPSI = 0;
        // Selects the first product, so the system matrix must hold at least one.
        AppUtil.productIDPSI = AppUtil.systemMatrix.getProducts().get(0).getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartTaskActivity.class)
                .putExtra("tt_id", Integer.parseInt(kind)).putExtra("pr_id", 0).putExtra("sl_id", 0)
                .putExtra("task_template_index", index);
        // setup drives the activity through create, start and resume; the idle that follows runs
        // what those steps posted.
        TaskRun run = new TaskRun(Robolectric.buildActivity(StartTaskActivity.class, intent).setup());
        ShadowLooper.idleMainLooper();
        return run;
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the views of the check on show that read this text (buttons, tick boxes). */
    void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitively and by substring, so the equals test keeps
        // only exact matches, and every exact match is clicked.
        view(R.id.check_layout).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    void select(int spinner, String item) {
        Spinner list = view(spinner);
        // Selects the last position whose text equals item; with no match the selection stays as
        // it was.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(item)) {
                list.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Does not idle the looper; the typed value is read when a later step such as next runs.
     */
    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** The name of the check on show. */
    String check() {
        String header = ((TextView) view(R.id.checkNameTextView)).getText().toString();
        // Returns the text after the first "-  ", so a header of "1 -  Notes" gives "Notes";
        // without that separator indexOf is -1 and the first two characters are dropped.
        return header.substring(header.indexOf("-  ") + 3);
    }

    /** Takes a picture in the OCR camera screen that the last click opened. */
    void readText() {
        // Takes the oldest started activity not yet taken, which must be the camera screen opened
        // by the last click.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(NewOcrCameraActivity.class, camera).setup().get()
                .findViewById(R.id.capture_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the work of other threads (Glide's loads, readers) that the main looper then finishes (for 5 s at most). */
    void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s limit; on timeout it returns without failing, so the
        // caller must assert the result.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    void next() {
        click(R.id.next_button);
    }

    /** Taps the confirm button of the dialog on show. */
    void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The message of the dialog that the last step showed ("" when none), which is then closed. */
    String refusal() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" both when no dialog was ever shown and when the latest one is already closed.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        // Dismissing first means a second call on the same dialog returns ""; the message view is
        // still read after the dismissal.
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** The answers of the session that the finished task uploaded to the server. */
    List<Element> uploaded() throws Exception {
        // The listing taken before the services run lets only a session written by this run be
        // picked.
        List<String> before = Arrays.asList(TaskSite.uploaded("Sessions"));
        TaskSite.runServices();
        for (String session : TaskSite.uploaded("Sessions")) {
            if (!before.contains(session)) {
                NodeList answers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new File(TaskSite.state, "Sessions/" + session)).getElementsByTagName("Answer");
                List<Element> list = new ArrayList<>();
                for (int i = 0; i < answers.getLength(); i++) {
                    list.add((Element) answers.item(i));
                }
                return list;
            }
        }
        // Gives null when running the services produced no new session.
        return null;
    }

    /** An answer's element, such as AnswerValue or Tag ("" when absent). */
    static String field(Element answer, String name) {
        NodeList found = answer.getElementsByTagName(name);
        // Reads only the first matching descendant, so field(answer, "Tag") returns "" when the
        // answer has no Tag.
        return found.getLength() == 0 ? "" : found.item(0).getTextContent();
    }

    /** checkid=AnswerValue; for each answer. */
    static String values(List<Element> answers) {
        StringBuilder text = new StringBuilder();
        for (Element answer : answers) {
            // For example, two answers give "1503=Fail;1504=G;".
            text.append(answer.getAttribute("checkid")).append('=').append(field(answer, "AnswerValue")).append(';');
        }
        return text.toString();
    }
}
