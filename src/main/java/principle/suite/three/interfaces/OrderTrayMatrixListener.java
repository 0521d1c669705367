/*
 * One method per outcome: success with the tray matrix, fail, null or timeout.
 */
package principle.suite.three.interfaces;

import principle.suite.three.input.parsing.order.OrderTrayMatrix;

/**
 * Result of the order tray call (APICalls.PickAnOrderTray).
 */
public interface OrderTrayMatrixListener {
    void onSuccess(OrderTrayMatrix orderTrayMatrix);

    void onFail();

    void onNull();

    void onTimeOut();
}
