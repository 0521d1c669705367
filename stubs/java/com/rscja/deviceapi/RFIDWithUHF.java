/*
 * Stand-in for the Chainway device API's com.rscja.deviceapi.RFIDWithUHF (a UHF RFID reader; a device
 * SDK that no registry serves). There is no radio: RFIDWithUHF.tagRead(epc, rssi) is the hook for a
 * try or test, one read of a tag with that EPC (hex). While an inventory runs, readTagFromBuffer()
 * hands the reads on in order as {TID, UII, RSSI}, the UII being the tag's PC word followed by its EPC,
 * and convertUiiToEPC takes the EPC back out of a UII.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.exception.ConfigurationException;

import java.util.concurrent.ConcurrentLinkedQueue;

public class RFIDWithUHF {

    private static final RFIDWithUHF instance = new RFIDWithUHF();
    private static final ConcurrentLinkedQueue<String[]> buffer = new ConcurrentLinkedQueue<>();

    private boolean powered;
    private boolean inventory;

    public static RFIDWithUHF getInstance() throws ConfigurationException {
        return instance;
    }

    /** One read of a tag in the field; it reaches the buffer only while an inventory runs. */
    public static void tagRead(String epc, String rssi) {
        if (instance.inventory) {
            String pc = String.format("%04X", (epc.length() / 4) << 11);
            buffer.add(new String[]{"0000000000000000", pc + epc, rssi});
        }
    }

    public boolean init() {
        powered = true;
        return true;
    }

    public boolean free() {
        powered = false;
        inventory = false;
        buffer.clear();
        return true;
    }

    /**
     * flagAnti and initQ are ignored in this stub, unlike the Chainway API, where they set
     * anticollision and the initial Q value.
     */
    public boolean startInventoryTag(int flagAnti, int initQ) {
        if (!powered) {
            return false;
        }
        buffer.clear();
        inventory = true;
        return true;
    }

    public boolean stopInventory() {
        inventory = false;
        return true;
    }

    /** The next read, or null when none is waiting. */
    public String[] readTagFromBuffer() {
        return buffer.poll();
    }

    /** The PC word's top five bits give the EPC's length in 16-bit words. */
    public String convertUiiToEPC(String uii) {
        int words = Integer.parseInt(uii.substring(0, 4), 16) >> 11;
        return uii.substring(4, Math.min(uii.length(), 4 + words * 4));
    }
}
