/*
 * Root wrapper whose Order children sit directly under OrderTrayMatrix, since the list is inline;
 * the field starts as an empty list before parsing.
 */
package principle.suite.three.input.parsing.order;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The orders of one tray, as PickAnOrderTray receives them.
 */
@Root(name = "OrderTrayMatrix")
public class OrderTrayMatrix {

    @ElementList(entry = "Order", inline = true, required = false)
    private ArrayList<Order> orders = new ArrayList<>();

    public ArrayList<Order> getOrders() {
        return orders;
    }
}
