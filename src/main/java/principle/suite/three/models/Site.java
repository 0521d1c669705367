/*
 * Maps one Site entry of the settings XML with Simple XML, and is read and written as part of the
 * sites list in Settings. Every element is optional, so an entry that lacks one keeps the field's
 * default: false for the flags, 0 for the device id, "0" for the matrix UIDs and null for the
 * other strings.
 */
package principle.suite.three.models;

import org.simpleframework.xml.Element;

/**
 * A site the device works for: its name and data service URL, whether it is the active one and
 * registered there (with the device id and registration code the site gave), and the UIDs of the
 * matrices last downloaded from it ("ddMMyyyyHHmmss", "0" before the first download).
 */
public class Site {

    @Element(name = "SiteName", required = false)
    private String siteName;

    @Element(name = "SiteUrl", required = false)
    private String siteUrl;

    @Element(name = "Active", required = false)
    private boolean active;

    @Element(name = "Register", required = false)
    private boolean register;

    /**
     * Set through setTested but has no getter, so it is only stored and serialized.
     */
    @Element(name = "Tested", required = false)
    private boolean tested;

    /**
     * Null until setRegistrationCode is called or the file gives a value.
     */
    @Element(name = "RegistrationCode", required = false)
    private String registrationCode;

    /**
     * An int here, while RegisterResponse gives the device id as a string, so the value must be
     * converted before it is passed to setSiteDeviceID.
     */
    @Element(name = "SiteDeviceID", required = false)
    private int siteDeviceID;

    @Element(name = "TaskMatrixUID", required = false)
    private String taskMatrixUID = "0";

    @Element(name = "UserMatrixUID", required = false)
    private String userMatrixUID = "0";

    @Element(name = "ProductMatrixUID", required = false)
    private String productMatrixUID = "0";

    @Element(name = "ImageUpdate", required = false)
    private boolean imageUpdate;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setTested(boolean tested) {
        this.tested = tested;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public int getSiteDeviceID() {
        return siteDeviceID;
    }

    public void setSiteDeviceID(int siteDeviceID) {
        this.siteDeviceID = siteDeviceID;
    }

    public String getTaskMatrixUID() {
        return taskMatrixUID;
    }

    public void setTaskMatrixUID(String taskMatrixUID) {
        this.taskMatrixUID = taskMatrixUID;
    }

    public String getUserMatrixUID() {
        return userMatrixUID;
    }

    public void setUserMatrixUID(String userMatrixUID) {
        this.userMatrixUID = userMatrixUID;
    }

    public String getProductMatrixUID() {
        return productMatrixUID;
    }

    public void setProductMatrixUID(String productMatrixUID) {
        this.productMatrixUID = productMatrixUID;
    }

    public boolean isImageUpdate() {
        return imageUpdate;
    }

    public void setImageUpdate(boolean imageUpdate) {
        this.imageUpdate = imageUpdate;
    }

    @Override
    public String toString() {
        // Leaves out the registration code, the tested flag and the image update flag. The line
        // shows where the site points and what it has downloaded.
        return "Site{" +
                "siteName='" + siteName + '\'' +
                ", siteUrl='" + siteUrl + '\'' +
                ", active=" + active +
                ", register=" + register +
                ", siteDeviceID=" + siteDeviceID +
                ", taskMatrixUID='" + taskMatrixUID + '\'' +
                ", userMatrixUID='" + userMatrixUID + '\'' +
                ", productMatrixUID='" + productMatrixUID + '\'' +
                '}';
    }
}
