/*
 * Runs one task session over the checks of a TaskTemplate, showing one check at a time. Either
 * constructor builds or restores the TaskSession, verifies that every check type can be created,
 * expands looped check types into repeated entries of allChecks and registers on EventBus.
 * initializeCheck or resumeTask then shows the entry at checkCount through processCheck. next()
 * validates the shown check, checkValid stores its answer and pushes the check on
 * checkTriggersStack, and multiTriggersHandler either shows a triggered check or advances
 * checkCount through moveToNextCheck. The fields check, checkCount, isPerforming and
 * isAnswerChanged are shared by all these steps, and finishTask, the abortTask overloads and
 * processSuspendTask end the run by handing the session to upload, group or suspend storage and
 * closing the activity.
 */
package principle.suite.three.task_handling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.simpleframework.xml.Serializer;

import principle.suite.three.R;
import principle.suite.three.activity.StartTaskActivity;
import principle.suite.three.check.ProductUsedByDate;
import principle.suite.three.check.StoreReturn;
import principle.suite.three.check.TaskComboLooping;
import principle.suite.three.check.pallet.ClosePalletPrint;
import principle.suite.three.check.parcelPrinting.CloseTotePrint;
import principle.suite.three.enums.SessionStatus;
import principle.suite.three.events.GroupTaskAborted;
import principle.suite.three.events.GroupTaskSession;
import principle.suite.three.exception_handling.TaskSessionException;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.input.parsing.system_matrix.TaskCombos;
import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.Check;
import principle.suite.three.input.parsing.task_template.TaskTemplate;
import principle.suite.three.input.parsing.task_template.Trigger;
import principle.suite.three.interfaces.CheckInterface;
import principle.suite.three.interfaces.NextCallback;
import principle.suite.three.interfaces.OnCompleted;
import principle.suite.three.models.TaskUploadModel;
import principle.suite.three.output.parsing.suspend.Task.SuspendTask;
import principle.suite.three.output.parsing.task_group.SessionInfo;
import principle.suite.three.output.parsing.task_group.TaskGroup;
import principle.suite.three.output.parsing.upload.SessionUtils;
import principle.suite.three.output.parsing.upload.TaskSession;
import principle.suite.three.service.UploadService;
import principle.suite.three.task_handling.saving.DeleteTempSession;
import principle.suite.three.task_handling.saving.SaveTempSession;
import principle.suite.three.task_handling.saving.TaskSaveManager;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.Constants;
import principle.suite.three.utils.EditTextUtils;
import principle.suite.three.utils.TaskUtils;
import principle.suite.three.utils.Utils;

/**
 * The context given to either constructor is cast to StartTaskActivity when the task ends or
 * cannot start, and to NextCallback after every validation, so it has to be an activity of that
 * class that also implements NextCallback. Instance state is used from the UI thread, except in
 * processSuspendTask's background step, which reads check, allChecks and checkCount.
 */
public class TaskManager {

    /**
     * True only between a successful processCheck and the next press of Next. next() and
     * nextFORPSU() clear it before validating, so a second press during handling is ignored.
     * checkValid sets it back after a failed validation, and moveToNextCheck advances only while
     * it is false.
     */
    private boolean isPerforming = false;
    /**
     * Result of compareBeforeAndAfterAnswers for the check just validated. The trigger handlers
     * read it to decide whether answers under the check's trigger branches must be cleared before
     * a triggered check is shown, and reset it to false once they have done so.
     */
    private boolean isAnswerChanged = false;
    /**
     * Snapshot of the shown check's answers, taken by setBeforeAnswers right before the check's UI
     * runs, so that checkValid can tell whether the user changed the answer.
     */
    private ArrayList<Answer> beforeAnswers;
    private TextView locationName;
    private String locationNameWithoutLoop;
    /**
     * Title suffix with the loop iteration. getCurrentPosition sets it only while the current
     * entry belongs to a run of equal check ids; otherwise it keeps the value from the last such
     * entry, and it is null if none has been shown.
     */
    private String locationNameWithLoopNumber;
    /**
     * Non-null when the task runs inside a group. It decides whether finishTask saves into a group
     * session or finishes on its own, and updateTaskGroup replaces it when a TaskGroup is posted
     * on EventBus.
     */
    private TaskGroup taskGroup;

    private Context context;
    /**
     * The check being shown or evaluated. multiTriggersHandler and handleHidden reassign it and
     * processCheck replaces it, so helpers such as setNCValue, removeCheckAnswer and
     * executeTriggerHandler act on whichever check was set last.
     */
    private Check check;
    private LinearLayout checkLayout;
    /**
     * UI and validation for the shown check, created by CheckFactory in processCheck. Navigation
     * methods call minimize on it before another check replaces it.
     */
    private CheckInterface checkInterface;
    /**
     * Index into allChecks of the top-level entry in progress. Triggered child checks are shown
     * without changing it. moveToNextCheck, previous, exitLoop, resumeTask and navigateToCheck are
     * the places that move it.
     */
    private int checkCount;
    private Reader reader;
    private TaskSession taskSession;

    /**
     * Passed on to temporary saves, suspend files and the task group screen.
     */
    private String taskType;
    private String taskTypeId;

    public TaskSession getTaskSession() {
        return taskSession;
    }

    private SessionInfo sessionInfo;
    /**
     * Answers handed to the upload model and, on a group abort, to the session. The resume
     * constructor takes them from the restored session; the first constructor starts with an empty
     * list.
     */
    private ArrayList<Answer> answers;
    /**
     * The template's check list after loop expansion, so one template check can occupy several
     * consecutive entries with the same check id. checkCount and every index used below refer to
     * positions in this expanded list.
     */
    private ArrayList<Check> allChecks;
    /**
     * Scan flags given by the caller. finishTask uses them to choose which main tab, if any, opens
     * after the task.
     */
    private boolean isScanSuspended;
    private boolean isScanTask;
    /**
     * Set only by the resume constructor. When it is true, finishTask opens the main activity on
     * tab 2.
     */
    private boolean isLoginResumed;
    private TaskTemplate taskTemplate;
    private Serializer serializer;
    private NextCallback nextCallback;
    /**
     * True for a task resumed from a suspend, and set only by the resume constructor. It stops the
     * PSI pass from writing clones, and it makes finishTask mark the suspended item as executed.
     */
    private boolean isTaskSuspended;
    /**
     * Check type ids of every check and every nested triggered check, duplicates included, given
     * to CheckFactory.isAllChecksAvailable.
     */
    private ArrayList<String> checksIdsForValidation;
    /**
     * Set from outside. When true, finishAndOpenActivity reopens the task group screen before
     * closing this activity.
     */
    private boolean hasTaskGroupActivity;
    /**
     * Three entries written when a component check's trigger fires. The first is "1" for the
     * total-weight mode or "2" for the per-component mode, followed by the trigger value and the
     * entered value. setAlertAnswer reads it to word an alert that follows such a check.
     */
    private ArrayList<String> triggerValueHistoryPCW;
    /**
     * Counters filled by calculationForGCC through updateCalculationCheckCount. For counted type
     * "26", the first three hold the R, A and G answer counts. For types "1", "56" and "2", they
     * hold positive answers, negative answers, the summed weight of positive answers and the
     * summed weight of all weighted answers.
     */
    private int calCheckCount1, calCheckCount2, calCheckCount3, calCheckCount4;
    /**
     * Raised inside the recursive walk of calculateMultiTriggerAnswers. It stops that recursion,
     * the loop in calculateTriggerAnswers and the outer while loop of calculationForGCC together.
     */
    private boolean breakTriggersRecrussion;
    /**
     * Stack of checks whose triggers are being walked, with the top at the end. Each check on it
     * keeps its own current trigger index and trigger-available flag, so after a triggered branch
     * finishes, the walk continues with the parent's next trigger.
     */
    private ArrayList<Check> checkTriggersStack;


    private boolean isRunThread = false;
    private boolean isNeedSaveTask = true;

