/*
 * Holds Bluetooth GATT UUID strings; write and notify name the same service and characteristic, so
 * one characteristic carries traffic in both directions.
 */
package com.welmelin.lib_temp.utils;

public interface Constants {
    String WRITE_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    String WRITE_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    String NOTIFY_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    String NOTIFY_CHARACTERISTIC_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";

    String NOTIFY_ID = "00002902-0000-1000-8000-00805f9b34fb";
}
