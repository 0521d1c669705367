/*
 * Keeps one shared task store and turns it into the user's task list, a reminder dialog and a bell
 * status. setTaskList supplies the list, and addAll and removeTaskById assume it has already been
 * set. processTasks classifies each task by its expire, overdue and start times and keeps only
 * tasks tied to one of the user's schedules. It then posts them with overdue first. A map from
 * scheduled id to state persists across passes, so the dialog counts a task only when it first
 * turns new or overdue. checkTaskStatus derives the bell state from that map.
 */
package principle.suite.three.scheduling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import principle.suite.three.MyApp;
import principle.suite.three.R;
import principle.suite.three.events.RefreshActiveSchedule;
import principle.suite.three.events.RefreshBellIcon;
import principle.suite.three.events.RefreshScheduleTasks;
import principle.suite.three.input.parsing.ActiveSchedules;
import principle.suite.three.input.parsing.checkUpdatesV2.Task;
import principle.suite.three.input.parsing.system_matrix.FixedItem;
import principle.suite.three.input.parsing.system_matrix.Product;
import principle.suite.three.input.parsing.system_matrix.Schedule;
import principle.suite.three.input.parsing.system_matrix.ScheduleList;
import principle.suite.three.input.parsing.system_matrix.SubLocation;
import principle.suite.three.models.ScheduleTask;
import principle.suite.three.utils.ActivityUtils;
import principle.suite.three.utils.AppUtil;
import principle.suite.three.utils.DateUtils;
import principle.suite.three.utils.NameSearchUtils;
import principle.suite.three.utils.TaskUtils;
import principle.suite.three.utils.Utils;

public class ScheduleManager {

    /**
     * Stores the reference passed to setTaskList, so addAll and the removals also change the
     * caller's list.
     */
    private ArrayList<Task> mainList;
    private ArrayList<ActiveSchedules.Instance> activeList;
    /**
     * Scheduled id to the state already announced, 1 new or 2 overdue; taskExpire and
     * removeExtraIdsFromMap drop entries.
     */
    private HashMap<String,Integer> map=new HashMap<>();
    private static ScheduleManager instance;
    private ArrayList<Task> scheduledList=new ArrayList<>();
    /**
     * Passed to TaskUtils.getUserSchedules in setTaskList; isUserSchedule compares item schedule
     * ids against these.
     */
    private ArrayList<ScheduleList> userSchedule=new ArrayList<>();
    private int overDueCounter=0;

    private int newTaskCounter=0;



    private ScheduleManager(){
    }



    /**
     * Synchronized so concurrent first calls create only one instance; every later call returns
     * that same one.
     */
    public static synchronized ScheduleManager getInstance(){
        if(instance==null){
            instance=new ScheduleManager();
        }
        return instance;
    }

    public void addAll(List<Task> list,boolean flag){
        if(flag){
            // True replaces the contents, false appends.
            mainList.clear();
        }
        mainList.addAll(list);
    }

    private void addTask(String str,Task task){
        mainList.add(task);
    }

    private void removeTask(Task task){
        mainList.remove(task);


    }

    public void removeTaskById(Task task){
        for(int i = 0; i< mainList.size(); i++){
            // Matches scheduled ids ignoring case.
            if(mainList.get(i).getScheduledId().equalsIgnoreCase(task.getScheduledId())){
                mainList.remove(i);
            }
        }
    }

