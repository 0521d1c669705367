/*
 * Simple XML fills a trigger from its op, val, at and atv attributes and its optional Workflow and
 * Check children. The Parcelable methods carry the same six fields across Android components in
 * one fixed order, and the Parcel constructor and writeToParcel must stay in step field for field.
 * clone gives a copy whose nested check can be answered apart from the original.
 */
package principle.suite.three.input.parsing.task_template;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

import principle.suite.three.input.parsing.system_matrix.NameAndId;

/**
 * A rule on a check's answer: when the answer meets the operator (TriggerEvaluation's codes "0" to
 * "9") against the trigger value, the nested check is asked and the answer takes the workflow id as
 * its NC level. at and atv tell calculation and component checks which value the rule applies to.
 */
@Order(attributes = {"op", "val", "at", "atv"}, elements = {"Workflow", "Check"})
public class Trigger implements Parcelable {

    // op has no required flag, so Simple XML rejects a Trigger element that lacks it; the field
    // has no default.
    @Attribute(name = "op")
    private String operator;

    // The optional attributes start as empty strings, so a missing val, at or atv reads as ""
    // rather than null.
    @Attribute(name = "val", required = false)
    private String triggerValue = "";

    @Attribute(name = "at", required = false)
    private String appliesToType = "";

    @Attribute(name = "atv", required = false)
    private String advanceTriggerValue = "";

    @Element(name = "Workflow", required = false)
    private NameAndId workflow;

    @Element(name = "Check", required = false)
    private Check check;

    public Trigger() {
    }

    // Reads in exactly the order writeToParcel writes: the four strings, then the workflow through
    // NameAndId.readFrom, then the check; any change must be made on both sides.
    protected Trigger(Parcel in) {
        operator = in.readString();
        triggerValue = in.readString();
        appliesToType = in.readString();
        advanceTriggerValue = in.readString();
        workflow = NameAndId.readFrom(in);
        // The Check class loader lets the parcel rebuild the nested check, which writeParcelable
        // may have written as null.
        check = in.readParcelable(Check.class.getClassLoader());
    }

    public static final Creator<Trigger> CREATOR = new Creator<Trigger>() {
        @Override
        public Trigger createFromParcel(Parcel in) {
            return new Trigger(in);
        }

        @Override
        public Trigger[] newArray(int size) {
            return new Trigger[size];
        }
    };

    public String getOperator() {
        return operator;
    }

    public String getTriggerValue() {
        return triggerValue;
    }

    public String getAppliesToType() {
        return appliesToType;
    }

    public String getAdvanceTriggerValue() {
        return advanceTriggerValue;
    }

    public NameAndId getWorkflow() {
        return workflow;
    }

    public Check getCheck() {
        return check;
    }

    // The nested check is cloned, so answers given in one copy stay out of the other.
    @Override
    public Trigger clone() {
        Trigger copy = new Trigger();
        copy.operator = operator;
        copy.triggerValue = triggerValue;
        copy.appliesToType = appliesToType;
        copy.advanceTriggerValue = advanceTriggerValue;
        // The workflow object is shared, not copied, so both triggers point at the same NameAndId.
        copy.workflow = workflow;
        copy.check = check == null ? null : check.clone();
        return copy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operator);
        dest.writeString(triggerValue);
        dest.writeString(appliesToType);
        dest.writeString(advanceTriggerValue);
        // Pairs with NameAndId.readFrom in the Parcel constructor and is given the workflow as it
        // stands, null included.
        NameAndId.writeTo(dest, workflow);
        dest.writeParcelable(check, flags);
    }
}
