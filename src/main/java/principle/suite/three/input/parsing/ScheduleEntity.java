/*
 * Immutable holder of an entity's id, name and type, set once by the constructor and kept in final
 * fields.
 */
package principle.suite.three.input.parsing;

/**
 * A product, sub-location or fixed item that a schedule can be started for.
 */
public class ScheduleEntity {

    private final String id;
    private final String name;
    private final String type;

    public ScheduleEntity(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }
}
