/*
 * Root wrapper that Simple XML fills from an OrderMatrix document; its single Order child is
 * optional, so getOrder returns null when none was read.
 */
package principle.suite.three.input.parsing.order;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The one order that LockNewOrder, PickAnOrder and SearchOrder receive.
 */
@Root(name = "OrderMatrix")
public class OrderMatrix {

    @Element(name = "Order", required = false)
    private Order order;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
