/*
 * Carries a user's choice about a schedule instance between Android components as a Parcelable.
 * The no-argument constructor and the setters build it; CREATOR rebuilds it from a Parcel by
 * reading the fields back in the order writeToParcel wrote them.
 */
package principle.suite.three.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the user chose to do with a schedule instance: its id, the action (the id of the checked
 * suspend, resume or stop button) and the reason given.
 */
public class ScheduleAction implements Parcelable {

    private String id;
    private int actionId;
    private String reason;

    public ScheduleAction() {
    }

    /**
     * Reads id, actionId and reason in exactly the write order. Changing one side without the
     * other shifts every later field.
     */
    protected ScheduleAction(Parcel in) {
        id = in.readString();
        actionId = in.readInt();
        reason = in.readString();
    }

    public static final Creator<ScheduleAction> CREATOR = new Creator<ScheduleAction>() {
        @Override
        public ScheduleAction createFromParcel(Parcel in) {
            return new ScheduleAction(in);
        }

        @Override
        public ScheduleAction[] newArray(int size) {
            return new ScheduleAction[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public int describeContents() {
        // Zero means the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(actionId);
        dest.writeString(reason);
    }
}
