/*
 * The same listener serves several order calls: success with an OrderMatrix, fail, null or
 * timeout.
 */
package principle.suite.three.interfaces;

import principle.suite.three.input.parsing.order.OrderMatrix;

/**
 * Result of the order calls (LockNewOrder, PickAnOrder, SearchOrder).
 */
public interface OrderMatrixListener {
    void onSuccess(OrderMatrix orderMatrix);

    void onFail();

    void onNull();

    void onTimeOut();
}
