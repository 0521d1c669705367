package principle.suite.three.listners;

/**
 * The temperature probe picked from the list of probes found, by its MAC address.
 */
public interface TempProbeListener {
    void probeSelected(String deviceMac);
}
