/*
 * Describes a check both as Simple XML reads and writes it and as an Android Parcelable, and
 * tracks its run-time answer state. The annotated fields round-trip through XML, while
 * isAnswerChanged, isTriggerAvailable and currentTriggerIndex carry no annotation and so travel
 * only in the parcel and in clones. writeToParcel and the parcel constructor walk the fields in
 * exactly the same order, and clone copies every one, so a new field must be added to all three.
 * Triggers are asked one at a time through currentTriggerIndex, which only its increment and reset
 * methods move.
 */
package principle.suite.three.input.parsing.task_template;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

import principle.suite.three.input.parsing.system_matrix.NameAndId;
import principle.suite.three.utils.ArraysUtils;

/**
 * One check of a task template (its type is one of TaskId's ids) with the state it gathers while
 * the task runs: the answers, whether it is complete or current, which trigger is being asked, and
 * for a product component check which component it stands for. That state is written too, as whole
 * checks are kept in the files of suspended and unsaved sessions.
 */
@Order(attributes = {"id", "build", "level", "adv", "loop", "pri", "isM", "isF", "isL", "isH",
        "isComplete", "isCurrent", "isSig", "comp", "compTrg"},
        elements = {"Name", "CheckType", "HelpText", "MetaData", "CheckImages", "Triggers", "Answers"})
public class Check implements Parcelable {

    @Attribute(name = "id")
    private String checkId;

    // Optional string fields start empty, so absent attributes read as an empty string rather than
    // null.
    @Attribute(name = "build", required = false)
    private String buildNo = "";

    // Optional int attributes stay 0 when absent, since Java initialises the field to 0.
    @Attribute(name = "level", required = false)
    private int checkLevel;

    @Attribute(name = "adv", required = false)
    private int advanceLevel;

    @Attribute(name = "loop", required = false)
    private int loop;

    @Attribute(name = "pri", required = false)
    private String priority = "";

    // The boolean flags stay false when absent; each is written to the parcel as one byte, 1 for
    // true and 0 for false.
    @Attribute(name = "isM", required = false)
    private boolean isMandatory;

    @Attribute(name = "isF", required = false)
    private boolean isFixed;

    @Attribute(name = "isL", required = false)
    private boolean isLive;

    @Attribute(name = "isH", required = false)
    private boolean isHidden;

    // Unlike the template flags above, these three change while the task runs, yet they are
    // written with the rest.
    @Attribute(name = "isComplete", required = false)
    private boolean isComplete;

    @Attribute(name = "isCurrent", required = false)
    private boolean isCurrent;

    @Attribute(name = "isSig", required = false)
    private boolean isSignaturePerformed;

    @Attribute(name = "comp", required = false)
    private int productComponentIndex;

    // 1 on the last copy of a product component check, whose triggers run; 2 on the other copies.
    @Attribute(name = "compTrg", required = false)
    private int triggerStateForComponentCheck;

    @Element(name = "Name", required = false)
    private String checkName = "";

    // The only required element, so a check without CheckType fails to parse; in a parcel it goes
    // through NameAndId's helpers, so there it may be null.
    @Element(name = "CheckType")
    private NameAndId checkType;

    @Element(name = "HelpText", required = false)
    private String helpText = "";

    @Element(name = "MetaData", required = false)
    private String metaData = "";

    // The three lists start empty before parsing.
    @ElementList(entry = "CheckImage", name = "CheckImages", required = false)
    private ArrayList<CheckImage> checkImages = new ArrayList<>();

    @ElementList(entry = "Trigger", name = "Triggers", required = false)
    private ArrayList<Trigger> triggers = new ArrayList<>();

    // Holds all answers given for the check; setAnswer replaces the whole list rather than adding
    // to it.
    @ElementList(entry = "Answer", name = "Answers", required = false)
    private ArrayList<Answer> answer = new ArrayList<>();

    // No annotation, so XML never carries this flag; it survives only through the parcel and
    // clone.
    private boolean isAnswerChanged;

    private boolean isTriggerAvailable;

    // Index into triggers of the trigger being asked; it starts at 0 and nothing here compares it
    // with the size of triggers, so callers must check it before use.
    private int currentTriggerIndex;

    // Needed by Simple XML, which creates the object before setting its fields, and by clone.
    public Check() {
    }

    // Reads the fields in the exact order writeToParcel writes them; a change to one must be
    // mirrored in the other, or every later field is read from the wrong offset.
    protected Check(Parcel in) {
        checkId = in.readString();
        buildNo = in.readString();
        checkLevel = in.readInt();
        advanceLevel = in.readInt();
        loop = in.readInt();
        priority = in.readString();
        isMandatory = in.readByte() != 0;
        isFixed = in.readByte() != 0;
        isLive = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        isComplete = in.readByte() != 0;
        isCurrent = in.readByte() != 0;
        isSignaturePerformed = in.readByte() != 0;
        productComponentIndex = in.readInt();
        triggerStateForComponentCheck = in.readInt();
        checkName = in.readString();
        // Uses NameAndId.readFrom because NameAndId is not Parcelable; a null check type, written
        // as two null strings, comes back null.
        checkType = NameAndId.readFrom(in);
        helpText = in.readString();
        metaData = in.readString();
        // createTypedArrayList rebuilds each element through its CREATOR, so CheckImage, Trigger
        // and Answer must all be Parcelable.
        checkImages = in.createTypedArrayList(CheckImage.CREATOR);
        triggers = in.createTypedArrayList(Trigger.CREATOR);
        answer = in.createTypedArrayList(Answer.CREATOR);
        // The three run-time fields come last, matching their place at the end of writeToParcel.
        isAnswerChanged = in.readByte() != 0;
        isTriggerAvailable = in.readByte() != 0;
        currentTriggerIndex = in.readInt();
    }

