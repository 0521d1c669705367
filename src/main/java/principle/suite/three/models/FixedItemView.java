/*
 * A single static value that any code may read or overwrite, shared by the whole process.
 */
package principle.suite.three.models;

/**
 * The fixed item chosen for the task being started: its index in the system matrix's fixed
 * items, -1 for none.
 */
public class FixedItemView {

    public static int FITypeid = -1;
}
