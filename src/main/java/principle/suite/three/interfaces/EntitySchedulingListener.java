/*
 * Passes only the position of the row that was tapped.
 */
package principle.suite.three.interfaces;

/**
 * A tap on a row of the entity schedule list (EntityScheduleAdapter).
 */
public interface EntitySchedulingListener {
    void onItemClick(int position);
}
