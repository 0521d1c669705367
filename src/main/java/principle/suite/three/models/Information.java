/*
 * Two public fields with no defaults beyond null and 0.
 */
package principle.suite.three.models;

/**
 * A row of the navigation drawer: its title and icon.
 */
public class Information {

    public String title;
    public int iconId;
}
