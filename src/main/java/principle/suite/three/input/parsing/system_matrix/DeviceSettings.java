/*
 * Holds device configuration read from XML, with one child element per setting and most settings
 * optional. A document missing any required element fails to deserialize. An optional element that
 * is absent leaves its field at its initial value, which is either the Java default of 0, false or
 * null, or an explicit initializer. Accessors are plain field reads and writes, except
 * getPingFrequency, which turns an unset 0 into 1.
 */
package principle.suite.three.input.parsing.system_matrix;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Fixes the sequence in which the listed elements are written; AutoAdvance, ReturnToPoint,
 * AllowMultipleSuspension and SuspendedViewLines are not named in it.
 */
@Order(elements={"DateFormat","PingFrequency", "UpdatePollCycles", "ExitPin", "UsesWorksOrders", "ProductFIPromptState",
        "SubLocationFIPromptState", "AdvancedTaskNavigation", "StoredSessionWarningLimit", "StoredSessionLimit",
        "SuspendedTaskLimit", "SessionLifetimeLimit", "ProductBlockLimit", "ScanCompleteTimeout", "RFIDCompanyCode",
        "AutoTimeout", "PrinterTimeout", "BluetoothTimeout", "BluetoothProbe", "TemperatureScale" })
@SuppressWarnings("unused")
public class DeviceSettings {
    // Optional; stays null when DateFormat is absent.
    @Element(name = "DateFormat", required = false)
    private String dateFormat;

    // Optional; an absent element leaves 0 here, which getPingFrequency reports as 1.
    @Element(name = "PingFrequency", required = false)
    private int pingFrequency;

    // From here through AdvancedTaskNavigation the elements are required (the annotation default),
    // so a document missing any of them fails to deserialize.
    @Element(name = "UpdatePollCycles")
    private int updatePollCycles;

    @Element(name = "ExitPin")
    private int exitPinNumber;

    // Read from the element UsesWorksOrders, whatever the field name suggests.
    @Element(name = "UsesWorksOrders")
    private boolean usesWordOrders;

    @Element(name = "ProductFIPromptState")
    private int productFixedItemPromptState;

    @Element(name = "SubLocationFIPromptState")
    private int subLocationFixedItemPromptState;

    @Element(name = "AdvancedTaskNavigation")
    private boolean isAdvanceTaskNavigation;

    // Stays false when AutoAdvance is absent.
    @Element(name = "AutoAdvance", required = false)
    private boolean mAutoAdvance = false;

    // Stays 1 when ReturnToPoint is absent; both getmReturnToPoint and getReturnToPoint return
    // this field.
    @Element(name = "ReturnToPoint", required = false)
    private int mReturnToPoint = 1;

    // Initialised to true, so a missing AllowMultipleSuspension element leaves this true rather
    // than false.
    @Element(name = "AllowMultipleSuspension", required = false)
    private boolean mAllowMultipleSuspension = true;

    // Bound to element SuspendedViewLines; stays 5 when that element is absent.
    @Element(name = "SuspendedViewLines", required = false)
    private int mNumberOfSuspendedAnswersToShow = 5;

    // This limit and the others below are optional and fall back to 0 when their element is
    // missing.
    @Element(name = "StoredSessionWarningLimit", required = false)
    private int storedSessionWarningLimit;

    @Element(name = "StoredSessionLimit", required = false)
    private int storedSessionLimit;

    @Element(name = "SuspendedTaskLimit", required = false)
    private int suspendTaskLimit;

    @Element(name = "SessionLifetimeLimit", required = false)
    private int sessionLifetimeLimit;

    // Read and written through getmProductBlockLimit and setmProductBlockLimit.
    @Element(name = "ProductBlockLimit", required = false)
    private int mProductBlockLimit;

    @Element(name = "ScanCompleteTimeout", required = false)
    private int mScanCompleteTimeout;

    // Optional string; null when RFIDCompanyCode is absent.
    @Element(name = "RFIDCompanyCode", required = false)
    private String mRFIDCompanyCode;