    public void processTasks(){
        // Reset each pass, so the dialog reports only the tasks first counted in this pass.
        newTaskCounter = 0;
        overDueCounter = 0;
        ArrayList<ScheduleTask> scheduleTasks = new ArrayList<>();
        if(mainList != null && mainList.size() >0) {
            for (Task task : mainList) {
                try {
                    // Tested in this order: past expiry drops the id from the map; past overdue
                    // only gives state 2; past start only gives state 1; a task not yet started is
                    // skipped.
                    if (DateUtils.isDateExpire(task.getExpireTime())) {
                        taskExpire(task);
                    }else if (DateUtils.isDateExpire(task.getOverdueTime())) {
                        ScheduleTask scheduleTask=createTask(task, 2);
                        // Overdue tasks count only if they belong to one of the user's schedules.
                        if (scheduleTask != null) {
                            taskOverDue(task);
                            scheduleTasks.add(scheduleTask);
                        }
                    }else if (DateUtils.isDateExpire(task.getStartTime())) {
                        ScheduleTask scheduleTask=createTask(task, 1);
                        if (scheduleTask != null) {
                            taskNew(task);
                            scheduleTasks.add(scheduleTask);
                        }
                    }


                } catch (Exception e) {
                    // A failure on one task is printed and the loop moves on to the next.
                    e.printStackTrace();
                }
            }
            for (int i=0;i <scheduleTasks.size();i++) {
                if (scheduleTasks.get(i) == null) {
                    scheduleTasks.remove(i);
                    i--;
                }
            }
            // Called after the loop, so the counters here already reflect this pass.
            removeExtraIdsFromMap(scheduleTasks);
        }else{
            // With no tasks, every announced id is forgotten and checkTaskStatus reports 0.
            map.clear();
        }
        showDialog();
        Utils.print("new :"+newTaskCounter+" overdue:"+overDueCounter);
        sort(scheduleTasks);
        EventBus.getDefault().post(new RefreshScheduleTasks(scheduleTasks));
        checkTaskStatus();
    }

    /**
     * Puts overdue (state 2) tasks first; two overdue tasks compare as equal.
     */
    private void sort(ArrayList<ScheduleTask> scheduledTasks) {
        // Collections.sort is stable, so tasks keep their list order within the overdue group and
        // within the rest.
        Collections.sort(scheduledTasks, new Comparator<ScheduleTask>() {

            @Override
            public int compare(ScheduleTask lhs, ScheduleTask rhs) {

                if (lhs!=null && lhs.getState() == 2) {
                    return (rhs!=null && rhs.getState() == 2) ? 0 : -1;
                }
                if (rhs!=null && rhs.getState() == 2) {
                    return 1;
                }
                return 0;
            }
        });
    }

    private void showDialog() {
        String message = null;
        // A message is built only when something was counted this pass; single-kind messages
        // append "s." for counts above 1.
        if (newTaskCounter!=0 && overDueCounter!=0)
            message = MyApp.getContext().getString(R.string.you_have) + newTaskCounter + MyApp.getContext().getString(R.string.new_new) + overDueCounter +
                MyApp.getContext().getString(R.string.overdue_task);
        else if (newTaskCounter!=0)
            message = MyApp.getContext().getString(R.string.you_have) + newTaskCounter + MyApp.getContext().getString(R.string.new_task) +
                    (newTaskCounter>1?"s.":".");
        else if (overDueCounter!=0)
            message = MyApp.getContext().getString(R.string.you_have) + overDueCounter + MyApp.getContext().getString(R.string.over_task) +
                    (overDueCounter>1?"s.":".");
        if (message!=null)
            ActivityUtils.startTaskDialogs(MyApp.getContext(), MyApp.getContext().getString(R.string.scheduled_tasks), message);
    }

    public ArrayList<ActiveSchedules.Instance> getActiveList() {
        return activeList;
    }

    public void setActiveList(ArrayList<ActiveSchedules.Instance> activeList) {
        this.activeList = activeList;
        // Posts only when a subscriber for that event is registered.
        if(EventBus.getDefault().hasSubscriberForEvent(RefreshActiveSchedule.class))
            EventBus.getDefault().post(new RefreshActiveSchedule());
    }

    public ArrayList<Task> getTaskList() {
        return mainList;
    }

    public void setTaskList(ArrayList<Task> taskList) {
        // User schedules are loaded only for a non-empty list; a null or empty list leaves
        // userSchedule unchanged.
        if (taskList != null && taskList.size() > 0)
            TaskUtils.getUserSchedules(userSchedule);

        this.mainList = taskList;
    }

    private void taskExpire(Task task){
        map.remove(task.getScheduledId());
    }

    private void removeExtraIdsFromMap(List<ScheduleTask> list) {
        // Runs when this pass counted no overdue task, or when the map holds more ids than the
        // current list. The rebuilt map keeps only the listed ids with their stored states, so ids
        // of tasks no longer listed are forgotten.
        if (overDueCounter ==0 || map.size()>list.size()) {
            // Sizing at count / 0.75 holds every entry under the default load factor without a
            // resize.
            HashMap<String,Integer> mapTemp = new HashMap<>((int)(list.size()/.75));
            for (ScheduleTask task:list) {
                if(task!=null&&task.getScheduledId()!=null) {
                    mapTemp.put(task.getScheduledId(), map.get(task.getScheduledId()));
                }
            }
            map = mapTemp;
        }
    }

