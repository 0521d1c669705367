/*
 * Enumerates comparison operators, each carrying a fixed integer code from 0 to 9 that returnOp
 * exposes.
 */
package principle.suite.three.enums;

public enum Operator {
    UNKNOWN(0),
    EQUAL_TO(1),
    GREATER_THAN(2),
    LESS_THAN(3),
    NOT_EQUAL_TO(4),
    BETWEEN(5),
    NOT_BETWEEN(6),
    IN_LIST(7),
    NOT_IN_LIST(8),
    EXECULE_ALWAYS(9);
    int op;

    Operator(int status) {
        this.op = status;
    }

    public int returnOp() {
        return op;
    }
}
