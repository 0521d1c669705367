/*
 * Maps the Settings XML element to fields with Simple XML. Every element is optional, so a file
 * that lacks one keeps that field's default. The timeouts are turned into milliseconds only when
 * read through the AsMs and InMs methods. The site list holds one Site per Site entry.
 */
package principle.suite.three.models;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The device's configuration, kept in APPDAConfig.txt: how the device describes itself when it
 * registers, the timeouts of the server calls in seconds, and the sites it knows.
 */
@Root(name = "Settings")
public class Settings {

    /**
     * Has no default, so it is null when the file has no DeviceUUID element.
     */
    @Element(name = "DeviceUUID", required = false)
    private String deviceUUID;

    /**
     * Is 0 when the element is absent, as for any int field.
     */
    @Element(name = "DeviceType", required = false)
    private int deviceType;

    @Element(name = "Description", required = false)
    private String description;

    @Element(name = "SerialNumber", required = false)
    private String serialNumber;

    /**
     * Has no setter, so it keeps what the file gave, or an empty string when the element is
     * missing.
     */
    @Element(name = "MacAddress", required = false)
    private String macAddress = "";

    /**
     * The defaults, in seconds, are 20, 60 and 120 for the low, medium and high timeouts.
     */
    @Element(name = "LowTimeOut", required = false)
    private int lowTimeOut = 20;

    @Element(name = "MediumTimeOut", required = false)
    private int mediumTimeOut = 60;

    @Element(name = "HighTimeOut", required = false)
    private int highTimeOut = 120;

    /**
     * Read from a Sites element that holds Site entries; it starts empty, not null, when the file
     * has none.
     */
    @ElementList(entry = "Site", name = "Sites", required = false)
    private ArrayList<Site> sites = new ArrayList<>();

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getLowTimeOut() {
        return lowTimeOut;
    }

    public void setLowTimeOut(int lowTimeOut) {
        this.lowTimeOut = lowTimeOut;
    }

    public int getMediumTimeOut() {
        return mediumTimeOut;
    }

    public void setMediumTimeOut(int mediumTimeOut) {
        this.mediumTimeOut = mediumTimeOut;
    }

    public int getHighTimeOut() {
        return highTimeOut;
    }

    public void setHighTimeOut(int highTimeOut) {
        this.highTimeOut = highTimeOut;
    }

    public int getLowTimeOutAsMs() {
        // Converts seconds to milliseconds, so the default 20 gives 20000; a value above 2147483
        // seconds overflows the int result.
        return lowTimeOut * 1000;
    }

    public int getMediumTimeOutInMs() {
        // The default 60 gives 60000. This one is named InMs, while the other two are named AsMs.
        return mediumTimeOut * 1000;
    }

    public int getHighTimeOutAsMs() {
        // The default 120 gives 120000.
        return highTimeOut * 1000;
    }

    public ArrayList<Site> getSites() {
        return sites;
    }

    public void setSites(ArrayList<Site> sites) {
        this.sites = sites;
    }
}