    /**
     * Starts a new session. Session info comes from the active order in AppUtil.orderMatrix when
     * that order has an id, and otherwise from the template and active user alone; disruption
     * values are passed through unchanged. Failures in these steps are printed and construction
     * goes on, so the session can be left partly filled.
     */
    public TaskManager(boolean isScanSuspended, boolean isScanTask, TaskTemplate taskTemplate, LinearLayout checkLayout, Context context, int disruptionLevel, int disruptionNumber, int numberofDisruption, boolean isTaskSuspended, TextView locationName, String locationNameWithoutLoop, TaskGroup taskGroup, String taskType, String taskTypeId) throws TaskSessionException
    {
        this.isScanSuspended = isScanSuspended;
        this.isScanTask = isScanTask;
        this.checkLayout = checkLayout;
        this.taskTemplate = taskTemplate;
        this.context = context;
        checkCount = 0;
        taskSession = new TaskSession();
        sessionInfo = new SessionInfo();
        answers = new ArrayList<>();
        checkTriggersStack = new ArrayList<>();
        // Stays empty when the package lookup fails, and that empty name is what goes into session
        // info.
        String appversionName="";
        try {
            appversionName= Utils.getAppVersionName(checkLayout.getContext());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(AppUtil.orderMatrix != null && AppUtil.orderMatrix.getOrder() != null && AppUtil.orderMatrix.getOrder().getId() != null){
            try {
                taskSession.prepareSessionInfo(AppUtil.orderMatrix.getOrder().getId(),AppUtil.orderMatrix.getOrder().getUid(),AppUtil.orderMatrix.getOrder().getPickRef(),AppUtil.orderMatrix.getOrder().getOrderNo(),AppUtil.orderMatrix.getOrder().getStatusNo(),taskTemplate.getTaskId(), taskTemplate.getBuildNo(),disruptionLevel,numberofDisruption, disruptionNumber, taskTemplate.getTaskType().getId(), taskTemplate.getDepartment().getId(), AppUtil.activeUser.getId(), AppUtil.activeUser.getTitleId(), isTaskSuspended, appversionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                taskSession.prepareSessionInfo(taskTemplate.getTaskId(), taskTemplate.getBuildNo(),disruptionLevel,numberofDisruption, disruptionNumber, taskTemplate.getTaskType().getId(), taskTemplate.getDepartment().getId(), AppUtil.activeUser.getId(), AppUtil.activeUser.getTitleId(), isTaskSuspended, appversionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            taskSession.setTaskShortName(taskTemplate.getTaskShortName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (taskGroup != null) {
          // Ties this session to its group's session uid, which is also the second key of the
          // temporary save deleted in finishTask and processSuspendTask.
          taskSession.setGroupSessionId(taskGroup.getSessionInfo().getUid());
        }
        if (taskTemplate != null) {
          // allChecks refers to the list getChecks returns, and the loop expansion below replaces
          // and inserts entries in that list.
          allChecks = taskTemplate.getChecks();
        }
        this.locationName = locationName;
        this.locationNameWithoutLoop = locationNameWithoutLoop;
        this.taskGroup = taskGroup;
        this.taskType = taskType;
        this.taskTypeId = taskTypeId;
        // Validation runs first and may finish the activity. The loop expansion after it only adds
        // clones of check types that were already validated.
        processChecksForValidation();
        processAllChecksForLoopCases();

        // EventBus throws when the same subscriber is registered twice, so registration is
        // guarded. It is needed for updateTaskGroup to receive posted TaskGroup objects.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }


    /**
     * Restores a saved session. The given TaskSession and its answers are reused, and
     * prepareSessionInfo is not called. checkCount stays 0 here, and resumeTask positions it
     * afterwards. isTaskSuspended is stored before expansion, so the PSI pass sees the caller's
     * value.
     */
    public TaskManager(boolean isLoginResumed, boolean isScanSuspended, boolean isScanTask, boolean isTaskSuspended, TaskTemplate taskTemplate, TaskSession taskSession, LinearLayout checkLayout, Context context, TextView locationName, String locationNameWithoutLoop, TaskGroup taskGroup, String taskType, String taskTypeId) {
        this.isScanSuspended = isScanSuspended;
        this.isScanTask = isScanTask;
        this.context = context;
        this.checkLayout = checkLayout;
        this.isTaskSuspended = isTaskSuspended;
        this.taskTemplate = taskTemplate;
        this.taskSession = taskSession;
        sessionInfo = new SessionInfo();
        answers = taskSession.getAnswers();
        this.taskGroup = taskGroup;
        allChecks = taskTemplate.getChecks();
        this.locationName = locationName;
        this.locationNameWithoutLoop = locationNameWithoutLoop;
        this.isLoginResumed = isLoginResumed;
        checkTriggersStack = new ArrayList<>();

        this.taskType = taskType;
        this.taskTypeId = taskTypeId;

        try {
            taskSession.setTaskShortName(taskTemplate.getTaskShortName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        processChecksForValidation();
        processAllChecksForLoopCases();
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    /**
     * Collects type ids from every check and, depth first, from every triggered check below it,
     * then asks CheckFactory whether all can be built. When any cannot, a toast asks for a
     * software update, the main activity is started and this activity finishes, but the
     * constructor still returns normally. An exception while collecting is printed, and only the
     * ids gathered so far are checked; an empty or null list gives an empty id list.
     */
    private void processChecksForValidation() {
        try {
            checksIdsForValidation = new ArrayList<>();
            if(allChecks != null && allChecks.size() > 0){
                for (Check c: allChecks){
                    checksIdsForValidation.add(c.getCheckType().getId());
                    if(c.getTriggers() != null && c.getTriggers().size() > 0){
                        for (Trigger t: c.getTriggers()){
                            processTriggerForChceks(t);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!CheckFactory.isAllChecksAvailable(checksIdsForValidation, context)) {
            Toast.makeText(context, context.getString(R.string.update_software_msg), Toast.LENGTH_LONG).show();
            ActivityUtils.startMainActivity(context);
            ((StartTaskActivity) context).finish();
        }
    }

    /**
     * Each call has its own try, so a failure in one trigger branch is printed and the sibling
     * triggers in the caller's loop are still visited.
     */
    private void processTriggerForChceks(Trigger t){
        try {
            Check c = t.getCheck();
            checksIdsForValidation.add(c.getCheckType().getId());
            if(c.getTriggers() != null && c.getTriggers().size() > 0){
                for (Trigger tt: c.getTriggers()){
                    processTriggerForChceks(tt);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces each looped check type with consecutive clones, one pass per type. Each pass first
     * records the positions of its type, then expands them in order, shifting later recorded
     * positions by the entries inserted before them. The trigger passes at the end do the same
     * inside trigger lists. Any exception ends the remaining passes; it is printed, and the list
     * stays as far as it got.
     */
    private void processAllChecksForLoopCases() {
        try {
            if (allChecks != null && allChecks.size() > 0) {

                //loop expansion for ORCS
                boolean isFoundORCStask = false;
                // Only the first check of type "39" is looked up here, because the loop breaks on
                // the first match.
                Check orcsCheck = null;
                int orderIndex = -1;
                for (Check c : allChecks) {
                    orderIndex++;
                    if (c.getCheckType().getId().equalsIgnoreCase("39")) {
                        orcsCheck = c;
                        isFoundORCStask = true;
                        break;
                    }

                }
                if (isFoundORCStask) {
                    // Repeats the check once per product of the active order. Example with 3
                    // products and the check at index 2 at level 4: index 2 keeps the original at
                    // level 4, then clones at levels 5 and 6 are inserted at 3 and 4. This gives
                    // three consecutive entries with the same check id. With no active order or no
                    // products nothing changes.
                    if (AppUtil.orderMatrix != null && AppUtil.orderMatrix.getOrder() != null && AppUtil.orderMatrix.getOrder().getProducts() != null && AppUtil.orderMatrix.getOrder().getProducts().size() > 0) {
                        int productCount = AppUtil.orderMatrix.getOrder().getProducts().size();
                        // Marked mandatory before the clones are taken, so each clone is made from
                        // the already mandatory original.
                        orcsCheck.setIsMandatory(true);
                        for (int i = 0; i < productCount; i++) {
                            if (orcsCheck != null) {
                                if (i == 0) {
                                    allChecks.set(orderIndex, orcsCheck);
                                } else {
                                    //loop detected
                                    int currentChecklevel = orcsCheck.getCheckLevel();
                                    Check check = orcsCheck.clone();
                                    check.setCheckLevel(currentChecklevel + i);
                                    allChecks.add(orderIndex, check);
                                }
                            }
                            orderIndex++;
                        }
                    }
                }

                //loop expansion for GCC
                boolean isFoundGCCtask = false;
                // Positions of every type "50" check in the list as it stands after the ORCS pass.
                ArrayList<Integer> GCCindexArray = new ArrayList<>();
                int index = -1;
                for (Check c : allChecks) {
                    index++;
                    if (c.getCheckType().getId().equalsIgnoreCase("50")) {
                        GCCindexArray.add(index);
                        isFoundGCCtask = true;
                    }
                }
                if (isFoundGCCtask) {
                    Check gccCheck;
                    for (int i = 0; i < GCCindexArray.size(); i++) {
                        if (AppUtil.orderMatrix != null && AppUtil.orderMatrix.getOrder() != null && AppUtil.orderMatrix.getOrder().getProducts() != null && AppUtil.orderMatrix.getOrder().getProducts().size() > 0) {
                            int productCount = AppUtil.orderMatrix.getOrder().getProducts().size();
                            int factor = 0;
                            if (i > 0) {
                                // Each earlier GCC check has grown by productCount - 1 entries, so
                                // the i-th recorded position moves by that amount times i. Example
                                // with 3 products and recorded positions 1 and 4: the first
                                // expands to 1..3, and the second is then read at 4 + 2 = 6.
                                factor = (productCount - 1) * i;

                            }

                            gccCheck = allChecks.get(GCCindexArray.get(i) + factor);
                            // A clone, not the template entry, is marked mandatory and written
                            // back over the original position when j is 0. The following clones
                            // are made from that clone with rising check levels.
                            gccCheck = gccCheck.clone();
                            gccCheck.setIsMandatory(true);
                            int GCCorderIndex = GCCindexArray.get(i) + factor;
                            for (int j = 0; j < productCount; j++) {
                                if (gccCheck != null) {
                                    if (j == 0) {
                                        allChecks.set(GCCorderIndex, gccCheck);
                                    } else {
                                        //loop detected
                                        int currentChecklevel = gccCheck.getCheckLevel();
                                        Check check = gccCheck.clone();
                                        check.setCheckLevel(currentChecklevel + j);
                                        allChecks.add(GCCorderIndex, check);
                                    }
                                }
                                GCCorderIndex++;
                            }
                        }
                    }
                }

                //loop expansion for PSI

                boolean isFoundPSI = false;
                // Positions of every type "52" check. Their repeat count is the number of
                // components of the product that AppUtil.getUpdatedProductPSI returns, read again
                // for each recorded position.
                ArrayList<Integer> PSIindexArray = new ArrayList<>();
                int psiIndex = -1;
                for (Check c : allChecks) {
                    psiIndex++;
                    if (c.getCheckType().getId().equalsIgnoreCase("52")) {
                        PSIindexArray.add(psiIndex);
                        isFoundPSI = true;
                    }
                }
                if (isFoundPSI) {
                    Check psiCheck;
                    for (int i = 0; i < PSIindexArray.size(); i++) {
                        Product product = null;
                        // A product is read only while AppUtil.productIndexPSI is inside the
                        // system matrix's product list. Otherwise product stays null, productCount
                        // is 0 and this position is not expanded.
                        if (AppUtil.productIndexPSI < AppUtil.systemMatrix.getProducts().size()){
                            product = AppUtil.getUpdatedProductPSI();
                        }
                        int productCount = getProductComponentArraySize(product);
                        // Stored in AppUtil so that trigger evaluation and
                        // compileAllProductComponentsResult later know how many consecutive
                        // entries belong to one product.
                        AppUtil.productTotalComponents = productCount;

                        if (product != null && productCount > 0) {

                            int factor = 0;
                            if (i > 0) {
                                // Same shift as in the GCC pass, but using this position's own
                                // component count.
                                factor = (productCount - 1) * i;

                            }

                            int checkIndex = PSIindexArray.get(i) + factor;
                            psiCheck = allChecks.get(checkIndex);
                            psiCheck = psiCheck.clone();
                            psiCheck.setIsMandatory(true);
                            int newCheckIndex = PSIindexArray.get(i) + factor;
                            for (int j = 0; j < productCount; j++) {
                                if (psiCheck != null) {
                                    if (j == 0) {
                                        // The last component clone gets 1 and earlier ones get 2;
                                        // with a single component, the first clone is also the
                                        // last and gets 1. productComponentIndex counts components
                                        // from 1.
                                        if (j == productCount-1) {
                                            psiCheck.setRunTriggerForComponentCheck(1);
                                        } else {
                                            psiCheck.setRunTriggerForComponentCheck(2);
                                        }
                                        psiCheck.setProductComponentIndex((j + 1));
                                        // With isTaskSuspended true, the clones are built but
                                        // nothing is written into allChecks. The first constructor
                                        // never sets this field, so there it is false.
                                        if (!isTaskSuspended) {
                                            allChecks.set(newCheckIndex, psiCheck);
                                        }
                                    } else {
                                        //loop detected
                                        int currentChecklevel = psiCheck.getCheckLevel();
                                        Check check = psiCheck.clone();
                                        check.setCheckLevel(currentChecklevel + j);

                                        if (j == productCount-1) {
                                            check.setRunTriggerForComponentCheck(1);
                                        } else {
                                            check.setRunTriggerForComponentCheck(2);
                                        }
                                        check.setProductComponentIndex(j+1);
                                        if (!isTaskSuspended) allChecks.add(newCheckIndex, check);
                                    }
                                }
                                newCheckIndex++;
                            }

                        }
                    }
                }

                //loop expansion for TCL
                boolean isFoundTCLtask = false;
                ArrayList<Integer> TCLindexArray = new ArrayList<>();
                int TCLindex = -1;
                for (Check c : allChecks) {
                    TCLindex++;
                    if (c.getCheckType().getId().equalsIgnoreCase("65")) {
                        //go inside only if its not a part of already looped check
                        if (!c.getMetaData().contains(",")) {
                            TCLindexArray.add(TCLindex);
                            isFoundTCLtask = true;
                        }
                    }
                }

                if (isFoundTCLtask) {
                    int factor1 = 0;
                    for (int i = 0; i < TCLindexArray.size(); i++) {
                        Check tlc = allChecks.get(TCLindexArray.get(i));
                        String tcId = "";
                        int tcsize = 0;
                        if (tlc.getCheckType().getId().equalsIgnoreCase("65")) {
                            tcId = tlc.getMetaData();
                            SubLocation subLoc = null;
                            // The repeat count is the count that the sub location matching
                            // AppUtil.subLocationIDTSL gives for this combo id. No matching sub
                            // location, no matching combo entry, or a count of 0 or less leaves
                            // tcsize at 0 and the check untouched. A count that is not a number
                            // throws and ends the expansion through the outer catch.
                            for (SubLocation sloc : AppUtil.systemMatrix.getSubLocations()) {
                                if (AppUtil.subLocationIDTSL.equalsIgnoreCase(sloc.getId())) {
                                    subLoc = sloc;
                                    break;
                                }
                            }
                            if (subLoc != null) {
                                if (subLoc.getCombos() != null && subLoc.getCombos().size() > 0) {
                                    for (int j = 0; j < subLoc.getCombos().size(); j++) {
                                        if (subLoc.getCombos().get(j).getId().equalsIgnoreCase(tcId)) {
                                            int count = Integer.parseInt(subLoc.getCombos().get(j).getCount());
                                            if (count > 0) {
                                                tcsize = count;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (tcsize > 0) {
                            if (AppUtil.systemMatrix.getTaskCombos().size() > 0) {
                                TaskCombos tc = null;
                                for (TaskCombos c : AppUtil.systemMatrix.getTaskCombos()) {
                                    // The count is cut down to the number of choices of the
                                    // loop-type ("3") combo with the same id, so there is at most
                                    // one entry per choice.
                                    if (c.getTcType().equalsIgnoreCase("3") && c.getId().equalsIgnoreCase(tcId)) {
                                        tc = c;
                                        if (tc.getChoices().size() < tcsize) {
                                            tcsize = tc.getChoices().size();
                                        }
                                        break;
                                    }
                                }

                                // factor1 is a running total of entries inserted so far, added
                                // only to the next recorded position. Example: with positions 2
                                // and 5 and the first expanding to 3 entries, factor1 becomes 2
                                // and the second is then processed at 7.
                                factor1 = factor1 + (tcsize - 1);

                                int index1 = TCLindexArray.get(i);

                                for (int j = 0; j < tcsize; j++) {
                                    // Each clone's metadata is
                                    // comboId,choiceId,choiceDesc,choiceBarcode, with one clone
                                    // per choice in the combo's choice order. Unlike in the
                                    // product passes, the check level is not changed.
                                    String metaData = tcId + "," + tc.getChoices().get(j).getId() + "," + tc.getChoices().get(j).getDesc() + "," + tc.getChoices().get(j).getBarCode();
                                    // For j above 0, this reads the first clone already written at
                                    // the recorded position, then overwrites its metadata with the
                                    // current choice before inserting.
                                    Check check = allChecks.get(TCLindexArray.get(i)).clone();
                                    check.setMetaData(metaData);
                                    if (j <= 0) {
                                        allChecks.set(index1, check);
                                    } else {
                                        allChecks.add(index1, check);
                                    }
                                    index1++;
                                }

                            }
                        }
                        if ((i + 1) < TCLindexArray.size()) {
                            TCLindexArray.set(i + 1, TCLindexArray.get(i + 1) + factor1);
                        }
                    }

                }


                //loop check for SS start
                boolean isFoundSStask = false;
                ArrayList<Integer> SSindexArray = new ArrayList<>();
                int SSindex = -1;
                for (Check c : allChecks) {
                    SSindex++;
                    if (c.getCheckType().getId().equalsIgnoreCase("66")) {
                        //go inside only if its not a part of already looped check
                        if (!c.getMetaData().contains(",")) {
                            SSindexArray.add(SSindex);
                            isFoundSStask = true;
                        }
                    }
                }

                if (isFoundSStask) {
                    SubLocation subLoc = null;
                    // The sub location is looked up once for all SS positions. When none matches,
                    // subLoc stays null and the store type test below throws, which ends this pass
                    // and the trigger passes through the outer catch.
                    for (SubLocation sloc : AppUtil.systemMatrix.getSubLocations()) {
                        if (AppUtil.subLocationIDTSL.equalsIgnoreCase(sloc.getId())) {
                            subLoc = sloc;
                            break;
                        }
                    }

                    int factor = 0;
                    for (int i = 0; i < SSindexArray.size(); i++) {
                        int tcsize = 0;
                        Check tlc = allChecks.get(SSindexArray.get(i));
                        ArrayList<TaskCombos> taskCombinations = new ArrayList<>();
                        int count = 0;
                        // Every loop-type combo qualifies when the sub location's store type is
                        // "0"; otherwise only combos with the same store type qualify. Each
                        // qualifying combo becomes one clone.
                        for (int k = 0; k < AppUtil.systemMatrix.getTaskCombos().size(); k++) {
                            TaskCombos combos = AppUtil.systemMatrix.getTaskCombos().get(k);
                            //only loop type combos matching the sub location store type
                            if (combos.getTcType().equalsIgnoreCase("3") && (subLoc.getStoreType().equalsIgnoreCase("0") || subLoc.getStoreType().equalsIgnoreCase(combos.getStoreType()))) {
                                taskCombinations.add(combos);
                                count++;
                            }
                        }

                        tcsize = count;
                        if (tcsize > 0) {
                            if (AppUtil.systemMatrix.getTaskCombos().size() > 0) {
                                // Same running shift as in the TCL pass. Each position expanded to
                                // tcsize entries adds tcsize - 1 to the offset applied to the next
                                // recorded position.
                                factor = factor + (tcsize - 1);

                                int index1 = SSindexArray.get(i);

                                for (int j = 0; j < tcsize; j++) {

                                    TaskCombos tc = taskCombinations.get(j);

                                    if (tc.getTcType().equalsIgnoreCase("3") && (subLoc.getStoreType().equalsIgnoreCase("0") || subLoc.getStoreType().equalsIgnoreCase(tc.getStoreType()))) {

                                        String numberofProductPerPack = "";
                                        // numberofProductPerPack is the sub location's count for
                                        // this combo, or empty when the sub location lists no such
                                        // combo.
                                        if (subLoc != null && subLoc.getCombos() != null && subLoc.getCombos().size() > 0) {
                                            for (int k = 0; k < subLoc.getCombos().size(); k++) {
                                                if (subLoc.getCombos().get(k).getId().equalsIgnoreCase(tc.getId())) {
                                                    numberofProductPerPack = subLoc.getCombos().get(k).getCount();
                                                    break;
                                                }
                                            }
                                        }
                                        // Metadata is comboId,desc,tcType,choiceCount,perPack. The
                                        // commas also mark the clone as expanded for the test
                                        // above.
                                        String metaData = tc.getId() + "," + tc.getDesc() + "," + tc.getTcType() + "," + tc.getChoices().size() + "," + numberofProductPerPack;
                                        Check check = allChecks.get(SSindexArray.get(i)).clone();
                                        check.setMetaData(metaData);
                                        if (j <= 0) {
                                            allChecks.set(index1, check);
                                        } else {
                                            allChecks.add(index1, check);
                                        }
                                        index1++;
                                    }
                                }
                            }
                        }
                        if ((i + 1) < SSindexArray.size()) {
                            SSindexArray.set(i + 1, SSindexArray.get(i + 1) + factor);
                        }
                    }
                }
                //loop check for SS end


                //Loop trigger check for TCL
                processTaskForTCLTriggers();


                //Loop trigger check for SS
                processTaskForSSTriggers();


            }

            int size =allChecks.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks every top-level check that has triggers. Its own trigger list is expanded first, and
     * only then are its triggers visited, so the loop below iterates over the already expanded
     * list.
     */
    private void processTaskForTCLTriggers() {
        try {
            if (allChecks != null && allChecks.size() > 0) {

                for (Check check : allChecks) {

                    if (check.getTriggers() != null && check.getTriggers().size() > 0) {
                        updateTCLCheckLoop(check);
                        for (Trigger trigger : check.getTriggers()) {
                            processTriggerForTCLChecks(trigger);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive step for a trigger's check. A failure is printed, and only that branch is
     * abandoned.
     */
    private void processTriggerForTCLChecks(Trigger t) {
        try {
            Check check = t.getCheck();
            if (check.getTriggers() != null && check.getTriggers().size() > 0) {
                updateTCLCheckLoop(check);
                for (Trigger trigger : check.getTriggers()) {
                    processTriggerForTCLChecks(trigger);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands type "65" checks inside one trigger list in the same way as the top-level TCL pass.
     * Here the clones are Trigger objects whose check gets the
     * comboId,choiceId,choiceDesc,choiceBarcode metadata. Positions are indexes into
     * check.getTriggers(), shifted by factor1 as entries are inserted.
     */
    private void updateTCLCheckLoop(Check check) {
        if (check.getTriggers() != null && check.getTriggers().size() > 0) {
            int index1 = -1;
            boolean isFoundTCLtask = false;
            ArrayList<Integer> TCLindexArray = new ArrayList<>();
            for (Trigger t : check.getTriggers()) {
                index1++;
                if (t.getCheck().getCheckType().getId().equalsIgnoreCase("65")) {
                    //go inside only if its not a part of already looped check
                    if (!t.getCheck().getMetaData().contains(",")) {
                        TCLindexArray.add(index1);
                        isFoundTCLtask = true;
                    }
                }
            }

            if (isFoundTCLtask) {
                int factor1 = 0;
                for (int i = 0; i < TCLindexArray.size(); i++) {
                    Trigger tlc = check.getTriggers().get(TCLindexArray.get(i));

                    String tcId = "";
                    int tcsize = 0;
                    if (tlc.getCheck().getCheckType().getId().equalsIgnoreCase("65")) {
                        tcId = tlc.getCheck().getMetaData();
                        SubLocation subLoc = null;
                        for (SubLocation sloc : AppUtil.systemMatrix.getSubLocations()) {
                            if (AppUtil.subLocationIDTSL.equalsIgnoreCase(sloc.getId())) {
                                subLoc = sloc;
                                break;
                            }
                        }
                        if (subLoc != null) {
                            if (subLoc.getCombos() != null && subLoc.getCombos().size() > 0) {
                                for (int j = 0; j < subLoc.getCombos().size(); j++) {
                                    if (subLoc.getCombos().get(j).getId().equalsIgnoreCase(tcId)) {
                                        int count = Integer.parseInt(subLoc.getCombos().get(j).getCount());
                                        if (count > 0) {
                                            tcsize = count;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (tcsize > 0) {
                        if (AppUtil.systemMatrix.getTaskCombos().size() > 0) {
                            TaskCombos tc = null;
                            for (TaskCombos c : AppUtil.systemMatrix.getTaskCombos()) {
                                if (c.getTcType().equalsIgnoreCase("3") && c.getId().equalsIgnoreCase(tcId)) {
                                    tc = c;
                                    if (tc.getChoices().size() < tcsize) {
                                        tcsize = tc.getChoices().size();
                                    }
                                    break;
                                }
                            }

                            factor1 = factor1 + (tcsize - 1);

                            int index = TCLindexArray.get(i);

                            for (int j = 0; j < tcsize; j++) {
                                String metaData = tcId + "," + tc.getChoices().get(j).getId() + "," + tc.getChoices().get(j).getDesc() + "," + tc.getChoices().get(j).getBarCode();
                                Trigger trigger = check.getTriggers().get(TCLindexArray.get(i)).clone();
                                trigger.getCheck().setMetaData(metaData);
                                if (j <= 0) {
                                    check.getTriggers().set(index, trigger);
                                } else {
                                    check.getTriggers().add(index, trigger);
                                }
                                index++;
                            }

                        }
                    }
                    if ((i + 1) < TCLindexArray.size()) {
                        TCLindexArray.set(i + 1, TCLindexArray.get(i + 1) + factor1);
                    }
                }

            }


        }
    }

    /**
     * Walks every top-level check and its trigger tree in the same order as the TCL trigger pass,
     * expanding type "66" trigger checks.
     */
    private void processTaskForSSTriggers() {
        try {
            if (allChecks != null && allChecks.size() > 0) {

                for (Check check : allChecks) {

                    if (check.getTriggers() != null && check.getTriggers().size() > 0) {
                        updateSSCheckLoop(check);
                        for (Trigger trigger : check.getTriggers()) {
                            processTriggerForSSChecks(trigger);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processTriggerForSSChecks(Trigger t) {
        try {
            Check check = t.getCheck();
            if (check.getTriggers() != null && check.getTriggers().size() > 0) {
                updateSSCheckLoop(check);
                for (Trigger trigger : check.getTriggers()) {
                    processTriggerForSSChecks(trigger);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands type "66" checks inside one trigger list. Unlike the top-level SS pass, every
     * loop-type ("3") combo becomes a clone regardless of store type. The metadata has four
     * fields, comboId,desc,tcType,choiceCount, with no per-pack count.
     */
    private void updateSSCheckLoop(Check check) {
        if (check.getTriggers() != null && check.getTriggers().size() > 0) {

            int index1 = -1;
            boolean isFoundTCLtask = false;
            ArrayList<Integer> TCLindexArray = new ArrayList<>();

            for (Trigger t : check.getTriggers()) {
                index1++;
                if (t.getCheck().getCheckType().getId().equalsIgnoreCase("66")) {
                    //go inside only if its not a part of already looped check
                    if (!t.getCheck().getMetaData().contains(",")) {
                        TCLindexArray.add(index1);
                        isFoundTCLtask = true;
                    }
                }
            }
            if (isFoundTCLtask) {

                SubLocation subLoc = null;
                for (SubLocation sloc : AppUtil.systemMatrix.getSubLocations()) {
                    if (AppUtil.subLocationIDTSL.equalsIgnoreCase(sloc.getId())) {
                        subLoc = sloc;
                        break;
                    }
                }

                int factor = 0;
                for (int i = 0; i < TCLindexArray.size(); i++) {
                    int tcsize = 0;
                    Trigger tlc = check.getTriggers().get(TCLindexArray.get(i));
                    ArrayList<TaskCombos> taskCombinations = new ArrayList<>();
                    int count = 0;
                    for (int k = 0; k < AppUtil.systemMatrix.getTaskCombos().size(); k++) {
                        TaskCombos combos = AppUtil.systemMatrix.getTaskCombos().get(k);
                        if (combos.getTcType().equalsIgnoreCase("3")) {
                            taskCombinations.add(combos);
                            count++;
                        }
                    }

                    tcsize = count;
                    if (tcsize > 0) {
                        if (AppUtil.systemMatrix.getTaskCombos().size() > 0) {
                            factor = factor + (tcsize - 1);

                            int index = TCLindexArray.get(i);

                            for (int j = 0; j < tcsize; j++) {

                                TaskCombos tc = taskCombinations.get(j);

                                if (tc.getTcType().equalsIgnoreCase("3")) {
                                    String metaData = tc.getId() + "," + tc.getDesc() + "," + tc.getTcType() + "," + tc.getChoices().size();
                                    Trigger trigger = check.getTriggers().get(TCLindexArray.get(i)).clone();
                                    trigger.getCheck().setMetaData(metaData);

                                    if (j <= 0) {
                                        check.getTriggers().set(index, trigger);
                                    } else {
                                        check.getTriggers().add(index, trigger);
                                    }
                                    index++;
                                }
                            }
                        }
                    }
                    if ((i + 1) < TCLindexArray.size()) {
                        TCLindexArray.set(i + 1, TCLindexArray.get(i + 1) + factor);
                    }
                }

            }


        }
    }

    /**
     * Rebuilds the shared AppUtil.productComponentActiveIndexes with the positions of components
     * whose description is non-empty, and returns how many there are. Example: descriptions "a",
     * "", "b" give positions [0, 2] and a count of 2. A null product throws inside the try,
     * leaving the list empty and returning 0. The list must not be null on entry, because it is
     * cleared first.
     */
    private int getProductComponentArraySize(Product product) {
        AppUtil.productComponentActiveIndexes.clear();
        AppUtil.productComponentActiveIndexes = null;
        AppUtil.productComponentActiveIndexes = new ArrayList<>();
        int count = 0;
        try {
            for (int i = 0; i < product.getComponents().getDescriptionArray().size(); i++) {
                if (product.getComponents().getDescriptionArray().get(i) != null && !product.getComponents().getDescriptionArray().get(i).equalsIgnoreCase("")) {
                    AppUtil.productComponentActiveIndexes.add(i); //store only the indexes of components that have a description
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;

    }

    /**
     * True as soon as one check has a loop count above 1; a null list gives false.
     */
    private boolean isLoopedTaskIncluded(ArrayList<Check> allChecks) {
        boolean isLooped = false;
        if (allChecks != null) {
            //loop through all checks and see if any one if looped
            for (int i = 0; i < allChecks.size(); i++) {
                Check check = allChecks.get(i);
                int loopCount = check.getLoop();
                if (loopCount > 1) {
                    isLooped = true;
                    break;
                }
            }
        }
        return isLooped;
    }

    /**
     * Shows one check. isPerforming is cleared first so Next is ignored while the UI is rebuilt,
     * and it is set again only after the check's UI has run. If CheckFactory returns nothing, a
     * toast is shown and the activity finishes. A temporary save of the current state is queued at
     * the end even when check is null, so progress is saved each time a check is shown.
     */
    private void processCheck(Check check) {
        isPerforming = false;
        this.check = check;
        checkLayout.removeAllViews();

        if (check != null) {
            // prepareInput also updates the title text through getCurrentPosition.
            Input input = prepareInput(check.getCheckType().getId(), check);
            //if twenty four hour clock
            if(check.getCheckType().getId().equals("12")) {
                //metadata without flags gets a default flags value
                if (!input.getMetaData().contains("flags=")) {
                    // Example: metadata "a,b" becomes "flags=0,a,b" before it reaches the factory.
                    input.setMetaData("flags=0" +"," +input.getMetaData());
                }
                // For this type, the factory is chosen from the metadata rather than from the type
                // id.
                checkInterface = CheckFactory.getCheck(context, input.getMetaData());

            }else if (check.getCheckType().getId().equals("58")) {
                //for task combo 58 -- metadata is task combo ID

                if(AppUtil.systemMatrix != null && AppUtil.systemMatrix.getTaskCombos() != null && AppUtil.systemMatrix.getTaskCombos().size() > 0){
                    // For type "58", the metadata is a combo id. The first combo with that id
                    // decides which check to build, through its tcType.
                    List<TaskCombos> taskCombos = AppUtil.systemMatrix.getTaskCombos();

                    for (int i= 0;i < taskCombos.size() ;i++){
                         if(input.getMetaData().equalsIgnoreCase(taskCombos.get(i).getId())){
                             if(taskCombos.get(i).getTcType() != null){
                                 String tcType = taskCombos.get(i).getTcType();
                                 checkInterface = CheckFactory.getCheck(context, tcType,true);

                             }
                             break;
                         }
                    }
                }else{
                    checkInterface = CheckFactory.getCheck(check.getCheckType().getId(), context);
                }

            }else if (check.getCheckType().getId().equals("63")||check.getCheckType().getId().equals("64")){
                try{
                    // Metadata is read as "Y or N,countedType,...". For counted types "26", "1",
                    // "56" and "2", the counts of earlier answers are computed now and handed to
                    // the check through the input, in the form returned by calculationForGCC.
                    // Without a comma in the metadata, no check interface is created here.
                    if(input.getMetaData().contains(",")){
                    String[] times = input.getMetaData().split(",");
                    boolean isAnswerYes = false;
                    //metadata: 'yes or no',checkid,workflow(red,amber...)
                    if(times[0].equalsIgnoreCase("Y")){
                       isAnswerYes = true;
                    }else if(times[0].equalsIgnoreCase("N")){
                        isAnswerYes = false;
                    }
                     breakTriggersRecrussion = false;
                    if (times[1].equalsIgnoreCase("26") || times[1].equalsIgnoreCase("1") || times[1].equalsIgnoreCase("56") || times[1].equalsIgnoreCase("2")){
                        String calculateNumberOfMandatoryChecks= calculationForGCC(isAnswerYes,times[1], check.getCheckType().getId());
                        input.setCalculationChecksValues(calculateNumberOfMandatoryChecks);
                    }
                    checkInterface = CheckFactory.getCheck(check.getCheckType().getId(), context);
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            else {
                checkInterface = CheckFactory.getCheck(check.getCheckType().getId(), context);
            }

            // The used-by-date check is given the session's product before it runs.
            if (checkInterface != null && checkInterface instanceof ProductUsedByDate) {
                ((ProductUsedByDate) checkInterface).setProduct(taskSession.getProduct());
            }

            if (checkInterface == null) {
                Toast.makeText(context, context.getString(R.string.data_not_implemented), Toast.LENGTH_SHORT).show();
                ActivityUtils.startMainActivity(context);
                ((StartTaskActivity) context).finish();
            } else {
                // The snapshot is taken before execute, so it holds the answers as they were
                // before the user could edit them.
                setBeforeAnswers();
                checkInterface.execute(input, checkLayout);
                isPerforming = true;
                loopButtonVisibility(check);
            }
        }

        // AppUtil.isLoopedGroupTask is a global flag recomputed each time a check is shown. It is
        // true only for a group task that contains a looped check.
        if (taskGroup != null && allChecks.size() > 0 && isLoopedTaskIncluded(allChecks)) {
            //set isloopedGroupTask to TRUE only when task has looped checks
            AppUtil.isLoopedGroupTask = true;
        } else {
            AppUtil.isLoopedGroupTask = false;
        }

        //save task
        TaskSaveManager manager = TaskSaveManager.getInstance();
        // The snapshot records the shown check, the whole list and checkCount, keyed by the group
        // session uid, or by an empty string outside a group. The last argument, false,
        // distinguishes it from the save that saveLoopedGroup queues.
        SaveTempSession save = new SaveTempSession(new SuspendTask(taskSession, taskTemplate, check, allChecks, checkCount), String.valueOf(AppUtil.itemTitle), taskGroup != null ? taskGroup.getSessionInfo().getUid() : "", taskType, taskTypeId, context,false);

        manager.add(save);
    }

    /**
     * Walks back from the entry before checkCount, or from checkCount itself when the shown check
     * is at an advance level, down to index 0, counting answers of the counted type. For type
     * "63", the walk stops at an earlier type "63" entry counting the same type. After an "N"
     * answer, triggered branches are counted too. Example: triggerValue "26" with earlier answers
     * R, G, G gives "26,1,0,2,0". Any exception gives "".
     */
    private String calculationForGCC(boolean isAnswerYes, String triggerValue, String id) {
        try{
            int totalTasks = checkCount - 1;
            if(check.getAdvanceLevel()>0){
                totalTasks = checkCount;
            }
            calCheckCount1= 0;
            calCheckCount2= 0;
            calCheckCount3= 0;
            calCheckCount4= 0;
            while (totalTasks >=0){
                Check currentCheckForCaculation= allChecks.get(totalTasks);

                if (currentCheckForCaculation.getCheckType().getId().equalsIgnoreCase("63") && id.equalsIgnoreCase("63")){
                    //get workflow value and decide its breakingpoint
                    String[] times = currentCheckForCaculation.getMetaData().split(",");
                    // The second metadata field of a type "63" entry is the type it counts.
                    String workflow = times[1];
                    if (workflow.equalsIgnoreCase(triggerValue)){
                        break;
                    }
                }
               updateCalculationCheckCount(currentCheckForCaculation, triggerValue);

                // Triggered branches of each entry are walked only when the calculation's own
                // answer was "N". A stop found there ends the whole walk.
                if(!isAnswerYes){
                    calculateTriggerAnswers(currentCheckForCaculation, triggerValue,id);
                    if(breakTriggersRecrussion){
                        // break out whole while loop
                        break;
                    }
                }


                totalTasks--;
            }

            String workFlowAndCount = triggerValue + "," + calCheckCount1 + "," + calCheckCount2 + "," + calCheckCount3 + "," + calCheckCount4;

            return  workFlowAndCount;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Visits an entry's triggers in order until one branch raises breakTriggersRecrussion.
     */
    private void calculateTriggerAnswers(Check check, String triggerValue,String currentId) {
        try{
            if (check.getTriggers()!= null && check.getTriggers().size()> 0){
                for (int i = 0; i < check.getTriggers().size(); i++) {
                    calculateMultiTriggerAnswers(check.getTriggers().get(i), triggerValue,currentId);
                    if (breakTriggersRecrussion){
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counts the triggered check and then its own triggers, depth first, skipping any branch whose
     * check has no answers. A type "63" triggered check that counts the same type stops the walk
     * and is not counted. When the shown calculation is at an advance level, a triggered check
     * with the same check id as the shown one is only skipped, and the walk goes on.
     */
    private void calculateMultiTriggerAnswers(Trigger trigger, String triggerValue,String currentId) {
        if (trigger != null && trigger.getCheck() != null && trigger.getCheck().getAnswer() != null && trigger.getCheck().getAnswer().size() > 0 ){
            String[] times = trigger.getCheck().getMetaData().split(",");
            if (trigger.getCheck().getCheckType().getId().equalsIgnoreCase("63") && currentId.equalsIgnoreCase("63")){
                String workflow = times[1];
                if (workflow.equalsIgnoreCase(triggerValue)){
                    //check if it is on advance level or not break recurrsion
                    if (check.getAdvanceLevel() > 0){
                        if (!trigger.getCheck().getCheckId().equalsIgnoreCase(check.getCheckId())){
                            breakTriggersRecrussion = true;
                        }
                    }else{
                        breakTriggersRecrussion = true;
                    }
                    return;
                }
            }
            updateCalculationCheckCount(trigger.getCheck(), triggerValue);
            if (trigger.getCheck().getTriggers()!= null && trigger.getCheck().getTriggers().size()> 0){
                for (Trigger countTrigger : trigger.getCheck().getTriggers()) {
                    calculateMultiTriggerAnswers(countTrigger, triggerValue,currentId);
                    if (breakTriggersRecrussion){
                        break;
                    }
                }
            }
        }

    }

    /**
     * Counts a check only when its type equals triggerValue. Type "26" adds one to the R, A or G
     * counter. Types "1", "56" and "2" need a numeric priority above 0, used as a weight. Example
     * for type "1" with priority "5": answer "Y" adds 1 to counter 1 and 5 to counters 3 and 4,
     * while "N" adds 1 to counter 2 and 5 to counter 4. An empty priority skips the check; a
     * non-numeric one throws and is printed.
     */
    private void updateCalculationCheckCount(Check check, String triggerValue) {
        try{
            if (check.getCheckType().getId().equalsIgnoreCase(triggerValue)){

                if (check.getCheckType().getId().equalsIgnoreCase("26")){
                    if (check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("R")){
                        calCheckCount1= calCheckCount1 + 1;
                    }
                    else if(check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("A")){
                        calCheckCount2 = calCheckCount2 + 1;
                    }
                    else if(check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("G")){
                        calCheckCount3 = calCheckCount3 + 1;
                    }
                }else{
                    if (!check.getPriority().equalsIgnoreCase("")){
                        int weightage = Integer.parseInt(check.getPriority());
                        if (weightage > 0){
                            if (check.getCheckType().getId().equalsIgnoreCase("1")){
                                if (check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("Y")){
                                    calCheckCount1 = calCheckCount1 + 1;
                                    calCheckCount3 = calCheckCount3 + weightage;
                                }else if (check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("N")){
                                    calCheckCount2 = calCheckCount2 + 1;
                                }
                                calCheckCount4 = calCheckCount4 + weightage;
                            }else if (check.getCheckType().getId().equalsIgnoreCase("56")){
                                if (check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("Pass")){
                                    calCheckCount1 = calCheckCount1 + 1;
                                    calCheckCount3 = calCheckCount3 + weightage;
                                }else if (check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("Fail")){
                                    calCheckCount2 = calCheckCount2 + 1;
                                }
                                calCheckCount4 = calCheckCount4 + weightage;
                            }else if (check.getCheckType().getId().equalsIgnoreCase("2")){
                                if (check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("T")){
                                    calCheckCount1 = calCheckCount1 + 1;
                                    calCheckCount3 = calCheckCount3 + weightage;

                                }else if (check.getAnswer().get(0).getAnswerValue().equalsIgnoreCase("F")){
                                    calCheckCount2 = calCheckCount2 + 1;
                                }
                                calCheckCount4 = calCheckCount4 + weightage;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public ArrayList<Check> getAllChecks() {
        return allChecks;
    }

    /**
     * Next button handler. The validation result goes to checkValid.
     */
    public void next() {
        Utils.print("next: pressed performing:" + isPerforming);
        if (isPerforming) {
            Utils.print("performing: true");
            isPerforming = false;
            Utils.print("performing value changed:" + isPerforming);
            checkValid(checkInterface.validate());
        }
    }

    /**
     * Same as next(), but treats the shown check as valid without asking it to validate.
     */
    public void nextFORPSU() {
        Utils.print("nextforPSU: pressed performing:" + isPerforming);
        if (isPerforming) {
            Utils.print("performing: true");
            isPerforming = false;
            Utils.print("performing value changed:" + isPerforming);
            checkValid(true);
        }
    }

    /**
     * Continues the trigger walk from the top of checkTriggersStack and sets check to that entry.
     * While the entry has untried triggers, the one at its index is evaluated. If it fires, the
     * evaluation has already shown the triggered check, and the walk pauses until that check is
     * validated; if not, the index moves on and the method recurses. Once all triggers are tried,
     * the entry is popped, after clearing changed answers if none fired, and the parent's index
     * advances. An empty stack moves to the next entry.
     */
    private void multiTriggersHandler(){
       try{
           if (checkTriggersStack.size() > 0){

               //Get last item in stack
               check = checkTriggersStack.get(checkTriggersStack.size() -1 );
               // Example: stack [A], with A's trigger t0 not firing and t1 firing. The index goes
               // to 1, t1's check is shown, and A stays on the stack at index 1 until the
               // triggered check has been handled.
               if (check.getTriggers().size() > 0 && check.getCurrentTriggerIndex() < check.getTriggers().size()){
                   if (executeTriggerHandler(check.getTriggers().get(check.getCurrentTriggerIndex()))){
                       //trigger available
                       checkTriggersStack.get(checkTriggersStack.size() -1).setTriggerAvailable(true);
                   }else{
                       //trigger is not available, try the next one
                       incrementTriggerIndex();
                       multiTriggersHandler();
                   }
               }else{
                   //all triggers iterated, pop item from stack
                   if (!checkTriggersStack.get(checkTriggersStack.size() -1).isTriggerAvailable()){
                       // Uses the changed flag stored on the entry in checkValid, because the
                       // shared isAnswerChanged may have been reset by a trigger handler in the
                       // meantime.
                       noTriggerAvailable(checkTriggersStack.get(checkTriggersStack.size() -1).isAnswerChanged());
                   }
                   checkTriggersStack.remove(checkTriggersStack.size() -1);
                   incrementTriggerIndex();
                   multiTriggersHandler();
               }

           }else{
               //stack is empty
               moveToNextCheck();
           }
       } catch (Exception e){
            e.printStackTrace();
       }
    }

    /**
     * Advances the trigger index of the top entry; on an empty stack it does nothing.
     */
    private void incrementTriggerIndex() {
        if (checkTriggersStack.size() > 0) {
            checkTriggersStack.get(checkTriggersStack.size() -1).incrementCurrentTriggerIndex();
        }
    }

    /**
     * Resets the NC levels of the current check's answers and clears the answers in every trigger
     * branch below it. A check without triggers is left as it is.
     */
    private void removeCheckAnswer() {
        if (check.getTriggers() != null && check.getTriggers().size() > 0) {
            for (Answer a: check.getAnswer()) {
                a.resetNcLevel();
            }
            for (Trigger t : check.getTriggers()) {
                removeCheckTriggerAnswers(t);
            }
        }
    }

    /**
     * Picks an evaluation by the trigger's operator kind or by the evaluated check's type, and
     * returns whether the trigger fired. The helpers called here do more than compare: when a
     * trigger fires, they may write the workflow NC level and show the triggered check, or advance
     * past it when it is hidden.
     */
    private boolean executeTriggerHandler(Trigger trigger){

        TriggerEvaluation triggerEvaluation = new TriggerEvaluation();

        boolean triggerAvailable = false;

        // List-type operators compare the trigger's comma-separated values against all answers,
        // whatever the check type.
        if (triggerEvaluation.isOperatorListType(trigger.getOperator())){
            if (triggerEvaluation.evaluate(Arrays.asList(trigger.getTriggerValue().split(",")), trigger, check.getAnswer(), isAnswerChanged)) {
                triggerAvailableForComboOrList(trigger, false);
                triggerAvailable = true;
            }
        } else if (check.getCheckType().getId().equals("12")) {
            triggerAvailable = triggerEvaluation(trigger, check.getAnswer());
        } else if (check.getCheckType().getId().equals("25") || check.getCheckType().getId().equals("9")) {
            // Date and time types compare the first answer against the trigger value through
            // evaluateDateTIme, together with the type id.
            triggerAvailable = triggerEvaluationDateTime(trigger, trigger.getTriggerValue(), trigger.getOperator(), check.getAnswer().get(0).getAnswerValue(), check.getCheckType().getId());
        } else if (check.getCheckType().getId().equals("35")) {
            triggerAvailable = triggerEvaluationByProductDate(trigger, trigger.getTriggerValue(), trigger.getOperator(), check.getAnswer().get(0).getAnswerValue(), taskSession.getProduct());
        } else if (check.getCheckType().getId().equals("24") || check.getCheckType().getId().equals("34")) {
            // When formatAvgValue gives null, the trigger is treated as fired without a
            // comparison. Otherwise appliesToType "1" compares the first answer, and any other
            // value checks each tally answer through triggerEvaluationAverage.
            String string = Utils.formatAvgValue(trigger.getTriggerValue(), taskSession.getProduct());
            if (string == null) {
                triggerAvailable(trigger, true);
                triggerAvailable = true;
            } else {
                if (trigger.getAppliesToType().equalsIgnoreCase("1")) {
                    triggerAvailable = triggerEvaluation(trigger, string, trigger.getOperator(), check.getAnswer().get(0).getAnswerValue(), true);
                } else {
                    triggerAvailable = triggerEvaluationAverage(trigger, check);
                }
            }

        } else if (check.getCheckType().getId().equals("48")) {
            // The trigger value is reformatted through Utils before it is compared with the first
            // answer; type "75" below does the same with formatProductText.
            triggerAvailable = triggerEvaluation(trigger, Utils.formatProductValues(trigger.getTriggerValue()), trigger.getOperator(), check.getAnswer().get(0).getAnswerValue(), true);
        } else if (check.getCheckType().getId().equals("75")) {
            String pt = Utils.formatProductText(trigger.getTriggerValue());
            Log.i("PRODUCT_TEXT@@", pt + "  " + trigger.getTriggerValue());
            triggerAvailable = triggerEvaluation(trigger,pt , trigger.getOperator(), check.getAnswer().get(0).getAnswerValue(), true);
        } else if (check.getCheckType().getId().equals("50")) {
            // The answer tag is comma-separated, and its second field is compared. The trigger
            // value's first and last characters are dropped, so "{A}" is compared as "A".
            String[] checkIds = check.getAnswer().get(0).getTag().split(",");
            triggerAvailable = triggerEvaluation(trigger, trigger.getTriggerValue().substring(1, trigger.getTriggerValue().length() - 1), trigger.getOperator(), checkIds[1], true);
        } else if (check.getCheckType().getId().equals("53")) {

            String achievedString = "";
            // Answers starting with "Y" or "N" are reduced to that letter. Any other answer leaves
            // the string empty, and the trigger does not fire.
            if (check.getAnswer().get(0).getAnswerValue().startsWith("Y")) {
                achievedString = "Y";
            } else if (check.getAnswer().get(0).getAnswerValue().startsWith("N")) {
                achievedString = "N";
            }

            if (!achievedString.equalsIgnoreCase("")){
                triggerAvailable = triggerEvaluation(trigger, trigger.getTriggerValue(), trigger.getOperator(), achievedString, true);
            }
        } else if (check.getCheckType().getId().equals("52")) {

            // Component triggers are evaluated only on the entry whose component-check trigger
            // state is 1; for other states, triggerAvailable stays false.
            if (check.getTriggerStateForComponentCheck() == 1) {

                triggerAvailable = false;
                // Total-weight mode compares answer index 1, the total that
                // compileAllProductComponentsResult appends. It records "1", the trigger value and
                // the total for setAlertAnswer.
                if (trigger.getAppliesToType().equalsIgnoreCase("1")) {
                    String triggerVal = Utils.formatAvgValueForComponents(trigger.getTriggerValue(), taskSession.getProduct());
                    //get total weight value
                    String totalWeightValue = check.getAnswer().get(1).getComponentInputValue();
                    triggerAvailable = triggerEvaluationForTypeTotalWeight(trigger, triggerVal, trigger.getOperator(), check.getAnswer().get(1).getComponentInputValue(), true);
                    if (triggerAvailable) {
                        triggerValueHistoryPCW = new ArrayList<>();
                        triggerValueHistoryPCW.add("1");
                        triggerValueHistoryPCW.add(triggerVal);
                        triggerValueHistoryPCW.add(totalWeightValue);
                    }

                    return triggerAvailable;

                } else if (trigger.getAppliesToType().equalsIgnoreCase("2")) {
                    // Per-component mode. The percentages and input values of the
                    // productTotalComponents entries ending at checkCount are gathered backwards,
                    // then reversed so that index 0 is the first component. Example with 3
                    // components and checkCount 7: entries 5, 6 and 7, stored in that order.
                    triggerAvailable = false;

                    //compile trigger values
                    int componentCount = AppUtil.productTotalComponents;

                    ArrayList<String> componentPerArr = new ArrayList<>();
                    ArrayList<String> componentInputArr = new ArrayList<>();
                    int index = checkCount;
                    while (index >= 0) {
                        ArrayList<Answer> answerArr = allChecks.get(index).getAnswer(); //answer index 0
                        String componentPercentageValue = answerArr.get(0).getComponentPercentageValue();
                        String componentInputValue = answerArr.get(0).getAnswerValue();
                        componentPerArr.add(componentPercentageValue);
                        componentInputArr.add(componentInputValue);
                        componentCount--;
                        if (componentCount <= 0) {
                            break;
                        }
                        //decrease count - so that we stop at correct collection start index
                        index--;
                    }

                    //reverse arraylist
                    Collections.reverse(componentPerArr);
                    Collections.reverse(componentInputArr);

                    Product product = null;
                    if (AppUtil.productIndexPSI < AppUtil.systemMatrix.getProducts().size()){
                        product = AppUtil.getUpdatedProductPSI();
                    }

                    componentCount = AppUtil.productTotalComponents;
                    int currentTriggerIndex = -1;
                    // Evaluates each component against its own trigger value. Earlier components
                    // only get NC levels, and the first one that fires is remembered in
                    // currentTriggerIndex. At most one triggered check is shown, when the last
                    // component is reached.
                    for (int i = 0; i < componentCount; i++) {
                        try {
                            int compPosition = AppUtil.productComponentActiveIndexes.get(i);

                            if (product.getComponents().getDescriptionArray().get(compPosition) == null || product.getComponents().getDescriptionArray().get(compPosition).equalsIgnoreCase("")) {
                                continue;
                            }

                            String componentTriggerValue = Utils.formatAvgValueForComponents(trigger.getTriggerValue(), product, compPosition);

                            //get present check count and subtract the checks count (starting from current index) for reverse iteration
                            int totalLoop = componentCount - (i + 1);
                            int nextCheckIndex = checkCount - totalLoop;
                            boolean componentTriggered;
                            if (i < componentCount - 1) {
                                // The NC level is set to "1" before evaluation; a firing
                                // evaluation overwrites it with the trigger's workflow id.
                                allChecks.get(nextCheckIndex).getAnswer().get(0).setNcLevel("1");
                                componentTriggered = triggerEvaluationForTypeComponents(trigger, componentTriggerValue, trigger.getOperator(), componentPerArr.get(i), true, nextCheckIndex);
                                if (componentTriggered && currentTriggerIndex == -1) {
                                    currentTriggerIndex = i;
                                }
                            } else if (currentTriggerIndex == -1) {
                                //no earlier component triggered: evaluate the last one and load its check
                                String compVal = componentInputArr.get(i);
                                componentTriggered = triggerEvaluation(trigger, componentTriggerValue, trigger.getOperator(), componentPerArr.get(i), true);
                                if (componentTriggered) {
                                    triggerValueHistoryPCW = new ArrayList<>();
                                    triggerValueHistoryPCW.add("2");
                                    triggerValueHistoryPCW.add(componentTriggerValue);
                                    triggerValueHistoryPCW.add(compVal);
                                }
                            } else {
                                allChecks.get(nextCheckIndex).getAnswer().get(0).setNcLevel("1");
                                triggerEvaluationForTypeComponents(trigger, componentTriggerValue, trigger.getOperator(), componentPerArr.get(i), true, nextCheckIndex);

                                //load the check for the first triggered component
                                int triggeredCheckIndex = checkCount - (componentCount - (currentTriggerIndex + 1));
                                String compVal = componentInputArr.get(currentTriggerIndex);
                                int triggeredPosition = AppUtil.productComponentActiveIndexes.get(currentTriggerIndex);
                                String triggeredValue;
                                if (product.getComponents().getDescriptionArray().get(triggeredPosition) == null || product.getComponents().getDescriptionArray().get(triggeredPosition).equalsIgnoreCase("")) {
                                    triggeredValue = "";
                                } else {
                                    triggeredValue = Utils.formatAvgValueForComponents(trigger.getTriggerValue(), product, triggeredPosition);
                                }
                                allChecks.get(triggeredCheckIndex).getAnswer().get(0).setNcLevel("1");
                                componentTriggered = triggerEvaluationForTypeComponentsWithCheck(trigger, triggeredValue, trigger.getOperator(), componentPerArr.get(currentTriggerIndex), true, triggeredCheckIndex);
                                if (componentTriggered) {
                                    triggerValueHistoryPCW = new ArrayList<>();
                                    triggerValueHistoryPCW.add("2");
                                    triggerValueHistoryPCW.add(triggeredValue);
                                    triggerValueHistoryPCW.add(compVal);
                                }
                            }
                            if (componentTriggered) {
                                triggerAvailable = componentTriggered;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return triggerAvailable;

                } else {
                    return false;
                }
            }
        } else if (check.getCheckType().getId().equals("58")) {
            // Fires on the first answer whose tag matches.
            triggerAvailable = triggerEvaluationTaskCombo(trigger, check.getAnswer(), true);
        } else if (check.getCheckType().getId().equals("63") || check.getCheckType().getId().equals("64")) {
            // For calculation types, the number compared is picked from the answer list by
            // appliesToType and the advance trigger value.
            String number = getAnswerValueForCalculationChecks(check.getMetaData(),trigger.getAppliesToType(), trigger.getAdvanceTriggerValue(),check.getAnswer());
            triggerAvailable = triggerEvaluation(trigger, trigger.getTriggerValue(),trigger.getOperator(),number, true);
        } else {
            // Every other type compares the first answer's value.
            triggerAvailable = triggerEvaluation(trigger, trigger.getTriggerValue(), trigger.getOperator(), check.getAnswer().get(0).getAnswerValue(), true);
        }

        return triggerAvailable;
    }

    /**
     * Handles the result of a Next press. On success, the answer is taken from the check's UI and
     * special types are post-processed. Then either the check is skipped for an empty answer, or
     * its triggers are walked. On failure, isPerforming is raised again so the user can correct
     * the answer and press Next once more. In both cases, the activity is told through
     * NextCallback.
     */
    private void checkValid(boolean valid) {
        if (valid) {
            Utils.print("onPostExecute after valid checkId:" + check.getCheckType().getId());
            // Must come before the type-specific steps, because they read and rewrite the stored
            // answer.
            check.setAnswer(checkInterface.getAnswer());

            if (check.getCheckType().getId().equals("23")) {
                setAlertAnswer();
            }

            if (check.getCheckType().getId().equals("52")) {
                if (check.getTriggerStateForComponentCheck() == 1) {
                    // Only the entry with trigger state 1 compiles the totals over all components
                    // of the product.
                    compileAllProductComponentsResult();
                }
            }

            // An empty answer is dropped and the trigger walk is skipped. isPerforming was already
            // cleared by next(), so moveToNextCheck advances.
            if (doSkip()) {
                moveToNextCheck();
            } else {

                if (check.getCheckType().getId().equals("7")) {
                    //lock components here
                    signatureIsPerformed(checkCount, false);
                }

                if(check.getCheckType().getId().equalsIgnoreCase("64") || check.getCheckType().getId().equalsIgnoreCase("63")){
                    //lock components here
                    TaskUtils.setLockForCalculationChecks(allChecks, check);
                }

                ArrayList<Answer> afterAnswers = check.getAnswer();

                // The result is also stored on the check. The shared isAnswerChanged is reset
                // while triggers are handled, and the stack walk needs the value again when the
                // check is popped.
                compareBeforeAndAfterAnswers(beforeAnswers, afterAnswers);

                check.setAnswerChanged(isAnswerChanged);

                // A check with answers and triggers starts its walk at trigger 0, with no trigger
                // seen yet. The check's trigger list must not be null here.
                if(check.getAnswer() != null && check.getAnswer().size() > 0 && check.getTriggers().size() > 0){
                    //add to stack
                    check.resetCurrentTriggerIndex();
                    check.setTriggerAvailable(false);
                    checkTriggersStack.add(check);

                    multiTriggersHandler();

                } else if(check.getAdvanceLevel() > 0){
                    //add to stack
                    checkTriggersStack.add(check);
                    // A triggered check without triggers is still pushed. multiTriggersHandler
                    // pops it at once, and that pop advances the parent's trigger index, so the
                    // walk resumes at the parent's next trigger.
                    multiTriggersHandler();

                } else {
                    // With nothing pushed, the handler resumes whatever is on the stack, or moves
                    // to the next entry when the stack is empty.
                    multiTriggersHandler();
                }



            }
        } else {
            isPerforming = true;
        }

        // The context has to implement NextCallback; it is notified after valid and invalid
        // results alike.
        nextCallback = (NextCallback) context;
        nextCallback.triggerNextCallback();
    }

    /**
     * Compares the answer string s with the trigger value through the operator. On a match,
     * triggerAvailable shows the triggered check, writing the workflow NC level first when changed
     * is true.
     */
    private boolean triggerEvaluation(Trigger trigger, String string, String operator, String s, boolean changed) {
        boolean triggerAvailable = false;

        TriggerEvaluation triggerEvaluation = new TriggerEvaluation();
        List<String> triggerList = Arrays.asList(string.split(","));

        if (triggerEvaluation.evaluate(string, operator, s)) {
            //trigger available
            triggerAvailable = true;

            triggerAvailable(trigger, changed);
        }

        return triggerAvailable;
    }

    /**
     * Component variant. On a match, it writes the NC level on the given entry but neither shows
     * the triggered check nor advances.
     */
    private boolean triggerEvaluationForTypeComponents(Trigger trigger, String string, String operator, String s, boolean changed, int checkNumberToSetNC) {
        boolean triggerAvailable = false;
        TriggerEvaluation triggerEvaluation = new TriggerEvaluation();
        List<String> triggerList = Arrays.asList(string.split(","));
        if (triggerEvaluation.evaluate(string, operator, s)) {
            //trigger available
            triggerAvailable = true;
            triggerAvailableForTypeComponent(trigger, changed, checkNumberToSetNC);
        }
        return triggerAvailable;

    }

    /**
     * Component variant that also shows the triggered check, or advances past it when the
     * triggered check is hidden.
     */
    private boolean triggerEvaluationForTypeComponentsWithCheck(Trigger trigger, String string, String operator, String s, boolean changed, int checkNumberToSetNC) {
        boolean triggerAvailable = false;
        TriggerEvaluation triggerEvaluation = new TriggerEvaluation();
        List<String> triggerList = Arrays.asList(string.split(","));
        if (triggerEvaluation.evaluate(string, operator, s)) {
            //trigger available
            triggerAvailable = true;
            triggerAvailableForTypeComponentWithCheck(trigger, changed, checkNumberToSetNC);
        }
        return triggerAvailable;

    }

    /**
     * Total-weight variant; the NC level goes on answer index 1.
     */
    private boolean triggerEvaluationForTypeTotalWeight(Trigger trigger, String string, String operator, String s, boolean changed) {
        boolean triggerAvailable = false;
        TriggerEvaluation triggerEvaluation = new TriggerEvaluation();
        List<String> triggerList = Arrays.asList(string.split(","));
        if (triggerEvaluation.evaluate(string, operator, s)) {
            //trigger available
            triggerAvailable = true;
            triggerAvailableForTypeTotalWeight(trigger, changed);
        }
        return triggerAvailable;
    }

    /**
     * Date-time variant; when it fires, it writes the NC level and shows the triggered check.
     */
    private boolean triggerEvaluationDateTime(Trigger trigger, String string, String operator, String s, String checkId) {
        boolean triggerAvailable = false;

        TriggerEvaluation triggerEvaluation = new TriggerEvaluation();
        if (triggerEvaluation.evaluateDateTIme(string, operator, s, checkId)) {
            //trigger available
            triggerAvailable = true;
            triggerAvailable(trigger, true);
        }

        return triggerAvailable;
    }

    /**
     * Same as the date-time variant, but compares through the product-date evaluation with the
     * session's product.
     */
    private boolean triggerEvaluationByProductDate(Trigger trigger, String string, String operator, String s, principle.suite.three.output.parsing.upload.Product product) {
        boolean triggerAvailable = false;

        TriggerEvaluation triggerEvaluation = new TriggerEvaluation();

        if (triggerEvaluation.evaluateProductDate(string, operator, s, product)) {
            //trigger available
            triggerAvailable = true;
            triggerAvailable(trigger, true);
        }

        return triggerAvailable;
    }

    /**
     * Evaluation against all answers, used for type "12". It takes isAnswerChanged into account
     * and shows the triggered check without writing an NC level.
     */
    private boolean triggerEvaluation(Trigger trigger, ArrayList<Answer> answers) {
        boolean triggerAvailable = false;
        if (new TriggerEvaluation().evaluate(trigger, answers, isAnswerChanged)) {
            triggerAvailableForComboOrList(trigger, false);
            triggerAvailable = true;
        }

        return triggerAvailable;
    }

    /**
     * Checks the answers in order and stops at the first whose tag meets the trigger, so the
     * triggered check is shown at most once.
     */
    private boolean triggerEvaluationTaskCombo(Trigger trigger, ArrayList<Answer> answers, boolean changed) {
        boolean avail = false;

        for (int i = 0; i < answers.size(); i++) {
            String stringValue = answers.get(i).getTag();
            TriggerEvaluation triggerEvaluation = new TriggerEvaluation();
            List<String> triggerList = Arrays.asList(trigger.getTriggerValue().split(","));
            if (triggerEvaluation.evaluate(trigger.getTriggerValue(), trigger.getOperator(), stringValue)) {
                //trigger available
                avail = true;
                triggerAvailable(trigger, changed);
                break;
            }
        }

        return avail;
    }

    /**
     * Index 0 holds the average and is skipped. Each tally answer that meets the trigger gets the
     * workflow NC level on itself, rather than on the first answer.
     */
    private boolean triggerEvaluationAverage(Trigger trigger, Check check) {
        int size = check.getAnswer().size();
        boolean triggerAvailable = false;
        //skipping the 0 index as it stores the avg not tally
        for (int i = 1; i < size; i++) {
            if (triggerEvaluation(trigger, Utils.formatAvgValue(trigger.getTriggerValue(), taskSession.getProduct()), trigger.getOperator(), check.getAnswer().get(i).getAnswerValue(), false)) {
                check.getAnswer().get(i).setNcLevel(trigger.getWorkflow().getId());
                triggerAvailable = true;
            }
        }
        return triggerAvailable;

    }

    /**
     * Works on the productTotalComponents entries ending at checkCount. Example: inputs 20, 30 and
     * 50 give a sum of 100 and percentages 20.0, 30.0 and 50.0; answer text "20" becomes "20
     * 20.0%", and the current entry gets one more answer of type "1" holding 100.0. An exception,
     * such as a non-numeric input, is printed and leaves the answers partly updated.
     */
    private void compileAllProductComponentsResult() {

        //calculate total and assign % to each component answer, then add a total answer

        try {

            int componentCount = AppUtil.productTotalComponents;

            ArrayList<String> componentInputs = new ArrayList<>();
            int index = checkCount;
            while (index >= 0) {
                ArrayList<Answer> answerArr = allChecks.get(index).getAnswer(); //answer index 0
                String componentInputValue = answerArr.get(0).getComponentInputValue();
                componentInputs.add(componentInputValue);
                componentCount--;
                if (componentCount <= 0) {
                    break;
                }
                //decrease count - so that we stop at correct collection start index
                index--;
            }

            float sum = 0;
            //sum values
            for (String strValue : componentInputs) {
                sum = sum + Float.parseFloat(strValue);
            }

            // Rounded to two decimals before the percentages are derived from it.
            sum = (float) Utils.round(sum, 2);

            //now we got total - set respective percentage here against each component

            //restart checkCount and componentCount
            index = checkCount;
            componentCount = AppUtil.productTotalComponents;
            while (index >= 0) {
                String componentValue = allChecks.get(index).getAnswer().get(0).getComponentInputValue();
                double percentageValue = (Float.parseFloat(componentValue) / sum) * 100;
                percentageValue = Utils.round(percentageValue, 2);

                allChecks.get(index).getAnswer().get(0).setComponentPercentageValue(String.valueOf(percentageValue));

                //Set Answer additional information here
                String answerValue = allChecks.get(index).getAnswer().get(0).getAnswerValue();
                String concatAnswerInfo = "";
                // An answer already ending in "%" from an earlier pass has its old percentage cut
                // off at the last space and replaced. For example, "20 20.0%" with a new share of
                // 25.0 becomes "20 25.0%".
                String percentageWord = answerValue.substring(answerValue.length() - 1);
                if (!percentageWord.equalsIgnoreCase("%")) {
                    concatAnswerInfo = answerValue + " " + String.valueOf(percentageValue) + "%";
                } else {
                    concatAnswerInfo = answerValue.substring(0, answerValue.lastIndexOf(" ")) + " " + String.valueOf(percentageValue) + "%";
                }
                allChecks.get(index).getAnswer().get(0).setAnswerValue(concatAnswerInfo);

                componentCount--;
                if (componentCount <= 0) {
                    break;
                }
                //decrease count - so that we stop at correct collection start index
                index--;
            }

            //create a new answer object
            ArrayList<Answer> answerArr = allChecks.get(checkCount).getAnswer();
            // The total answer starts as a clone of the current entry's first answer and is
            // appended after it.
            Answer answer = answerArr.get(0).clone();

            answer.setAnswerValue(context.getString(R.string.total_pack_weight_msg) + " (" + String.valueOf(sum) + ")");
            answer.setComponentInputValue(String.valueOf(sum));
            answer.setComponentPercentageValue("");
            answer.setType("1");
            answerArr.add(answer);

            allChecks.get(checkCount).setAnswer(answerArr);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Back button handler. An entry at check level above 1 and advance level 0 that has answers
     * but is not complete cannot be left backwards; a dialog is shown instead. At advance level 0,
     * several conditions refuse the move with a toast; otherwise checkCount goes back one and that
     * entry is shown again. For a triggered check, the check to return to is taken from
     * checkTriggersStack.
     */
    public void previous() {
        if (check.getCheckLevel() > 1 && check.getAdvanceLevel() == 0 && check.getAnswer().size() > 0 &&
                !check.isComplete()) {
            AppUtil.showMandatoryAnswerOrIncompleteAdvanceLevelDialog(context.getResources().getString(R.string.check), context.getResources().getString(R.string.incomplete_advance_level), context, R.drawable.ic_problem);

        } else {
            if (check.getAdvanceLevel() <= 0) {

                if (check.getCheckType().getId().equalsIgnoreCase("57")) {

                    // A completed type "57" check cannot be left backwards.
                    if (check.isComplete()) {
                        //Do not allow user to go back
                        Toast.makeText(context, context.getString(R.string.no_go_bfur), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Leaving a type "57" or "65" check unregisters its receiver and its EventBus
                    // subscription. A failing cast is printed, and the move continues.
                    try {
                        StoreReturn currentCheckInterface = (StoreReturn) checkInterface;
                        currentCheckInterface.unregisterReceiver();
                        currentCheckInterface.unregisterEventBus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (check.getCheckType().getId().equalsIgnoreCase("65")) {
                    try {
                        TaskComboLooping currentCheckInterface = (TaskComboLooping) checkInterface;
                        currentCheckInterface.unregisterReceiver();
                        currentCheckInterface.unregisterEventBus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Going back is refused when the entry before is of type 61, 62, 69, 72, 70, 60 or
                // 71. It is also refused when the shown type "60" or "71" check has already
                // retrieved its label.
                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("61")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("62")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("69")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("72")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("70")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (check.getCheckType().getId().equalsIgnoreCase("60")) {
                    try {
                        CloseTotePrint closeTotePrint = (CloseTotePrint) checkInterface;
                        if (closeTotePrint.islabelRetrived()) {
                            Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //close pallet print
                if (check.getCheckType().getId().equalsIgnoreCase("71")) {
                    try {
                        ClosePalletPrint closePalletPrint = (ClosePalletPrint) checkInterface;
                        if (closePalletPrint.islabelRetrived()) {
                            Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("61")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("62")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("60")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("69")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("70")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("72")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (checkCount > 0 && allChecks.get(checkCount - 1).getCheckType().getId().equalsIgnoreCase("71")) {
                    Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the top-level position moves. The shown check is minimized before the
                // earlier entry is built again.
                checkCount--;
                Utils.print("count before: " + checkCount);
                checkInterface.minimize();
                initializeCheck();
            } else {

                if (check.getCheckType().getId().equalsIgnoreCase("60")) {
                    try {
                        CloseTotePrint closeTotePrint = (CloseTotePrint) checkInterface;
                        if (closeTotePrint.islabelRetrived()) {
                            Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //close pallet print
                if (check.getCheckType().getId().equalsIgnoreCase("71")) {
                    try {
                        ClosePalletPrint closePalletPrint = (ClosePalletPrint) checkInterface;
                        if (closePalletPrint.islabelRetrived()) {
                            Toast.makeText(context, context.getString(R.string.no_go_back), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                checkInterface.minimize();

                // The check shown instead is the nearest stack entry at a lower advance level,
                // popped from the stack, or the current top-level entry when no lower one is
                // found.
                processCheck(getPreviousCheck(allChecks.get(checkCount), check.getAdvanceLevel(), true));
            }
        }
    }

    /**
     * True when the entry before checkCount is of type "36"; false at position 0.
     */
    public boolean isPreviousCheckSuspended()
    {
        int currentCheck = checkCount - 1;
        if (currentCheck < 0)
            return false;

        if (allChecks.get(currentCheck).getCheckType().getId().equals("36")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the check a triggered check came from. If the top stack entry has a lower advance
     * level than advanceLevel, it is returned, and popped when removeLast is set. Otherwise, if
     * the entry below the top is lower, that one is returned and the top is popped when removeLast
     * is set. Otherwise the passed check is returned. Example: stack [A at 0, B at 1] with
     * advanceLevel 2 returns B.
     */
    private Check getPreviousCheck(Check check, int advanceLevel, boolean removeLast) {
        if(checkTriggersStack.size() > 0 && checkTriggersStack.get(checkTriggersStack.size() -1).getAdvanceLevel() < advanceLevel){
            if(removeLast){
                Check c = checkTriggersStack.get(checkTriggersStack.size() -1);
                checkTriggersStack.remove(checkTriggersStack.size() -1);
                return c;
            } else {
                return checkTriggersStack.get(checkTriggersStack.size() -1);
            }
        } else if(checkTriggersStack.size() > 1 && checkTriggersStack.get(checkTriggersStack.size() -2).getAdvanceLevel() < advanceLevel){
            check = checkTriggersStack.get(checkTriggersStack.size()-2);
            if(removeLast){
                checkTriggersStack.remove(checkTriggersStack.size() -1);
            }
        }
        return check;
    }

    /**
     * Chooses the Input constructor by check type. Signature types "5" and "7" also get the
     * session uid and checkCount, type "52" gets its 1-based component index, and "39" and "50"
     * get the loop iteration number. Every variant calls getCurrentPosition, which also updates
     * the title.
     */
    private Input prepareInput(String checkId, Check check) {
        if (checkId.equals("37") || checkId.equals("38") || checkId.equals("1") || checkId.equals("17") || checkId.equals("56") || checkId.equals("26") || checkId.equals("2") || checkId.equals("18")) {
            return new Input(check.isFixed(), check.isLive(), check.isMandatory(), check.getMetaData(), check.getHelpText(), check.getBuildNo(), check.getCheckId(), checkId, getCurrentPosition(), check.getCheckName(), check.getAnswer(), check.getCheckImages(), check.isSignaturePerformed());
        } else if (checkId.equals("5") || checkId.equals("7")) {

            return new Input(check.isFixed(), check.isLive(), check.isMandatory(), check.getMetaData(), check.getHelpText(), check.getBuildNo(), check.getCheckId(), checkId, getCurrentPosition(), check.getCheckName(), check.getAnswer(), taskSession.getUid(), checkCount, check.isSignaturePerformed());
        } else if (checkId.equals("52")) {
            return new Input(check.isFixed(), check.isLive(), check.isMandatory(), check.getMetaData(), check.getHelpText(), check.getBuildNo(), check.getCheckId(), checkId, getCurrentPosition(), check.getCheckName(), check.getAnswer(),check.getProductComponentIndex(), check.isSignaturePerformed());
        } else if (checkId.equals("39") || checkId.equals("50")) {
            return new Input(check.isFixed(), check.isLive(), check.isMandatory(), check.getMetaData(), check.getHelpText(), check.getBuildNo(), check.getCheckId(), checkId, getCurrentPosition(), check.getCheckName(), check.getAnswer(),check.isSignaturePerformed(),getLoopNumber());
        }
        else {
            return new Input(check.isFixed(), check.isLive(), check.isMandatory(), check.getMetaData(), check.getHelpText(), check.getBuildNo(), check.getCheckId(), checkId, getCurrentPosition(), check.getCheckName(), check.getAnswer(),  check.isSignaturePerformed());
        }
    }


    /**
     * A negative checkCount is reset to 0 without showing anything. When the last entry is reached
     * and it is of type "36", the task finishes instead of showing it. Any position past the end
     * also finishes the task with "2".
     */
    public void initializeCheck() {
        if (checkCount < 0) {
            checkCount = 0;
        }else if (allChecks.size() - 1 == checkCount && allChecks.get(checkCount).getCheckType().getId().equals("36")) {
            finishTask("2");
        } else if( allChecks.size() > checkCount && checkCount >= 0){
            processCheck(allChecks.get(checkCount));
        } else {
            finishTask("2");
        }
    }

    /**
     * Posts "Loop" for a check whose loop count is above 1, and "NoLoop" otherwise; nothing is
     * posted for null.
     */
    private void loopButtonVisibility(Check check) {
        if(check != null) {
            if (check.getLoop() <= 1) {
                EventBus.getDefault().post("NoLoop");
            } else {
                EventBus.getDefault().post("Loop");
            }
        }
    }

    /**
     * False only on the first top-level entry at check level 1; every other position allows going
     * back.
     */
    public boolean showPreviousButton() {
        return (check.getAdvanceLevel() == 0 && check.getCheckLevel() == 1 && checkCount < 1) ? false : true;
    }

    /**
     * Position label "checkLevel.advanceLevel", for example "3.0" for check level 3 at top level.
     * As a side effect, the title shows the loop number while the current entry is in a run of
     * equal check ids.
     */
    private String getCurrentPosition() {
        String currentPosition = check.getCheckLevel() + "." + check.getAdvanceLevel();
        if(isLoopCheck(true)){
            locationNameWithLoopNumber = context.getString(R.string.loop_) + getLoopNumber() + context.getString(R.string.bracket);

            EditTextUtils.setTaskTitleWithLoop(locationName, taskTemplate.getTaskName(), locationNameWithLoopNumber);
        } else {

            EditTextUtils.setTaskTitle(locationName, taskTemplate.getTaskName());
        }

        return currentPosition;
    }

    public String getLocationNameWithoutLoop() {
        return locationNameWithoutLoop;
    }

    public String getLocationNameWithLoopNumber() {
        return locationNameWithLoopNumber;
    }

    /**
     * Order matters here. removeCheckAnswer and setNCValue act on the field check, which still
     * holds the check whose trigger fired, and processCheck then replaces it with the triggered
     * check. A missing or hidden triggered check gets the NC level and is handled by handleHidden,
     * which advances the task.
     */
    private void triggerAvailable(Trigger trigger, boolean changed) {
        if(trigger.getCheck() == null || trigger.getCheck().isHidden()){
            if(changed){
                setNCValue(trigger);
            }
            handleHidden(trigger);

        }else{
            if (isAnswerChanged) {
                if (trigger.getCheck() != null && trigger.getCheck().getAnswer() != null) {
                    removeCheckAnswer();
                }
                isAnswerChanged = false;
            }
            if(changed){
                setNCValue(trigger);
            }

            processCheck(trigger.getCheck());
        }

    }

    /**
     * Same as triggerAvailable, but clears through removeComboListCheckAnswer. Because
     * isAnswerChanged is still true when that runs, NC levels on the check's own answers are kept,
     * and only the branch answers are cleared.
     */
    private void triggerAvailableForComboOrList(Trigger trigger, boolean changed) {

        if(trigger.getCheck() == null || trigger.getCheck().isHidden()){
            if(changed){
                setNCValue(trigger);
            }
            handleHidden(trigger);

        }else{
            if (isAnswerChanged) {
                if (trigger.getCheck() != null && trigger.getCheck().getAnswer() != null) {
                    removeComboListCheckAnswer();
                }
                isAnswerChanged = false;
            }
            if(changed){
                setNCValue(trigger);
            }
            processCheck(trigger.getCheck());
        }
    }

    /**
     * Records the NC level for one component entry and, when the answer changed, clears the branch
     * answers. It never shows the triggered check, so per-component evaluation can go on.
     */
    private void triggerAvailableForTypeComponent(Trigger trigger, boolean changed, int checkNumberToSetNC) {

        if(trigger.getCheck() == null || trigger.getCheck().isHidden()){
            if(changed){
                setNCValueForTypeComponent(trigger,checkNumberToSetNC);
            }

        }else{
            if (isAnswerChanged) {
                if (trigger.getCheck() != null && trigger.getCheck().getAnswer() != null) {
                    removeCheckAnswer();
                }
                isAnswerChanged = false;
            }
            if(changed){
                setNCValueForTypeComponent(trigger,checkNumberToSetNC);
            }
        }
    }

    private void triggerAvailableForTypeComponentWithCheck(Trigger trigger, boolean changed, int checkNumberToSetNC) {

        if(trigger.getCheck() == null || trigger.getCheck().isHidden()){
            if(changed){
                setNCValueForTypeComponent(trigger,checkNumberToSetNC);
            }
            handleHidden(trigger);

        }else{
            if (isAnswerChanged) {
                if (trigger.getCheck() != null && trigger.getCheck().getAnswer() != null) {
                    removeCheckAnswer();
                }
                isAnswerChanged = false;
            }
            if(changed){
                setNCValueForTypeComponent(trigger,checkNumberToSetNC);
            }
            processCheck(trigger.getCheck());
        }
    }

    /**
     * Total-weight variant of triggerAvailable; the NC level goes on answer index 1.
     */
    private void triggerAvailableForTypeTotalWeight(Trigger trigger, boolean changed) {

        if(trigger.getCheck() == null || trigger.getCheck().isHidden()){
            if(changed){
                setNCValueForTypeTotalWeight(trigger);
            }
            handleHidden(trigger);

        }else{
            if (isAnswerChanged) {
                if (trigger.getCheck() != null && trigger.getCheck().getAnswer() != null) {
                    removeCheckAnswer();
                }
                isAnswerChanged = false;
            }
            if(changed){
                setNCValueForTypeTotalWeight(trigger);
            }

            processCheck(trigger.getCheck());
        }

    }

    /**
     * Ends the run. It queues deletion of the temporary save, sets the status to Completed unless
     * a status description already exists, stamps the end date, fills the shared TaskUploadModel
     * and starts UploadService. sessionAbort "2" also records the task in the periodic tick lists.
     * Outside a group the activity finishes, sometimes after opening the main activity; inside a
     * group the session is saved into the group instead.
     */
    public void finishTask(String sessionAbort) {

        // Delete task save manager
        TaskSaveManager manager = TaskSaveManager.getInstance();
        DeleteTempSession delete = new DeleteTempSession(taskSession.getUid(), taskSession.getGroupSessionId());
        manager.add(delete);

        Toast.makeText(context, R.string.saving_task, Toast.LENGTH_SHORT).show();

        // A status set earlier by an abortTask overload is kept.
        if(taskSession.getSessionStatus().getDescription() == null){
            taskSession.setSessionStatus(String.valueOf(SessionStatus.fromValueToID("Completed")));
        }

        taskSession.setEndDate(AppUtil.getCurrentDate());

        if (isTaskSuspended) {
            AppUtil.updateIfSuspendItemExecuted(taskSession.getUid());
        }

        TaskUploadModel model = TaskUploadModel.getInstance();
        model.setTaskSession(taskSession);
        model.setChecks(allChecks);
        model.setAnswers(answers);
        model.setTaskGroup(taskGroup);
        UploadService.startUploading(context);

        try {
            if (sessionAbort.equalsIgnoreCase("2")) {
                //taskId and taskShortName are parameter for updateSPForTaskTimes method
                updateSPForTaskTimes(taskSession.getTaskId(), taskSession.getTaskShortName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (taskGroup == null) {

            // For a resumed suspended task, the main screen opens on tab 0 when the task came from
            // a scan, and on tab 2 otherwise.
            if(isTaskSuspended && isScanSuspended){
                Constants.CURRENT_TAB=0;
            }else if(isTaskSuspended && !isScanSuspended){
                Constants.CURRENT_TAB=2;
            }

            // Return-to-point 1 opens the main activity unless the task came from a scan. A
            // login-resumed task or an order task opens it on tab 2. In all other cases, only this
            // activity finishes.
            if (AppUtil.systemMatrix.getDeviceSettings().getReturnToPoint() == 1 && !isScanTask && !isScanSuspended) {
                ActivityUtils.startMainActivity(context);
            } else if (isLoginResumed || AppUtil.isOrderType) {
                Constants.CURRENT_TAB=2;
                ActivityUtils.startMainActivity(context);
            }

            ((StartTaskActivity) context).finish();
        } else {
            saveGroupSession(sessionAbort);
        }
    }

    /**
     * Runs in the background and records a finished task in one shared-preference list, chosen by
     * task short name among "Daily_Calc", "Weekly_Calc", "Monthly_Calc", "Quarterly_Calc" and
     * "Yearly_Calc". Each list is "date,entry,entry," with entries of the form
     * user+entityTypeAndId+taskId. A task that already matches an entry is not added again.
     * "TickDone" is posted on the main thread afterwards, whatever happened.
     */
    private void updateSPForTaskTimes(final String tempTaskId, final String tempTaskShortName)
    {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                try {
                    if (tempTaskShortName.equalsIgnoreCase("Daily_Calc")) {
                        String dailyTasksValue = Utils.getStringFromPref(context,"DAILY_TASK");
                        String date = Utils.getStringDate();

                        if (dailyTasksValue != null && !dailyTasksValue.equalsIgnoreCase("")) {
                            boolean isTaskExit = false;
                            String taskValues[] = dailyTasksValue.split(",");

                            //date the recorded tasks belong to
                            String dateOfRecordedTasks = taskValues[0];

                            // Only the daily list compares the stored date with today's. A
                            // different date restarts the list with today's date and this one
                            // task. The other lists keep their first date until they become empty.
                            if(date.compareTo(dateOfRecordedTasks) == 0)
                            {
                                for (String value : taskValues)
                                {
                                    String taskIdArr[] = value.split("\\+");
                                    // Entries that split into four parts on "+" are matched with
                                    // the user id included; three-part entries are matched without
                                    // it.
                                    if(taskIdArr.length == 4)
                                    {
                                        if (value.equalsIgnoreCase(AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                            isTaskExit = true;
                                            break;
                                        }
                                    }
                                    else if(taskIdArr.length == 3)
                                    {
                                        if (value.equalsIgnoreCase(AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                            isTaskExit = true;
                                            break;
                                        }
                                    }
                                }

                                //if task not found in shared preferenece
                                if(!isTaskExit)
                                {
                                    // Entries are appended with a trailing comma, so
                                    // "<date>,u+e+t1," becomes "<date>,u+e+t1,u+e+t2," when task
                                    // t2 finishes.
                                    dailyTasksValue = dailyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                                    Utils.insertStringInPref(context,"DAILY_TASK",dailyTasksValue);
                                }
                            }
                            else {
                                //if date differ but also update date here
                                Utils.insertStringInPref(context,"DAILY_TASK","");

                                dailyTasksValue = date + ",";
                                dailyTasksValue = dailyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                                Utils.insertStringInPref(context,"DAILY_TASK",dailyTasksValue);
                            }

                        } else {
                            // An empty or missing list starts with today's date followed by this
                            // task.
                            dailyTasksValue = date + ",";
                            dailyTasksValue = dailyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                            Utils.insertStringInPref(context,"DAILY_TASK",dailyTasksValue);
                        }
                    } else if (tempTaskShortName.equalsIgnoreCase("Weekly_Calc")) {
                        String weeklyTasksValue = Utils.getStringFromPref(context,"WEEKLY_TASK");
                        String date = Utils.getStringDate();


                        if (weeklyTasksValue != null && !weeklyTasksValue.equalsIgnoreCase("")) {
                            boolean isTaskExit = false;
                            String taskValues[] = weeklyTasksValue.split(",");

                            for (String value : taskValues)
                            {
                                String taskIdArr[] = value.split("\\+");
                                if(taskIdArr.length == 4)
                                {
                                    if (value.equalsIgnoreCase(AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                        isTaskExit = true;
                                        break;
                                    }
                                }
                                else if(taskIdArr.length == 3)
                                {
                                    if (value.equalsIgnoreCase(AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                        isTaskExit = true;
                                        break;
                                    }
                                }

                            }

                            //if task not found in shared preferenece
                            if(!isTaskExit)
                            {
                                weeklyTasksValue = weeklyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                                Utils.insertStringInPref(context,"WEEKLY_TASK",weeklyTasksValue);
                            }

                        } else {
                            weeklyTasksValue = date + ",";
                            weeklyTasksValue = weeklyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                            Utils.insertStringInPref(context,"WEEKLY_TASK",weeklyTasksValue);
                        }
                    } else if (tempTaskShortName.equalsIgnoreCase("Monthly_Calc")) {
                        String monthlyTasksValue = Utils.getStringFromPref(context,"MONTHLY_TASK");
                        String date = Utils.getStringDate();


                        if (monthlyTasksValue != null && !monthlyTasksValue.equalsIgnoreCase("")) {
                            boolean isTaskExit = false;
                            String taskValues[] = monthlyTasksValue.split(",");

                            for (String value : taskValues) {
                                String taskIdArr[] = value.split("\\+");
                                if(taskIdArr.length == 4)
                                {
                                    if (value.equalsIgnoreCase(AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                        isTaskExit = true;
                                        break;
                                    }
                                }
                                else if(taskIdArr.length == 3)
                                {
                                    if (value.equalsIgnoreCase(AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                        isTaskExit = true;
                                        break;
                                    }
                                }

                            }

                            //if task not found in shared preferenece
                            if(!isTaskExit)
                            {
                                monthlyTasksValue = monthlyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                                Utils.insertStringInPref(context,"MONTHLY_TASK",monthlyTasksValue);
                            }

                        } else {
                            monthlyTasksValue = date + ",";
                            monthlyTasksValue = monthlyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                            Utils.insertStringInPref(context,"MONTHLY_TASK",monthlyTasksValue);
                        }
                    } else if (tempTaskShortName.equalsIgnoreCase("Quarterly_Calc")) {
                        String quarterlyTasksValue = Utils.getStringFromPref(context,"QUARTERLY_TASK");
                        String date = Utils.getStringDate();


                        if (quarterlyTasksValue != null && !quarterlyTasksValue.equalsIgnoreCase("")) {
                            boolean isTaskExit = false;
                            String taskValues[] = quarterlyTasksValue.split(",");

                            for (String value : taskValues) {
                                String taskIdArr[] = value.split("\\+");
                                if(taskIdArr.length == 4)
                                {
                                    if (value.equalsIgnoreCase(AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                        isTaskExit = true;
                                        break;
                                    }
                                }
                                else if(taskIdArr.length == 3)
                                {
                                    if (value.equalsIgnoreCase(AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                        isTaskExit = true;
                                        break;
                                    }
                                }

                            }

                            //if task not found in shared preferenece
                            if(!isTaskExit)
                            {
                                quarterlyTasksValue = quarterlyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                                Utils.insertStringInPref(context,"QUARTERLY_TASK",quarterlyTasksValue);
                            }
                        } else {
                            quarterlyTasksValue = date + ",";
                            quarterlyTasksValue = quarterlyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                            Utils.insertStringInPref(context,"QUARTERLY_TASK",quarterlyTasksValue);
                        }
                    } else if (tempTaskShortName.equalsIgnoreCase("Yearly_Calc")) {
                        String yearlyTasksValue = Utils.getStringFromPref(context,"YEARLY_TASK");
                        String date = Utils.getStringDate();


                        if (yearlyTasksValue != null && !yearlyTasksValue.equalsIgnoreCase("")) {
                            boolean isTaskExit = false;
                            String taskValues[] = yearlyTasksValue.split(",");

                            for (String value : taskValues){
                                String taskIdArr[] = value.split("\\+");

                                if(taskIdArr.length == 4)
                                {
                                    if (value.equalsIgnoreCase(AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                        isTaskExit = true;
                                        break;
                                    }
                                }
                                else if(taskIdArr.length == 3)
                                {
                                    if (value.equalsIgnoreCase(AppUtil.entityTypeAndId + "+" + tempTaskId)) {
                                        isTaskExit = true;
                                        break;
                                    }
                                }

                            }

                            //if task not found in shared preferenece
                            if(!isTaskExit)
                            {
                                yearlyTasksValue = yearlyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                                Utils.insertStringInPref(context,"YEARLY_TASK",yearlyTasksValue);
                            }
                        } else {
                            yearlyTasksValue = date + ",";
                            yearlyTasksValue = yearlyTasksValue + AppUtil.activeUser.getId() + "+" + AppUtil.entityTypeAndId + "+" + tempTaskId +",";
                            Utils.insertStringInPref(context,"YEARLY_TASK",yearlyTasksValue);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                try
                {
                    EventBus.getDefault().post("TickDone");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * Saves into the group, tells subscribers through GroupTaskSession and closes this activity.
     */
    private void saveGroupSession(String sessionAbort) {
        SessionUtils.saveGroupSession(taskGroup, taskSession, taskTemplate.getTaskName(), sessionAbort);
        EventBus.getDefault().post(new GroupTaskSession(taskSession, taskGroup, sessionAbort));

        finishAndOpenActivity();
    }

    private void saveGroupSession(String sessionAbort, String isFromGroup, String suspend)
    {
        saveGroupSession(sessionAbort, isFromGroup, suspend, true);

    }


    /**
     * With isCall false, only the group save runs. processSuspendTask uses this from its
     * background thread and posts its own event later.
     */
    private void saveGroupSession(String sessionAbort, String isFromGroup, String suspend, boolean isCall) {
        SessionUtils.saveGroupSession(taskGroup, taskSession, taskTemplate.getTaskName(), sessionAbort, suspend,isFromGroup);
        if(isCall) {
            EventBus.getDefault().post(new GroupTaskSession(taskSession, taskGroup, sessionAbort));
            finishAndOpenActivity();
        }

    }

    /**
     * hasTaskGroupActivity decides whether the group screen is reopened; this activity finishes
     * either way.
     */
    private void finishAndOpenActivity(){
        if (hasTaskGroupActivity) {
            ActivityUtils.resumeTaskGroup(context, taskGroup, taskType, taskTypeId, false);
        }
        ((StartTaskActivity) context).finish();
    }

    /**
     * With isFromGrouptask 1, the aborted session is handed over by event and the activity
     * finishes without finishTask, so no upload is started and the temporary save is not deleted
     * here. Other values go through finishTask("3").
     */
    public void abortTask(String reason, int isFromGrouptask) {
        taskSession.setSessionStatus(String.valueOf(SessionStatus.fromValueToID("UserAbort")));
        taskSession.setAbortReason(reason);

        if (isFromGrouptask == 1) {
            taskSession.setAnswers(answers);
            taskSession.setEndDate(AppUtil.getCurrentDate());

            EventBus.getDefault().post(new GroupTaskAborted(taskSession, taskGroup, reason));
            ((StartTaskActivity) context).finish();
        } else {
            finishTask("3");
        }
    }

    /**
     * SessionUtils returns the session that replaces the current one. The check UI is minimized
     * before the task finishes.
     */
    public void abortTask(String comments, boolean cloudRequiredAfterSaveBarcodeInUserAbort) {
        if (cloudRequiredAfterSaveBarcodeInUserAbort == true) {
            taskSession = SessionUtils.setUserAbortedStatus(taskSession, comments, cloudRequiredAfterSaveBarcodeInUserAbort);
        } else {
            taskSession = SessionUtils.setUserAbortedStatus(taskSession, comments);
        }

        checkInterface.minimize();
        finishTask("3");
    }

    /**
     * The status comes from the given special type name, and the comments become the abort reason.
     */
    public void abortTask(String comments, String specialType) {
        taskSession.setSessionStatus(String.valueOf(SessionStatus.fromValueToID(specialType)));
        taskSession.setAbortReason(comments);
        finishTask("3");
    }

    /**
     * Clears the branch answers of check, which multiTriggersHandler has set to the entry being
     * popped, using the changed flag stored on that entry.
     */
    private void noTriggerAvailable(boolean changed) {
        if (changed) {
            removeCheckAnswer();
            check.setAnswerChanged(false);
            isAnswerChanged = false;
        }
    }

    /**
     * Same as above, but driven by the shared isAnswerChanged.
     */
    private void noTriggerAvailable() {
        if (isAnswerChanged) {
            removeCheckAnswer();
            isAnswerChanged = false;
        }
    }

    /**
     * Advances only while isPerforming is false, so a shown check waiting for Next is never
     * skipped. The entry at checkCount is marked complete before moving on.
     */
    public void moveToNextCheck() {
        if(!isPerforming){
            Utils.print("moveToNextCheck");
            allChecks.get(checkCount).setIsComplete(true);
            checkCount++;
            initializeCheck();
        }
    }

    /**
     * Builds the text of an alert answer, starting with the alert prefix; the triggering check
     * comes from getPreviousCheck without popping. After a component check, the text uses
     * triggerValueHistoryPCW. Otherwise it names the check, and the first trigger whose check has
     * answers adds its operator and the answer. Example: operator "5", trigger value "2,8" and
     * answer "9" give "name  Between 2 AND 8 = 9". The current check must already have an answer
     * to write into.
     */
    private void setAlertAnswer() {
        Check previousCheck = getPreviousCheck(allChecks.get(checkCount), check.getAdvanceLevel(), false);

        String answer = context.getString(R.string.alert_);
        if (previousCheck.getCheckType().getId().equalsIgnoreCase("52")){

            if (triggerValueHistoryPCW != null && triggerValueHistoryPCW.size() >= 3){
                String[] butlines = triggerValueHistoryPCW.get(1).split(",");
                String expected = triggerValueHistoryPCW.get(2);
                if (triggerValueHistoryPCW.get(0).equalsIgnoreCase("1")){ //total weight
                    answer = answer + context.getString(R.string.total_pack_weight_msg)+  " ("+ expected +")";  //construct a total weight type answer
                }else if (triggerValueHistoryPCW.get(0).equalsIgnoreCase("2")){ // percentage
                    answer = answer  + " " + expected;
                }
            }



        }else{
            answer = answer + previousCheck.getCheckName() + " ";

            if(previousCheck != null && previousCheck.getAnswer().size() > 0 && previousCheck.getTriggers() != null && previousCheck.getTriggers().size() > 0){
                for (Trigger trigger: previousCheck.getTriggers()) {

                    if(trigger.getCheck().getAnswer().size() > 0){
                        switch (trigger.getOperator()) {
                            case "1":
                                answer = answer + " = " + previousCheck.getAnswer().get(0).getAnswerValue();
                                break;
                            case "2":
                                // Html.fromHtml turns "&gt;" into ">" here, and turns "&lt;&gt;"
                                // below into "<>".
                                answer = answer + Html.fromHtml("&gt;").toString() + " = " + previousCheck.getAnswer().get(0).getAnswerValue();
                                break;
                            case "3":
                                answer = answer + Html.fromHtml("&lt;").toString() + " = " + previousCheck.getAnswer().get(0).getAnswerValue();
                                break;
                            case "4":
                                answer = answer + Html.fromHtml("&lt;&gt;").toString() + " = " + previousCheck.getAnswer().get(0).getAnswerValue();
                                break;
                            case "5": {
                                String[] checkTrigger = trigger.getTriggerValue().split(",");
                                answer = answer + " Between " + checkTrigger[0] + " AND " + checkTrigger[1] + " = " + previousCheck.getAnswer().get(0).getAnswerValue();
                                break;
                            }
                            case "6": {
                                String[] checkTrigger = trigger.getTriggerValue().split(",");
                                answer = answer + " Not Between " + checkTrigger[0] + " AND " + checkTrigger[1] + " = " + previousCheck.getAnswer().get(0).getAnswerValue();
                                break;
                            }

                            case "7":
                                answer = answer + " In " + trigger.getTriggerValue() + " = " + previousCheck.getAnswer().get(0).getAnswerValue();
                                break;

                            case "8":
                                answer = answer +  "Not in " + trigger.getTriggerValue() + " = " + previousCheck.getAnswer().get(0).getAnswerValue();
                                break;
                            default:
                                break;
                        }
                    }

                    // Stops at the first trigger that added text to the prefix and name.
                    if (!answer.equalsIgnoreCase(context.getString(R.string.alert_) + previousCheck.getCheckName() + " ")) {//if answer is amended then just break it and come out
                        break;
                    }
                }
            }


        }
        (check.getAnswer()).get(0).setAnswerValue(answer);
    }

    /**
     * Positions a restored task by scanning allChecks. Completed entries not flagged current
     * advance checkCount, and a completed entry flagged current ends the scan. An incomplete entry
     * not flagged current is pushed on a cleared stack, and its trigger tree is searched for the
     * current check; the first hit ends the scan. An incomplete entry flagged current is taken as
     * it is. With nothing found, the task restarts at entry 0. The flag is then cleared, checks
     * are locked and the check is shown.
     */
    public void resumeTask() {
        boolean isFoundResumisableTask = false;
        check = null;
        for (Check c: allChecks) {
            if(c.isComplete()) {
                if (!c.isCurrent()) {
                    checkCount++;
                } else {
                    check = c;
                    break;
                }
            } else {
                if (!c.isCurrent()) {
                    if(checkTriggersStack.size() > 0){
                        checkTriggersStack.clear();
                    }
                    checkTriggersStack.add(c);
                    for (Trigger t : c.getTriggers()) {
                        Check check1 = findResumeCheck(t.getCheck());
                        if (check1 != null) {
                            isFoundResumisableTask = true;
                            check = check1;
                            break;
                        }
                    }
                    if (!isFoundResumisableTask) {
                        continue;
                    } else {
                        break;
                    }
                } else {
                    check = c;
                    break;
                }
            }
        }

        if (check == null) {
            checkCount = 0;
            check = allChecks.get(checkCount);
        }

        if (showPreviousButton() && !isPreviousCheckSuspended())
            ((StartTaskActivity) context).getPreviousButton().setVisibility(View.VISIBLE);

        check.setIsCurrent(false);
        //set lock for checks
        Check currentCheck = TaskUtils.getCurrentCheck(allChecks);
        if(currentCheck != null){
            TaskUtils.setLock(allChecks, currentCheck);
        }
        processCheck(check);
    }

    /**
     * Depth-first search for the check flagged as current. Every check with triggers is pushed
     * onto checkTriggersStack along the way, and popped again when the search through its
     * branch fails.
     */
    private Check findResumeCheck(Check existingCheck) {
        if(existingCheck.isCurrent()){
            return existingCheck;
        }

        if(existingCheck.getTriggers() != null && existingCheck.getTriggers().size() != 0){
            checkTriggersStack.add(existingCheck);

            for (Trigger t: existingCheck.getTriggers()) {
                Check returnValue = findResumeCheck(t.getCheck());

                if (returnValue != null) {
                    if (returnValue.isCurrent()) {
                        return returnValue;
                    } else{
                        continue;
                    }
                }
            }
            checkTriggersStack.remove(checkTriggersStack.size() - 1);
        }

        return null;
    }

    /**
     * Handles a triggered check that is hidden or missing, and replaces the field check with it. A
     * hidden check without answers gets a generated one. For type "41", the answer is built from
     * "message,interval" in its metadata; other types get "Alert: " plus the name of the check
     * that triggered it. Changed branch answers are then cleared, and the task moves on through
     * moveToNextCheck.
     */
    private void handleHidden(Trigger trigger) {

        this.check = trigger.getCheck();

        if (check != null && check.isHidden()){
            if (check.getAnswer() != null && check.getAnswer().size() == 0) {
                Answer answer = new Answer();
                if(check.getCheckType().getId().equalsIgnoreCase("41")){
                    String[] checkData = check.getMetaData().split(",");
                    String message = checkData[0];
                    String alarmIntervalTime = checkData[1];
                    answer.setAnswer(AppUtil.getCurrentDate(), "1", alarmIntervalTime, "", check.getCheckId(), check.getBuildNo(), check.getCheckType().getId());
                    answer.setAnswerValue(message);

                } else {
                    answer.setAnswer(AppUtil.getCurrentDate(), "1", "", check.getCheckId(), check.getBuildNo(), check.getCheckType().getId());
                    answer.setAnswerValue("Alert: " + getPreviousCheck(allChecks.get(checkCount), check.getAdvanceLevel(), false).getCheckName());

                }

                check.getAnswer().add(answer);

            }
        }
        noTriggerAvailable();
        moveToNextCheck();
    }

    /**
     * Resets NC levels only when isAnswerChanged is false, then clears the answers in every
     * trigger branch.
     */
    private void removeComboListCheckAnswer() {
        //for combo and list
        if (check.getTriggers() != null && check.getTriggers().size() > 0) {
            for (Answer a : check.getAnswer()) {
                if (!isAnswerChanged) a.resetNcLevel();
            }
            for (Trigger t : check.getTriggers()) {
                removeCheckTriggerAnswers(t);
            }
        }
    }

    /**
     * Sets isAnswerChanged by the check type's own rule, but only when both lists are non-empty;
     * otherwise, or for types not listed, the previous value stays. The first group of types,
     * together with "65" and "66", compares the first answer's value and check id.
     */
    private void compareBeforeAndAfterAnswers(ArrayList<Answer> beforeAnswers, ArrayList<Answer> afterAnswers) {
        if (beforeAnswers != null && beforeAnswers.size() > 0 && afterAnswers != null && afterAnswers.size() > 0) {
            String checkId = check.getCheckType().getId();

            switch (checkId)
            {
                case "1":
                case "2":
                case "3":
                case "6":
                case "9":
                case "10":
                case "11":
                case "13":
                case "17":
                case "18":
                case "21":
                case "25":
                case "26":
                case "30":
                case "35":
                case "37":
                case "38":
                case "48":
                case "56":
                case "75":

                //just check result and check id

                case "65":
                case "66":
                    isAnswerChanged = beforeAnswers.get(0).getAnswerValue().equals(afterAnswers.get(0).getAnswerValue()) &&
                            beforeAnswers.get(0).getCheckId().equals(afterAnswers.get(0).getCheckId()) ? false : true;
                    break;

                case "12":
                    // The flag is the text after "=" in the first metadata element, with the same
                    // flags=0 default that processCheck gives the input. Flags 0 to 2 compare the
                    // first answer. Flags 4 and 6 compare every answer. Any other flag leaves the
                    // previous value in place.
                    String metaData = check.getMetaData();
                    if (!metaData.contains("flags=")) {
                        metaData = "flags=0" + "," + metaData;
                    }
                    String[] meta = metaData.split(",");
                    if (meta != null && meta[0] != null) {
                        String[] elements = meta[0].split("=");

                        if (elements != null && elements[1] != null) {
                            if (elements[1].equals("0") || elements[1].equals("1") || elements[1].equals("2")) {
                                isAnswerChanged = beforeAnswers.get(0).getAnswerValue().equals(afterAnswers.get(0).getAnswerValue()) &&
                                        beforeAnswers.get(0).getCheckId().equals(afterAnswers.get(0).getCheckId()) ? false : true;
                            } else if (elements[1].equals("4") || elements[1].equals("6")) {
                                if (beforeAnswers.size() != afterAnswers.size())
                                    isAnswerChanged = true;
                                else {
                                    for (int i = 0; i < beforeAnswers.size(); i++) {
                                        if (!beforeAnswers.get(i).getAnswerValue().equals(afterAnswers.get(i).getAnswerValue())) {
                                            isAnswerChanged = true;
                                            break;
                                        } else
                                            isAnswerChanged = false;
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Multi-answer types compare answers value by value, and a different number of
                // answers counts as a change.
                case "24":
                case "34":
                    if (beforeAnswers.size() != afterAnswers.size())
                        isAnswerChanged = true;
                    else {
                        for (int i = 0; i < beforeAnswers.size(); i++) {
                            if (!beforeAnswers.get(i).getAnswerValue().equals(afterAnswers.get(i).getAnswerValue())) {
                                isAnswerChanged = true;
                                break;
                            } else
                                isAnswerChanged = false;
                        }
                    }
                    break;
                // Type "50" compares the first answer's tag instead of its value.
                case "50":
                    isAnswerChanged = beforeAnswers.get(0).getTag().equals(afterAnswers.get(0).getTag()) &&
                            beforeAnswers.get(0).getCheckId().equals(afterAnswers.get(0).getCheckId()) ? false : true;
                    break;
                // Type "52" compares every answer's value, ignoring case, together with its check
                // id.
                case "52":
                    if (beforeAnswers.size() != afterAnswers.size())
                        isAnswerChanged = true;
                    else {
                        for (int i = 0; i < beforeAnswers.size(); i++) {
                            if (!beforeAnswers.get(i).getAnswerValue().equalsIgnoreCase(afterAnswers.get(i).getAnswerValue()) || !beforeAnswers.get(i).getCheckId().equals(afterAnswers.get(i).getCheckId())) {
                                isAnswerChanged = true;
                                break;
                            } else
                                isAnswerChanged = false;
                        }
                    }
                    break;
                // Type "57" also compares spare3 when the snapshot has one; setBeforeAnswers
                // copies spare3 for this type only.
                case "57":
                    try {
                        if (beforeAnswers.get(0).getCheckId() != null && beforeAnswers.get(0).getSpare3() != null) {
                            isAnswerChanged = beforeAnswers.get(0).getAnswerValue().equals(afterAnswers.get(0).getAnswerValue()) &&
                                    beforeAnswers.get(0).getCheckId().equals(afterAnswers.get(0).getCheckId()) &&
                                    beforeAnswers.get(0).getSpare3().equals(afterAnswers.get(0).getSpare3()) ? false : true;
                        } else {
                            isAnswerChanged = beforeAnswers.get(0).getAnswerValue().equals(afterAnswers.get(0).getAnswerValue()) &&
                                    beforeAnswers.get(0).getCheckId().equals(afterAnswers.get(0).getCheckId()) ? false : true;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Type "58" follows the combo type of the combo named in its metadata. "0", which
                // is also used when no combo matches, and "2" compare the first answer; "1"
                // compares all answers. Other combo types leave the flag as it was.
                case "58":
                    //to check what type of task combo is task check
                    //based on that add validation

                    String TCType = "0";

                    if(AppUtil.systemMatrix != null && AppUtil.systemMatrix.getTaskCombos() != null && AppUtil.systemMatrix.getTaskCombos().size() > 0){
                        List<TaskCombos> taskCombos = AppUtil.systemMatrix.getTaskCombos();

                        for (int i= 0;i < taskCombos.size() ;i++){
                            if(check.getMetaData().equalsIgnoreCase(taskCombos.get(i).getId())){
                                if(taskCombos.get(i).getTcType() != null && !taskCombos.get(i).getTcType().equalsIgnoreCase("")){
                                    TCType = taskCombos.get(i).getTcType();
                                }
                                break;
                            }
                        }
                    }

                    if(TCType.equals("0") || TCType.equals("2")){
                        //text mode and url mode
                        isAnswerChanged = beforeAnswers.get(0).getAnswerValue().equals(afterAnswers.get(0).getAnswerValue()) &&
                                beforeAnswers.get(0).getCheckId().equals(afterAnswers.get(0).getCheckId()) ? false : true;
                    } else if(TCType.equals("1")){
                        //list mode
                        if (beforeAnswers.size() != afterAnswers.size())
                            isAnswerChanged = true;
                        else {
                            for (int i = 0; i < beforeAnswers.size(); i++) {
                                if (!beforeAnswers.get(i).getAnswerValue().equals(afterAnswers.get(i).getAnswerValue())) {
                                    isAnswerChanged = true;
                                    break;
                                } else
                                    isAnswerChanged = false;
                            }
                        }

                    }

                    break;
            }
        }
    }

    /**
     * Copies each answer field by field into new Answer objects, so later edits on the live
     * answers leave the snapshot as it was.
     */
    private void setBeforeAnswers() {
        beforeAnswers = new ArrayList<>();
        if (check.getAnswer().size() > 0) {
            for (Answer a : check.getAnswer()) {
                Answer answer = new Answer();
                answer.setAnswer(a.getTime(), a.getType(), a.getNote(), a.getCheckId(), a.getBuildNo(), a.getCheckTypeId());
                answer.setAnswerValue(a.getAnswerValue());
                if(check.getCheckType().getId().equalsIgnoreCase("57")){
                    try {
                        answer.setSpare3(a.getSpare3());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                beforeAnswers.add(answer);
            }
        }
    }

    /**
     * Suspends the task. The current entry is flagged current and not complete so that resumeTask
     * can find it, then a blocking progress dialog covers a background write. For a group task,
     * the group session is saved first, without posting or finishing. The suspend file gets the
     * summaries from getAnswersForSuspendedTask. Back on the main thread, the dialog closes, the
     * check UI is minimized, GroupTaskSession is posted with "1" if anyone listens, and the
     * listener is called.
     */
    public void processSuspendTask(final String is_suspendable,String metadata, final int is_from_group,final OnCompleted listener) {
        Utils.print("processSuspendTask" + check.getCheckType().getId());
        TaskSaveManager manager = TaskSaveManager.getInstance();
        DeleteTempSession delete = new DeleteTempSession(taskSession.getUid(),taskSession.getGroupSessionId());
        // A group task's temporary save is its uid.spd, the file the suspended copy below is
        // written to, so it is left for that write to replace.
        if (taskSession.getGroupSessionId().equals("")) {
            manager.add(delete);
        }

        check.setIsCurrent(true);
        Utils.print("processSuspendTask" + check.getCheckType().getId() + " iscurrent:" + check.isCurrent() + " iscomplete:" + check.isComplete());
        allChecks.get(checkCount).setIsComplete(false);
        testCurrentAndComplete();

        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                this.dialog = new ProgressDialog(context);
                this.dialog.setCancelable(false);
                this.dialog.setMessage(context.getString(R.string.saving_task));
                this.dialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (is_from_group == 1) {
                    // The flags are set again in the background step before the group save.
                    check.setIsCurrent(true);
                    allChecks.get(checkCount).setIsComplete(false);
                    saveGroupSession("1", metadata, is_suspendable, false);
                    new SuspendTask(taskSession, taskTemplate, allChecks).writeToFile(is_suspendable, metadata, taskTemplate.getTaskName(), AppUtil.itemTitle, taskType, taskTypeId, taskSession.getGroupSessionId(), getAnswersForSuspendedTask());

                } else {
                    new SuspendTask(taskSession, taskTemplate, allChecks).writeToFile(is_suspendable, metadata, taskTemplate.getTaskName(), String.valueOf(AppUtil.itemTitle), taskType, taskTypeId, taskSession.getGroupSessionId() , getAnswersForSuspendedTask());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (dialog != null)
                    dialog.dismiss();

                checkInterface.minimize();
                if(EventBus.getDefault().hasSubscriberForEvent(GroupTaskSession.class)) {
                    EventBus.getDefault().post(new GroupTaskSession(taskSession, taskGroup, "1"));
                }
                if(listener != null){
                    listener.onComplete();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drops pending saves and queues one fresh temporary save of the current state, marked with
     * the final argument true.
     */
    public void saveLoopedGroup() {
        TaskSaveManager.getInstance().clearTaskSaveManager();
        checkInterface.minimize();
        TaskSaveManager manager = TaskSaveManager.getInstance();
        SaveTempSession save = new SaveTempSession(new SuspendTask(taskSession, taskTemplate, check, allChecks, checkCount), String.valueOf(AppUtil.itemTitle), taskGroup != null ? taskGroup.getSessionInfo().getUid() : "", taskType, taskTypeId, context,true);
        manager.add(save);
    }

    /**
     * Logging only.
     */
    private void testCurrentAndComplete() {
        Check check = allChecks.get(checkCount);
        Utils.print("testCurrentAndComplete" + check.getCheckType().getId() + " iscurrent:" + check.isCurrent() + " iscomplete:" + check.isComplete());
    }

    /**
     * Clears a triggered check's answers and then those below it. A check that already has no
     * answers stops the descent, so deeper branches under it keep their answers.
     */
    private void removeCheckTriggerAnswers(Trigger t) {
        /*remove all triggers answers corresponding to check*/
        if (t != null && t.getCheck() != null && t.getCheck().getAnswer() != null && t.getCheck().getAnswer().size() > 0) {
            t.getCheck().getAnswer().clear();
            if (t.getCheck().getTriggers() != null && t.getCheck().getTriggers().size() > 0) {
                for (Trigger trigger : t.getCheck().getTriggers()) {
                    removeCheckTriggerAnswers(trigger);
                }
            }
        }
    }

    /**
     * A first answer with an empty value counts as skipped for every type except "47" and "54".
     * Signature types "5" and "7" are also skipped when their first answer has no image. Skipped
     * answers are cleared.
     */
    private boolean doSkip() {
        ArrayList<Answer> answers = check.getAnswer();
        if( answers != null && check.getAnswer().size() > 0 ) {
            //skip-able for a few checks
            if(!check.getCheckType().getId().equals("47") && !check.getCheckType().getId().equals("54")
                    && check.getAnswer().get(0).getAnswerValue().equals("")) {
                check.getAnswer().clear();
                return true;
            } else if ((check.getCheckType().getId().equals("5") || check.getCheckType().getId().equals("7")) && check.getAnswer().get(0).getImages().size() == 0) {
                //ensure a sketch for eSignature and eSignatureBT is saved
                check.getAnswer().clear();
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves a loop of equal check ids from its current iteration, and works only on a top-level
     * entry whose loop count is above 1. A mandatory check cannot be left on its first iteration
     * without an answer, except for type "57". A type "60" or "71" check with a retrieved label
     * cannot be left. The remaining iterations are marked complete and their answers cleared, then
     * the next entry is shown or the task finishes.
     */
    public void exitLoop(Button previous) {
        if (allChecks.size() > 1 && allChecks.size() > checkCount && check != null && allChecks.get(checkCount).getLoop() > 1) {

            if (check.getAdvanceLevel() == 0) {
                int loopNumber = getLoopNumber();
                boolean isMandatory = check.isMandatory();
                if(isMandatory && loopNumber ==1 && check.getAnswer().size() ==0 && !check.getCheckType().getId().equalsIgnoreCase("57")){
                    Toast.makeText(context, R.string.mandatory_answer, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (check.getCheckType().getId().equalsIgnoreCase("60")) {
                    try {
                        CloseTotePrint closeTotePrint = (CloseTotePrint) checkInterface;
                        if (closeTotePrint.islabelRetrived()) {
                            Toast.makeText(context, R.string.stop_exit_loop, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //close pallet print
                if (check.getCheckType().getId().equalsIgnoreCase("71")) {
                    try {
                        ClosePalletPrint closePalletPrint = (ClosePalletPrint) checkInterface;
                        if (closePalletPrint.islabelRetrived()) {
                            Toast.makeText(context, R.string.stop_exit_loop, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                checkInterface.minimize();
                // From here on, the method works on the top-level entry at checkCount.
                check = allChecks.get(checkCount);
                if(!isMandatory && loopNumber ==1){
                    removeCheckAnswer();
                    check.getAnswer().clear();
                }
                if(check.getCheckType().getId().equalsIgnoreCase("57")){
                    try {
                        StoreReturn currentCheckInterface = (StoreReturn) checkInterface;
                        if(currentCheckInterface.isCheckCompleted()){
                            AppUtil.infraredScannerValue = "";
                            AppUtil.proceedWithAutoAdvanceForStoreReturn();
                        }else{
                            this.allChecks.get(checkCount).getAnswer().clear();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                boolean isFoundAllloopChuecks = false;
                // Example: entries A, L, L, L, B with checkCount 1. Entries 1 and 2 are marked
                // complete, the answers of entries 2 and 3 are cleared, and the loop stops at 3
                // because B follows. The step below then moves to 4 and shows B.
                while (checkCount <= allChecks.size()){

                   if(!isLoopCheck(false)){
                        break;
                    }


                    if (checkCount < allChecks.size()){
                        if (allChecks.get(checkCount) != null ){
                            allChecks.get(checkCount).setIsComplete(true);
                        }
                    }

                    // Reaching the last entry finishes the task with "2".
                    if(checkCount + 1 >= allChecks.size()){
                        finishTask("2");
                        isFoundAllloopChuecks = true;
                        break;
                    } else {
                        checkCount++;
                        //clear answers of the next loop iteration
                        if(checkCount < allChecks.size() && allChecks.get(checkCount) != null && allChecks.get(checkCount).getCheckId().equals(allChecks.get(checkCount - 1).getCheckId())) {
                            allChecks.get(checkCount).getAnswer().clear();
                        }
                    }

                }
                if (!isFoundAllloopChuecks && checkCount <= allChecks.size()) {
                    if(checkCount < allChecks.size() && allChecks.get(checkCount).getCheckId().equals(allChecks.get(checkCount - 1).getCheckId())) {
                        checkCount++;
                    }
                    if (showPreviousButton() && previous.getVisibility() == View.GONE && !isPreviousCheckSuspended()) {
                        previous.setVisibility(View.VISIBLE);
                    }
                    if(checkCount < allChecks.size()) {
                        processCheck(allChecks.get(checkCount));
                    } else {
                        finishTask("2");
                    }
                }
            } else {

                Toast.makeText(context, context.getString(R.string.go_to_top), Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(context, context.getString(R.string.not_in_loop), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the next entry has the same check id. With isPrevious, a matching entry before
     * also counts, so the last iteration of a run is recognised too. False when checkCount is past
     * the end.
     */
    public boolean isLoopCheck(boolean isPrevious) {
        if(checkCount >= allChecks.size()){
            return false;
        }
        boolean isLoop = (checkCount + 1 < allChecks.size() && allChecks.get(checkCount).getCheckId().equals(allChecks.get(checkCount + 1).getCheckId()));
        if (isPrevious && !isLoop) {
            if (checkCount > 0) {
                isLoop = allChecks.get(checkCount).getCheckId().equals(allChecks.get(checkCount - 1).getCheckId());
            }
        }
        return isLoop;
    }

    /**
     * Returns the 1-based iteration of the current entry within its run of equal check ids.
     * Example: entries A, L, L, L with checkCount 3. startIndex walks back to 1, then equal
     * neighbours are counted from 1 to 3, and the result is 3. An entry outside any run gives 1.
     */
    public int getLoopNumber() {
        int loopNumber = 1;
        int startIndex = checkCount;
        if(checkCount == 0 && checkCount +1 != allChecks.size()) {
            if(allChecks.get(checkCount).getCheckId().equals(allChecks.get(checkCount + 1).getCheckId())){
                return 1;
            }
        }
        if ((checkCount > 0) && allChecks.get(checkCount-1).getCheckId().equals(allChecks.get(checkCount).getCheckId())) {
            do {
                startIndex--;
            } while (startIndex != 0 && allChecks.get(startIndex - 1).getCheckId().equals(allChecks.get(startIndex).getCheckId()));
        }
        while (startIndex != checkCount) {


            if (allChecks.get(startIndex).getCheckId().equals(allChecks.get(startIndex + 1).getCheckId())) {
                loopNumber++;
            }
            startIndex++;
        }
        return loopNumber;
    }

    //lock the checks once a signature is performed
    private void signatureIsPerformed(int checkNumber, boolean is_complete) {
            TaskUtils.setLock(allChecks, check);
    }

    /**
     * Returns the last index whose entry is an answered type "7" check, or whose direct triggers
     * include one; -1 when there is none.
     */
    private int getCheckNumberIfSignatureIsPerformed() {
        int isPerformedAtCheckNumber = -1;
        for (int i = 0; i < allChecks.size(); i++) {
            if(allChecks.get(i).getCheckType().getId().equals("7") && allChecks.get(i).getAnswer()!= null && allChecks.get(i).getAnswer().size() >0){
                isPerformedAtCheckNumber = i;
            }
            else if(allChecks.get(i).getTriggers().size()>0){
                for(Trigger tricheck :allChecks.get(i).getTriggers() ){

                    if(tricheck != null && tricheck.getCheck() != null &&
                            tricheck.getCheck().getCheckType().getId().equals("7") && tricheck.getCheck().getAnswer()!= null && tricheck.getCheck().getAnswer().size() >0){
                        isPerformedAtCheckNumber = i;
                    }
                }
            }
        }
        return isPerformedAtCheckNumber;
    }

    /**
     * Jumps straight to the given position and shows it; the trigger stack is left as it is.
     */
    public void navigateToCheck(int parseInt) {
        Log.d("Jordan", "Check count: " + checkCount);
        Log.d("Jordan", "Check number: " + parseInt);
        checkCount = parseInt;
        checkInterface.minimize();
        processCheck(allChecks.get(checkCount));
    }

    public int getAdvanceLevel() {
        return check.getAdvanceLevel();
    }

    /**
     * Builds summaries of the answers up to checkCount for the suspend file, at most five.
     * One-answer checks give their value. With several answers, types "24" and "34" give the
     * answer tagged "Mean", and "12", "49" and "58" join all values with " , ". "55" joins its
     * type "1" answers with ";", so answers a, b, c where only b is not type "1" give "a;c". Other
     * types add nothing.
     */
    private List<String> getAnswersForSuspendedTask() {
        List<String> answers = new ArrayList<>();

        if(checkCount == 0 && (allChecks.get(checkCount).getAnswer() == null || allChecks.get(checkCount).getAnswer().size() == 0)){
            return answers;
        }
        for (int i = 0; i <= checkCount; i++) {
            Check check = allChecks.get(i);
            if(check.getAnswer() != null && check.getAnswer().size() > 0) {
                if (check.getAnswer().get(0).equals("")) {
                    continue;
                }
                if (check.getAnswer().size() > 1) {
                    String answerValue = "";
                    for (int j = 0; j < check.getAnswer().size(); j++) {
                        Answer answer = check.getAnswer().get(j);
                        String id = check.getCheckType().getId();
                        if(id.equals("24") || id.equals("34")){
                            if(answer.getTag().equals("Mean")){
                                answers.add(answer.getAnswerValue());
                                break;
                            }

                        } else if (id.equals("12") || id.equalsIgnoreCase("49") || id.equalsIgnoreCase("58")) {
                            //add special validation
                            try{
                                if(j==check.getAnswer().size()-1){
                                    answerValue = answerValue + answer.getAnswerValue();
                                }else{
                                    answerValue = answerValue + answer.getAnswerValue() + " , ";
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else if (id.equals("55")) {
                            try{
                                if(answer.getType().equals("1")){
                                    answerValue = answerValue + answer.getAnswerValue() + ";";
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    if(!answerValue.equals("")){

                        if(check.getCheckType().getId().equals("55")){
                            answerValue = answerValue.substring(0, answerValue.length() -1);
                        }
                        answers.add(answerValue);
                    }

                } else {
                    answers.add(check.getAnswer().get(0).getAnswerValue());
                }
            }
        }
        // When there are more than five summaries, a sublist view of the first five is returned.
        return answers.size() > 5 ? answers.subList(0, 5) : answers;
    }

    public TaskSession getTasksession() {
        return taskSession;
    }

    public Check getCheck() {
        return check;
    }

    public CheckInterface getCheckInterface() {
        return checkInterface;
    }

    /**
     * Picks the answer value that a calculation trigger compares. For counted type "26", red,
     * amber and green map to indexes 1, 3 and 5 with appliesToType "1", or to 0, 2 and 4 with "2".
     * For types "1", "56" and "2", a positive trigger reads index 4 or 0. A negative trigger reads
     * index 1 for "2"; for "1" it returns 100 minus the achieved score at index 4, or 0. Example:
     * achieved "75" with "fail" gives "25.0".
     */
    private String getAnswerValueForCalculationChecks(String metadata, String appliesType, String advanceTrigger, ArrayList<Answer> answers){
        String answer="";
        try {
            if (!metadata.equalsIgnoreCase("")){
                String[] times = metadata.split(",");
                if (times[1].equalsIgnoreCase("26")){
                    if (advanceTrigger.equalsIgnoreCase("red")){
                        if (appliesType.equalsIgnoreCase("1"))
                            //red count
                            answer = answers.get(1).getAnswerValue();
                        else if (appliesType.equalsIgnoreCase("2"))
                            answer = answers.get(0).getAnswerValue();
                    }else if(advanceTrigger.equalsIgnoreCase("amber")){
                        if (appliesType.equalsIgnoreCase("1"))
                            //amber count
                            answer = answers.get(3).getAnswerValue();
                        else if (appliesType.equalsIgnoreCase("2"))
                            answer = answers.get(2).getAnswerValue();
                    }else if (advanceTrigger.equalsIgnoreCase("green")){
                        if (appliesType.equalsIgnoreCase("1"))
                            //green count
                            answer = answers.get(5).getAnswerValue();
                        else if (appliesType.equalsIgnoreCase("2"))
                            answer = answers.get(4).getAnswerValue();
                    }
                }else if (times[1].equalsIgnoreCase("1") || times[1].equalsIgnoreCase("56") || times[1].equalsIgnoreCase("2")){
                    if (advanceTrigger.equalsIgnoreCase("yes") || advanceTrigger.equalsIgnoreCase("pass") || advanceTrigger.equalsIgnoreCase("true")){
                        if (appliesType.equalsIgnoreCase("1"))
                            //achieved score
                            answer = answers.get(4).getAnswerValue();
                        else if (appliesType.equalsIgnoreCase("2"))
                            answer = answers.get(0).getAnswerValue();
                    }else if(advanceTrigger.equalsIgnoreCase("no") || advanceTrigger.equalsIgnoreCase("fail") || advanceTrigger.equalsIgnoreCase("false")){
                        if (appliesType.equalsIgnoreCase("1")){
                            float calValue = Float.parseFloat(answers.get(4).getAnswerValue());
                            if (calValue>0) {
                                calValue = 100 - calValue;
                            }else {
                                calValue = 0;
                            }
                            answer = String.valueOf(calValue);
                        }
                        else if (appliesType.equalsIgnoreCase("2"))
                            answer = answers.get(1).getAnswerValue();
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  answer;
    }

    /**
     * Same mapping, but returns the index that setNCValue writes to; a negative trigger with
     * appliesToType "1" marks the achieved score at index 4. Unmatched combinations and failures
     * give 0.
     */
    private int getAnswerIndexForCalculationChecks(String metadata, String appliesType, String advanceTrigger, ArrayList<Answer> answers){
        int answerIndex = 0;
        try {
            if (!metadata.equalsIgnoreCase("")){
                String[] times = metadata.split(",");
                if (times[1].equalsIgnoreCase("26")){
                    if (advanceTrigger.equalsIgnoreCase("red")){
                        if (appliesType.equalsIgnoreCase("1"))
                            answerIndex = 1; //red count
                        else if (appliesType.equalsIgnoreCase("2"))
                            answerIndex = 0;
                    }else if(advanceTrigger.equalsIgnoreCase("amber")){
                        if (appliesType.equalsIgnoreCase("1"))
                            answerIndex = 3; //amber count
                        else if (appliesType.equalsIgnoreCase("2"))
                            answerIndex = 2;
                    }else if (advanceTrigger.equalsIgnoreCase("green")){
                        if (appliesType.equalsIgnoreCase("1"))
                            answerIndex = 5; //green count
                        else if (appliesType.equalsIgnoreCase("2"))
                            answerIndex = 4;
                    }
                }else if (times[1].equalsIgnoreCase("1") || times[1].equalsIgnoreCase("56") || times[1].equalsIgnoreCase("2")){
                    if (advanceTrigger.equalsIgnoreCase("yes") || advanceTrigger.equalsIgnoreCase("pass") || advanceTrigger.equalsIgnoreCase("true")){
                        if (appliesType.equalsIgnoreCase("1"))
                            answerIndex = 4; //achieved score
                        else if (appliesType.equalsIgnoreCase("2"))
                            answerIndex = 0;
                    }else if(advanceTrigger.equalsIgnoreCase("no") || advanceTrigger.equalsIgnoreCase("fail") || advanceTrigger.equalsIgnoreCase("false")){
                        if (appliesType.equalsIgnoreCase("1"))
                            answerIndex = 4; //achieved score
                        else if (appliesType.equalsIgnoreCase("2"))
                            answerIndex = 1;
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return  answerIndex;
    }

    /**
     * Writes the trigger's workflow id as the NC level on the current check's first answer, or on
     * the mapped answer for calculation types. Nothing happens when the check has no answers.
     */
    private void setNCValue(Trigger trigger) {
        if(check.getAnswer() != null && check.getAnswer().size() > 0) {
            int answerIndex = 0;
            if (check.getCheckType().getId().equalsIgnoreCase("63") || check.getCheckType().getId().equalsIgnoreCase("64")){
                answerIndex = getAnswerIndexForCalculationChecks(check.getMetaData(),trigger.getAppliesToType(), trigger.getAdvanceTriggerValue(),check.getAnswer());
            }
            check.getAnswer().get(answerIndex).setNcLevel(trigger.getWorkflow().getId());
        }
    }

    /**
     * The guard looks at the current check's answers, but the NC level is written on the first
     * answer of the entry at checkNCIndex.
     */
    private void setNCValueForTypeComponent(Trigger trigger, int checkNCIndex) {

        if(check.getAnswer() != null && check.getAnswer().size() > 0) {
            allChecks.get(checkNCIndex).getAnswer().get(0).setNcLevel(trigger.getWorkflow().getId());
        }
    }

    /**
     * Needs at least two answers, because the total is the second one.
     */
    private void setNCValueForTypeTotalWeight(Trigger trigger) {

        if(check.getAnswer() != null && check.getAnswer().size() > 1) {
            check.getAnswer().get(1).setNcLevel(trigger.getWorkflow().getId());
        }
    }


    public int getCheckCount() {
        return checkCount;
    }

    public boolean isHasTaskGroupActivity() {
        return hasTaskGroupActivity;
    }

    public void setHasTaskGroupActivity(boolean hasTaskGroupActivity) {
        this.hasTaskGroupActivity = hasTaskGroupActivity;
    }

    /**
     * Declared for Object, so with EventBus's default event inheritance it receives posted events
     * of every type, including the strings posted by loopButtonVisibility. Only TaskGroup
     * instances replace the group.
     */
    @Subscribe
    public void updateTaskGroup(Object taskGroup) {
        if (taskGroup instanceof TaskGroup) {
            this.taskGroup = (TaskGroup) taskGroup;
        }
    }

    /**
     * Re-enables Next for the shown check without showing it again.
     */
    public void setIsPerforming() {
        isPerforming = true;
    }
}
