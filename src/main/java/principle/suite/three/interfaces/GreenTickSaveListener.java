package principle.suite.three.interfaces;

/**
 * Listener type held by GreenTickSave; no member of it is called.
 */
public interface GreenTickSaveListener {
}
