/*
 * Wraps one schedule instance and adds three display strings that the list screens show beside it;
 * all four parts are fixed once it is built.
 */
package principle.suite.three.models;

import principle.suite.three.input.parsing.ActiveSchedules;

/**
 * A running schedule instance as the schedule screens list it: the instance with the name of its
 * product, sub-location or fixed item, and its schedule's description and type.
 */
public class ActiveSchedule extends ActiveSchedules.Instance {

    private final String productName;
    private final String desc;
    private final String type;

    // instance is null for the placeholder row of a spinner.
    public ActiveSchedule(ActiveSchedules.Instance instance, String productName, String desc, String type) {
        // A blank Instance takes the place of null, so the superclass constructor always receives
        // an object.
        super(instance == null ? new ActiveSchedules.Instance() : instance);
        this.productName = productName;
        this.desc = desc;
        this.type = type;
    }

    public String getProductName() {
        return productName;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }
}