    public static final Creator<Check> CREATOR = new Creator<Check>() {
        @Override
        public Check createFromParcel(Parcel in) {
            return new Check(in);
        }

        @Override
        public Check[] newArray(int size) {
            return new Check[size];
        }
    };

    public String getCheckId() {
        return checkId;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public String getCheckName() {
        return checkName;
    }

    public NameAndId getCheckType() {
        return checkType;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getPriority() {
        return priority;
    }

    public int getLoop() {
        return loop;
    }

    public int getCheckLevel() {
        return checkLevel;
    }

    public void setCheckLevel(int checkLevel) {
        this.checkLevel = checkLevel;
    }

    public int getAdvanceLevel() {
        return advanceLevel;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public void setIsFixed(boolean fixed) {
        isFixed = fixed;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public ArrayList<CheckImage> getCheckImages() {
        return checkImages;
    }

    public ArrayList<Trigger> getTriggers() {
        return triggers;
    }

    public ArrayList<Answer> getAnswer() {
        return answer;
    }

    public void setAnswer(ArrayList<Answer> answer) {
        this.answer = answer;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean complete) {
        isComplete = complete;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean current) {
        isCurrent = current;
    }

    public boolean isSignaturePerformed() {
        return isSignaturePerformed;
    }

    public void setIsSignaturePerformed(boolean signaturePerformed) {
        isSignaturePerformed = signaturePerformed;
    }

    public boolean isAnswerChanged() {
        return isAnswerChanged;
    }

    public void setAnswerChanged(boolean answerChanged) {
        isAnswerChanged = answerChanged;
    }

    public boolean isTriggerAvailable() {
        return isTriggerAvailable;
    }

    public void setTriggerAvailable(boolean triggerAvailable) {
        isTriggerAvailable = triggerAvailable;
    }

    public int getCurrentTriggerIndex() {
        return currentTriggerIndex;
    }

    // Moves to the next trigger; the caller must check the new index against getTriggers().size()
    // before using it.
    public void incrementCurrentTriggerIndex() {
        currentTriggerIndex++;
    }

    // Starts the trigger sequence over from the first trigger.
    public void resetCurrentTriggerIndex() {
        currentTriggerIndex = 0;
    }

    public int getProductComponentIndex() {
        return productComponentIndex;
    }

    public void setProductComponentIndex(int productComponentIndex) {
        this.productComponentIndex = productComponentIndex;
    }

    // Takes 1 or 2 as described for triggerStateForComponentCheck; the value is stored as given.
    public void setRunTriggerForComponentCheck(int triggerState) {
        this.triggerStateForComponentCheck = triggerState;
    }

    public int getTriggerStateForComponentCheck() {
        return triggerStateForComponentCheck;
    }

    // Answers, images and triggers (with their nested checks) are copied, so a loop copy gets
    // answers of its own.
    @Override
    public Check clone() {
        Check copy = new Check();
        copy.checkId = checkId;
        copy.buildNo = buildNo;
        copy.checkLevel = checkLevel;
        copy.advanceLevel = advanceLevel;
        copy.loop = loop;
        copy.priority = priority;
        copy.isMandatory = isMandatory;
        copy.isFixed = isFixed;
        copy.isLive = isLive;
        copy.isHidden = isHidden;
        copy.isComplete = isComplete;
        copy.isCurrent = isCurrent;
        copy.isSignaturePerformed = isSignaturePerformed;
        copy.productComponentIndex = productComponentIndex;
        copy.triggerStateForComponentCheck = triggerStateForComponentCheck;
        copy.checkName = checkName;
        // Shared with the original rather than copied; NameAndId has no setters, so the copies
        // cannot drift apart through it.
        copy.checkType = checkType;
        copy.helpText = helpText;
        copy.metaData = metaData;
        copy.checkImages = ArraysUtils.deepCopyOfCheckImage(checkImages);
        copy.triggers = ArraysUtils.deepCopyOfTrigger(triggers);
        copy.answer = ArraysUtils.deepCopyOfAnswer(answer);
        copy.isAnswerChanged = isAnswerChanged;
        copy.isTriggerAvailable = isTriggerAvailable;
        // The trigger position is copied too, so a clone made mid-sequence continues from the same
        // trigger rather than the first.
        copy.currentTriggerIndex = currentTriggerIndex;
        return copy;
    }

    // Returns 0 because no field holds a file descriptor.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkId);
        dest.writeString(buildNo);
        dest.writeInt(checkLevel);
        dest.writeInt(advanceLevel);
        dest.writeInt(loop);
        dest.writeString(priority);
        dest.writeByte((byte) (isMandatory ? 1 : 0));
        dest.writeByte((byte) (isFixed ? 1 : 0));
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeByte((byte) (isComplete ? 1 : 0));
        dest.writeByte((byte) (isCurrent ? 1 : 0));
        dest.writeByte((byte) (isSignaturePerformed ? 1 : 0));
        dest.writeInt(productComponentIndex);
        dest.writeInt(triggerStateForComponentCheck);
        dest.writeString(checkName);
        // Writes two strings, null when checkType is null, which readFrom pairs back up.
        NameAndId.writeTo(dest, checkType);
        dest.writeString(helpText);
        dest.writeString(metaData);
        // Each element writes itself through its own writeToParcel; a null list is written as a
        // null marker and reads back as null.
        dest.writeTypedList(checkImages);
        dest.writeTypedList(triggers);
        dest.writeTypedList(answer);
        dest.writeByte((byte) (isAnswerChanged ? 1 : 0));
        dest.writeByte((byte) (isTriggerAvailable ? 1 : 0));
        dest.writeInt(currentTriggerIndex);
    }
}
