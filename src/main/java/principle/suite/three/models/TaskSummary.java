/*
 * One row of a summary list, passed between components as a Parcelable. The name and the two kind
 * flags are fixed at construction. The check, its answer text, whether it is complete, its number
 * and the end flag are filled in later through setters. The Parcel constructor reads every field
 * back in the order writeToParcel writes it, including checkTypeId, which has no getter.
 */
package principle.suite.three.models;

import android.os.Parcel;
import android.os.Parcelable;

import principle.suite.three.input.parsing.task_template.Check;

/**
 * One row of a task's summary: a check (or a triggered check) with its answer as text.
 */
public class TaskSummary implements Parcelable {

    private final String checkTypeId;
    private final String name;
    private final boolean isCheck;
    private final boolean isFixed;
    private Check check;
    private String answer;
    private boolean checkComplete;
    /**
     * Stays 0 until setCheckNumber is called, and the value is carried through parceling.
     */
    private int checkNumber;
    private boolean isEnd;

    // isCheck is true for a check of the task and false for a check one of its triggers asked.
    public TaskSummary(String checkTypeId, String name, boolean isCheck, boolean isFixed) {
        this.checkTypeId = checkTypeId;
        this.name = name;
        this.isCheck = isCheck;
        this.isFixed = isFixed;
    }

    /**
     * The order here must match writeToParcel field for field: the four fixed fields, then the
     * check, then the four mutable fields.
     */
    protected TaskSummary(Parcel in) {
        checkTypeId = in.readString();
        name = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        isCheck = in.readByte() != 0;
        isFixed = in.readByte() != 0;
        // The Check class loader lets the Parcel find the Check class. A null check written by
        // writeParcelable reads back as null.
        check = in.readParcelable(Check.class.getClassLoader());
        answer = in.readString();
        checkComplete = in.readByte() != 0;
        checkNumber = in.readInt();
        isEnd = in.readByte() != 0;
    }

    public static final Creator<TaskSummary> CREATOR = new Creator<TaskSummary>() {
        @Override
        public TaskSummary createFromParcel(Parcel in) {
            return new TaskSummary(in);
        }

        @Override
        public TaskSummary[] newArray(int size) {
            return new TaskSummary[size];
        }
    };

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isFixed() {
        return isFixed;
    }

    public Check getCheck() {
        return check;
    }

    public void setCheck(Check check) {
        this.check = check;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public boolean isCheckComplete() {
        return checkComplete;
    }

    public void setCheckComplete(boolean checkComplete) {
        this.checkComplete = checkComplete;
    }

    public int getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(int checkNumber) {
        this.checkNumber = checkNumber;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setIsEnd(boolean end) {
        isEnd = end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkTypeId);
        dest.writeString(name);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeByte((byte) (isFixed ? 1 : 0));
        dest.writeParcelable(check, flags);
        dest.writeString(answer);
        dest.writeByte((byte) (checkComplete ? 1 : 0));
        dest.writeInt(checkNumber);
        dest.writeByte((byte) (isEnd ? 1 : 0));
    }
}
