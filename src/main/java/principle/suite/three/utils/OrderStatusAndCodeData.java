/*
 * A single static table of ten statuses, ordered so that the next status is always the next list
 * entry.
 */
package principle.suite.three.utils;

import android.util.Pair;

import java.util.Arrays;
import java.util.List;

/**
 * The order statuses in their working order, as (StatusNo, description). Starting a task on an
 * order that waits in an even status locks it and moves it to the status that follows, which is
 * the work in progress; the last status follows itself.
 */
public class OrderStatusAndCodeData {

    /**
     * For example, an order at "4", Picked, moves to "5", Sealing. Arrays.asList gives a
     * fixed-size list: set works, but add and remove throw.
     */
    public static List<Pair<String, String>> OrderStatusWithCode = Arrays.asList(
            new Pair<>("2", "New"),
            new Pair<>("3", "Picking"),
            new Pair<>("4", "Picked"),
            new Pair<>("5", "Sealing"),
            new Pair<>("6", "Sealed"),
            new Pair<>("7", "Printing PODs"),
            new Pair<>("8", "PODs Printed"),
            new Pair<>("9", "Pre-assembly QC"),
            new Pair<>("10", "Pre-assembly QC Done"),
            new Pair<>("11", "Assembling"));
}