    private void taskOverDue(Task task){
        Integer state=map.get(task.getScheduledId());
        // Absent or new (1) becomes 2 and is counted once. For example: pass 1 new counts one new
        // task, pass 2 still new counts nothing, pass 3 overdue counts one overdue task, and pass
        // 4 counts nothing.
        if(state==null || state==1){
            map.put(task.getScheduledId(),2);
            overDueCounter++;
        }

    }

    private void taskNew(Task task){
        Integer state=map.get(task.getScheduledId());
        // Counted only while the id has no state, so a task is announced as new at most once while
        // it stays in the map.
        if(state==null){
            map.put(task.getScheduledId(),1);
            newTaskCounter++;
        }
    }

    public int checkTaskStatus(){
        int status=0;
        boolean isNew=false,isOverDue=false;
        if(map!=null) {
            System.out.println("values:"+  map.values());
            List<Integer> values=new ArrayList<Integer>(map.values());
            for(int i=0;i<map.values().size();i++) {
                Integer state= values.get(i);
                if(state!=null) {
                    if (state.intValue() == 1) {
                        isNew = true;
                    } else if (state.intValue() == 2) {
                        isOverDue = true;
                    }
                }
            }
        }
        // Overdue wins: any 2 gives status 2, otherwise any 1 gives 1, otherwise 0.
        if(isOverDue){
            status=2;
        }else if(isNew){
            status=1;
        }

        EventBus.getDefault().post(new RefreshBellIcon(status));
        return status;
    }

    private ScheduleTask createTask(Task task, int state){
        String title="";
        // The task type picks which system matrix collection supplies the title and schedules; a
        // type matching none of the three keeps an empty title and is never filtered out.
        if (task.getTaskType().equalsIgnoreCase("Product")) {
            int index=Utils.getProductIndexFromSystemMatrixById(task.getProductID());
            Product product=AppUtil.systemMatrix.getProducts().get(index);
            ArrayList<Schedule> schedules = product.getProductSchedules();
            if (isUserSchedule(schedules))
                title = product.getProductName();
            else {
                // Null makes processTasks skip the task, leaving its map entry and the counters
                // untouched.
                return null;
            }

        }else if(task.getTaskType().equalsIgnoreCase("Sub_Location")){
            int index=Utils.getLocationIndexFromSystemMatrixById(task.getSublocationID());
            SubLocation location=AppUtil.systemMatrix.getSubLocations().get(index);
            ArrayList<Schedule> schedules = location.getSubLocationSchedules();
            if (isUserSchedule(schedules))
                title = location.getSubLocationName();
            else {
                return null;
            }
        }else if(task.getTaskType().equalsIgnoreCase("Fixed_Item")) {
            int index=Utils.getFixItemIndexFromSystemMatrixById(task.getFixedItemID());
            FixedItem item=AppUtil.systemMatrix.getFixedItems().get(index);
            ArrayList<Schedule> schedules = item.getFixedItemSchedules();
            if (isUserSchedule(schedules))
                title = item.getFixedItemName();
            else {
                return null;
            }
        }

        ScheduleTask scheduleTask=new ScheduleTask(task,title,NameSearchUtils.getTaskDescById(task.getTaskId()),state);
        return scheduleTask;
    }

    private boolean isUserSchedule(ArrayList<Schedule> schedules) {
        boolean userScheduled = false;
        // Returns false if either list is empty, and true once any item schedule id equals any
        // user schedule id; the break leaves only the inner loop, so scanning continues without
        // changing the result.
        if(schedules!=null && schedules.size()>0 && userSchedule.size() != 0) {
            for (int i = 0; i < schedules.size(); i++) {
                String id = schedules.get(i).getId();
                for (int k = 0; k < userSchedule.size(); k++) {
                    if (id.equals(userSchedule.get(k).getId())) {
                        userScheduled = true;
                        break;
                    }
                }
            }
        }
        return userScheduled;
    }

}
