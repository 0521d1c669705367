/*
 * Carries one check's settings and progress state, such as flags, metadata, help text, ids,
 * answers and images, and can be flattened into an Android Parcel. Values enter through one of the
 * constructors or through setters, and leave through getters or writeToParcel. The Parcel
 * constructor reads fields back in exactly the order writeToParcel writes them, so the two form
 * one format that must change together. Fields not given to the chosen constructor keep Java
 * defaults: null, false or 0.
 */
package principle.suite.three.task_handling;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import principle.suite.three.input.parsing.task_template.Answer;
import principle.suite.three.input.parsing.task_template.CheckImage;

public class Input implements Parcelable {

    private boolean isFixed;
    private boolean isLive;
    private boolean isMandatory;
    /**
     * True only when set through the isHidden constructor, the setter or a Parcel; the other
     * constructors leave it false.
     */
    private boolean isHidden;
    private String metaData;
    private String helpText;
    private String buildNo;
    private ArrayList<CheckImage> checkImages;
    private String checkId;
    private String checkName;
    private ArrayList<Answer> answer;
    private String checkTypeId;
    private String currentPosition;
    private String uid;
    /**
     * Set only by the uid constructor, the setter or a Parcel; otherwise 0, as are loopNumber and
     * productComponentIndex.
     */
    private int checkCount;
    private boolean isSignaturePerformed;
    private int loopNumber;
    private int productComponentIndex;
    /**
     * No constructor sets this; it is filled only by its setter or when read from a Parcel, so it
     * is null otherwise.
     */
    private String calculationChecksValues;


    /**
     * Base constructor the others chain to; currentPosition comes before checkName in the
     * parameters. Lists are stored by reference, not copied, so later changes to the caller's list
     * show up here.
     */
    public Input(boolean isFixed, boolean isLive, boolean isMandatory, String metaData, String helpText, String buildNo, String checkId, String checkTypeId, String currentPosition, String checkName, ArrayList<Answer> answer, boolean isSignaturePerformed) {

        this.isFixed = isFixed;
        this.isLive = isLive;
        this.isMandatory = isMandatory;
        this.metaData = metaData;
        this.helpText = helpText;
        this.buildNo = buildNo;
        this.checkId = checkId;
        this.checkTypeId = checkTypeId;
        this.checkName = checkName;
        this.answer = answer;
        this.currentPosition = currentPosition;
        this.isSignaturePerformed = isSignaturePerformed;
    }

    /**
     * Adds checkImages to the base fields.
     */
    public Input(boolean isFixed, boolean isLive, boolean isMandatory, String metaData, String helpText, String buildNo, String checkId, String checkTypeId, String currentPosition, String checkName, ArrayList<Answer> answer, ArrayList<CheckImage> checkImages, boolean isSignaturePerformed) {
        this(isFixed, isLive, isMandatory, metaData, helpText, buildNo, checkId, checkTypeId, currentPosition, checkName, answer, isSignaturePerformed);
        this.checkImages = checkImages;
    }

    /**
     * This constructor and the next two differ only in the type and order of their last two
     * arguments. Here the boolean before isSignaturePerformed is isHidden; in the next an int
     * after isSignaturePerformed is loopNumber; in the third an int before it is
     * productComponentIndex. Swapping the int and boolean therefore selects a different
     * constructor and stores the number in another field.
     */
    public Input(boolean isFixed, boolean isLive, boolean isMandatory, String metaData, String helpText, String buildNo, String checkId, String checkTypeId, String currentPosition, String checkName, ArrayList<Answer> answer, boolean isHidden, boolean isSignaturePerformed) {
        this(isFixed, isLive, isMandatory, metaData, helpText, buildNo, checkId, checkTypeId, currentPosition, checkName, answer, isSignaturePerformed);
        this.isHidden = isHidden;
    }

    /**
     * Adds uid and checkCount.
     */
    public Input(boolean isFixed, boolean isLive, boolean isMandatory, String metaData, String helpText, String buildNo, String checkId, String checkTypeId, String currentPosition, String checkName, ArrayList<Answer> answer, String uid, int checkCount, boolean isSignaturePerformed) {
        this(isFixed, isLive, isMandatory, metaData, helpText, buildNo, checkId, checkTypeId, currentPosition, checkName, answer, isSignaturePerformed);
        this.uid = uid;
        this.checkCount = checkCount;
    }

    public Input(boolean isFixed, boolean isLive, boolean isMandatory, String metaData, String helpText, String buildNo, String checkId, String checkTypeId, String currentPosition, String checkName, ArrayList<Answer> answer, boolean isSignaturePerformed, int loopNumber) {
        this(isFixed, isLive, isMandatory, metaData, helpText, buildNo, checkId, checkTypeId, currentPosition, checkName, answer, isSignaturePerformed);
        this.loopNumber = loopNumber;
    }

