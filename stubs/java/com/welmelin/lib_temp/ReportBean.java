/*
 * Stand-in for the BLE thermometer SDK's com.welmelin.lib_temp.ReportBean (a device SDK that no
 * registry serves): one stored reading of the probe's history.
 */
package com.welmelin.lib_temp;

public class ReportBean {

    private final double temp;

    public ReportBean(double temp) {
        this.temp = temp;
    }
}