    @Element(name = "AutoTimeout", required = false)
    private int mAutoTimeout;

    @Element(name = "PrinterTimeout", required = false)
    private int mPrinterTimeout;

    // The explicit 0 matches the int default, so an absent element and an explicit zero read the
    // same.
    @Element(name = "BluetoothTimeout", required = false)
    private int mBluetoothTimeout = 0;

    @Element(name = "BluetoothProbe", required = false)
    private int bluetoothProbe;

    @Element(name = "TemperatureScale", required = false)
    private int temperatureScale;

    // Returns the same field as getReturnToPoint; either accessor sees the value stored by
    // setmReturnToPoint.
    public int getmReturnToPoint() {
        return mReturnToPoint;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public int getPingFrequency() {
        // Maps 0 to 1: an absent element or a stored 0 gives 1, a stored 5 gives 5, and a negative
        // value is returned unchanged.
        return pingFrequency  == 0 ? 1 : pingFrequency ;
    }

    // Stores the raw value, so setting 0 still makes the getter return 1.
    public void setPingFrequency(int pingFrequency) {
        this.pingFrequency = pingFrequency;
    }

    public int getUpdatePollCycles() {
        return updatePollCycles;
    }

    public void setUpdatePollCycles(int updatePollCycles) {
        this.updatePollCycles = updatePollCycles;
    }

    public int getExitPinNumber() {
        return exitPinNumber;
    }

    public void setExitPinNumber(int exitPinNumber) {
        this.exitPinNumber = exitPinNumber;
    }

    // Reports the value read from element UsesWorksOrders.
    public boolean isUsesWordOrders() {
        return usesWordOrders;
    }

    public void setUsesWordOrders(boolean usesWordOrders) {
        this.usesWordOrders = usesWordOrders;
    }

    public int getProductFixedItemPromptState() {
        return productFixedItemPromptState;
    }

    public void setProductFixedItemPromptState(int productFixedItemPromptState) {
        this.productFixedItemPromptState = productFixedItemPromptState;
    }

    public int getSubLocationFixedItemPromptState() {
        return subLocationFixedItemPromptState;
    }

    public void setSubLocationFixedItemPromptState(int subLocationFixedItemPromptState) {
        this.subLocationFixedItemPromptState = subLocationFixedItemPromptState;
    }

    public boolean isAdvanceTaskNavigation() {
        return isAdvanceTaskNavigation;
    }

    // The setter and the is-prefixed getter both act on isAdvanceTaskNavigation.
    public void setIsAdvanceTaskNavigation(boolean advanceTaskNavigation) {
        isAdvanceTaskNavigation = advanceTaskNavigation;
    }

    public int getStoredSessionWarningLimit() {
        return storedSessionWarningLimit;
    }

    public void setStoredSessionWarningLimit(int storedSessionWarningLimit) {
        this.storedSessionWarningLimit = storedSessionWarningLimit;
    }

    public int getStoredSessionLimit() {
        return storedSessionLimit;
    }

    public void setStoredSessionLimit(int storedSessionLimit) {
        this.storedSessionLimit = storedSessionLimit;
    }

    public int getSuspendTaskLimit() {
        return suspendTaskLimit;
    }

    public void setSuspendTaskLimit(int suspendTaskLimit) {
        this.suspendTaskLimit = suspendTaskLimit;
    }

    public int getSessionLifetimeLimit() {
        return sessionLifetimeLimit;
    }

    public void setSessionLifetimeLimit(int sessionLifetimeLimit) {
        this.sessionLifetimeLimit = sessionLifetimeLimit;
    }


    public int getReturnToPoint()
    {
        return mReturnToPoint;
    }

    public void setmReturnToPoint(int mReturnToPoint) {
        this.mReturnToPoint = mReturnToPoint;
    }

    public boolean ismAutoAdvance() {
        return mAutoAdvance;
    }

    public void setmAutoAdvance(boolean mAutoAdvance) {
        this.mAutoAdvance = mAutoAdvance;
    }

    public boolean isAllowMultipleSuspension() {
        return mAllowMultipleSuspension;
    }

    public void setAllowMultipleSuspension(boolean mAllowMultipleSuspension) {
        this.mAllowMultipleSuspension = mAllowMultipleSuspension;
    }

    public int getNumberOfSuspendedAnswersToShow() {
        return mNumberOfSuspendedAnswersToShow;
    }

    // Accepts any int, including zero or negatives; no bound is applied.
    public void setNumberOfSuspendedAnswersToShow(int mNumberOfSuspendedAnswersToShow) {
        this.mNumberOfSuspendedAnswersToShow = mNumberOfSuspendedAnswersToShow;
    }

    public int getmProductBlockLimit()
    {
        return mProductBlockLimit;
    }

    public void setmProductBlockLimit(int productBlockLimit)
    {
        mProductBlockLimit = productBlockLimit;
    }

    public int getmScanCompleteTimeout()
    {
        return mScanCompleteTimeout;
    }

    public void setmScanCompleteTimeout(int ScanCompleteTimeout)
    {
        mScanCompleteTimeout = ScanCompleteTimeout;
    }

    // Covers dateFormat through temperatureScale only; mAutoAdvance, mReturnToPoint,
    // mAllowMultipleSuspension, mNumberOfSuspendedAnswersToShow, mProductBlockLimit,
    // mScanCompleteTimeout, mRFIDCompanyCode and mAutoTimeout do not appear in the text.
    @Override
    public String toString() {
        return "DeviceSettings{" +
                "dateFormat='" + dateFormat + '\'' +
                ", pingFrequency=" + pingFrequency +
                ", updatePollCycles=" + updatePollCycles +
                ", exitPinNumber=" + exitPinNumber +
                ", usesWordOrders=" + usesWordOrders +
                ", productFixedItemPromptState=" + productFixedItemPromptState +
                ", subLocationFixedItemPromptState=" + subLocationFixedItemPromptState +
                ", isAdvanceTaskNavigation=" + isAdvanceTaskNavigation +
                ", storedSessionWarningLimit=" + storedSessionWarningLimit +
                ", storedSessionLimit=" + storedSessionLimit +
                ", suspendTaskLimit=" + suspendTaskLimit +
                ", sessionLifetimeLimit=" + sessionLifetimeLimit +
                ", mPrinterTimeout=" + mPrinterTimeout +
                ", mBluetoothTimeout=" + mBluetoothTimeout +
                ", bluetoothProbe=" + bluetoothProbe +
                ", temperatureScale=" + temperatureScale +
                '}';
    }

    public String getmRFIDCompanyCode() {
        return mRFIDCompanyCode;
    }

    // Stores the string as given, with no trimming or validation.
    public void setmRFIDCompanyCode(String mRFIDCompanyCode) {
        this.mRFIDCompanyCode = mRFIDCompanyCode;
    }

    public int getmAutoTimeout() {
        return mAutoTimeout;
    }

    public void setmAutoTimeout(int mAutoTimeout) {
        this.mAutoTimeout = mAutoTimeout;
    }

    public void setmPrinterTimeout(int mPrinterTimeout) {
        this.mPrinterTimeout = mPrinterTimeout;
    }

    public int getmPrinterTimeout()
    {
        return mPrinterTimeout;
    }

    public int getmBluetoothTimeout() {
        return mBluetoothTimeout;
    }

    public void setmBluetoothTimeout(int mBluetoothTimeout) {
        this.mBluetoothTimeout = mBluetoothTimeout;
    }

    // BluetoothProbe and TemperatureScale hold raw ints that are 0 when absent; no range is
    // enforced here.
    public int getBluetoothProbe() {
        return bluetoothProbe;
    }

    public int getTemperatureScale() {
        return temperatureScale;
    }

    public void setBluetoothProbe(int bluetoothProbe) {
        this.bluetoothProbe = bluetoothProbe;
    }

    public void setTemperatureScale(int temperatureScale) {
        this.temperatureScale = temperatureScale;
    }
}