    public Input(boolean isFixed, boolean isLive, boolean isMandatory, String metaData, String helpText, String buildNo, String checkId, String checkTypeId, String currentPosition, String checkName, ArrayList<Answer> answer, int productComponentIndex, boolean isSignaturePerformed) {
        this(isFixed, isLive, isMandatory, metaData, helpText, buildNo, checkId, checkTypeId, currentPosition, checkName, answer, isSignaturePerformed);
        this.productComponentIndex = productComponentIndex;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; each boolean was written as one
     * byte, 1 or 0, and any nonzero byte reads as true. Adding, removing or reordering a field on
     * one side without the other shifts every later read.
     */
    protected Input(Parcel in) {
        isFixed = in.readByte() != 0;
        isLive = in.readByte() != 0;
        isMandatory = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        metaData = in.readString();
        helpText = in.readString();
        buildNo = in.readString();
        checkImages = in.createTypedArrayList(CheckImage.CREATOR);
        checkId = in.readString();
        checkName = in.readString();
        answer = in.createTypedArrayList(Answer.CREATOR);
        checkTypeId = in.readString();
        currentPosition = in.readString();
        uid = in.readString();
        checkCount = in.readInt();
        isSignaturePerformed = in.readByte() != 0;
        loopNumber = in.readInt();
        productComponentIndex = in.readInt();
        calculationChecksValues = in.readString();
    }

    /**
     * Required by Parcelable to rebuild instances; createFromParcel delegates to the Parcel
     * constructor and newArray allocates an array of null slots.
     */
    public static final Creator<Input> CREATOR = new Creator<Input>() {
        @Override
        public Input createFromParcel(Parcel in) {
            return new Input(in);
        }

        @Override
        public Input[] newArray(int size) {
            return new Input[size];
        }
    };

    public boolean isFixed() {
        return isFixed;
    }

    public void setIsFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(String buildNo) {
        this.buildNo = buildNo;
    }

    /**
     * Returns the stored list itself, as getAnswer does, so changes made by the caller alter this
     * Input.
     */
    public ArrayList<CheckImage> getCheckImages() {
        return checkImages;
    }

    public void setCheckImages(ArrayList<CheckImage> checkImages) {
        this.checkImages = checkImages;
    }

    public String getCheckId() {
        return checkId;
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    public ArrayList<Answer> getAnswer() {
        return answer;
    }

    public void setAnswer(ArrayList<Answer> answer) {
        this.answer = answer;
    }

    /**
     * Leaves every field at its default, for callers that fill the object through setters.
     */
    public Input() {
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public String getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(String currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getCheckTypeId() {
        return checkTypeId;
    }

    public void setCheckTypeId(String checkTypeId) {
        this.checkTypeId = checkTypeId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public void setCheckCount(int checkCount) {
        this.checkCount = checkCount;
    }

    public int getLoopNumber() {
        return loopNumber;
    }

    public void setLoopNumber(int loopNumber) {
        this.loopNumber = loopNumber;
    }

    public int getProductComponentIndex() {
        return productComponentIndex;
    }

    public void setProductComponentIndex(int productComponentIndex) {
        this.productComponentIndex = productComponentIndex;
    }

    public boolean isSignaturePerformed() {
        return isSignaturePerformed;
    }

    public void setIsSignaturePerformed(boolean signaturePerformed) {
        isSignaturePerformed = signaturePerformed;
    }

    public void setCalculationChecksValues(String calculationChecksValues) {
        this.calculationChecksValues = calculationChecksValues;
    }

    public String getCalculationChecksValues() {
        return calculationChecksValues;
    }


    /**
     * 0 means the flattened data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor field for field; booleans go out as a byte 1
     * or 0, and the lists go through writeTypedList, which calls each element's own writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFixed ? 1 : 0));
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeByte((byte) (isMandatory ? 1 : 0));
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeString(metaData);
        dest.writeString(helpText);
        dest.writeString(buildNo);
        dest.writeTypedList(checkImages);
        dest.writeString(checkId);
        dest.writeString(checkName);
        dest.writeTypedList(answer);
        dest.writeString(checkTypeId);
        dest.writeString(currentPosition);
        dest.writeString(uid);
        dest.writeInt(checkCount);
        dest.writeByte((byte) (isSignaturePerformed ? 1 : 0));
        dest.writeInt(loopNumber);
        dest.writeInt(productComponentIndex);
        dest.writeString(calculationChecksValues);
    }
}
