/*
 * Maps one session entry with Simple XML: identity and state as attributes, and the task name,
 * item title, file path and answers as child elements. The long constructor leaves state and
 * resume empty; the index code then sets them and the answers through setters. The no-argument
 * constructor lets Simple XML create the object when reading.
 */
package principle.suite.three.output.parsing.suspend;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * One suspended or unsaved session in a user's index: whose it is and when it was made, the task
 * and the item it was run for, the file that holds it, when it is to be resumed, and the first
 * answers given.
 */
public class TaskSession {

    /**
     * This is the only attribute without required = false, so reading an entry that lacks uid
     * fails. It is also the key the index uses to find the entry to replace.
     */
    @Attribute(name = "uid")
    private String uid;

    @Attribute(name = "user", required = false)
    private String user;

    @Attribute(name = "date", required = false)
    private String date;

    @Attribute(name = "taskId", required = false)
    private String taskId;

    /**
     * Defaults to an empty string, so an entry read without groupId is not null. The long
     * constructor overwrites it with whatever it is passed, including null.
     */
    @Attribute(name = "groupId", required = false)
    private String groupId = "";

    @Attribute(name = "isGroup", required = false)
    private boolean isGroup;

    @Attribute(name = "taskType", required = false)
    private String taskType;

    @Attribute(name = "taskTypeId", required = false)
    private String taskTypeId;

    /**
     * Stays an empty string until setState is called; resume behaves the same way.
     */
    @Attribute(name = "state", required = false)
    private String state = "";

    @Attribute(name = "resume", required = false)
    private String resume = "";

    /**
     * Neither constructor sets it, so it stays false until setTimeOut is called.
     */
    @Attribute(name = "timeOut", required = false)
    private boolean timeOut;

    @Element(name = "TaskName", required = false)
    private String taskName;

    @Element(name = "ItemTitle", required = false)
    private String itemTitle;

    @Element(name = "File", required = false)
    private String fileNameWithPath;

    /**
     * Has no default, so it is null when the entry has no Answers element or when setAnswerValue
     * was given null.
     */
    @ElementList(entry = "Answer", name = "Answers", required = false)
    private ArrayList<String> answerValue;

    public TaskSession() {
    }

    public TaskSession(String uid, String user, String date, String taskName, String fileNameWithPath,
                       String taskId, String itemTitle, String groupId, boolean isGroup, String taskType,
                       String taskTypeId) {
        this.uid = uid;
        this.user = user;
        this.date = date;
        this.taskName = taskName;
        this.fileNameWithPath = fileNameWithPath;
        this.taskId = taskId;
        this.itemTitle = itemTitle;
        this.groupId = groupId;
        this.isGroup = isGroup;
        this.taskType = taskType;
        this.taskTypeId = taskTypeId;
    }

    public String getUid() {
        return uid;
    }

    public String getUser() {
        return user;
    }

    public String getDate() {
        return date;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getTaskTypeId() {
        return taskTypeId;
    }

    public String getFileNameWithPath() {
        return fileNameWithPath;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }

    public List<String> getAnswerValue() {
        return answerValue;
    }

    public void setAnswerValue(List<String> answerValue) {
        // Copies into a new ArrayList, which gives the field its declared type and keeps later
        // changes to the caller's list out of it; null stays null.
        this.answerValue = answerValue == null ? null : new ArrayList<>(answerValue);
    }
}
