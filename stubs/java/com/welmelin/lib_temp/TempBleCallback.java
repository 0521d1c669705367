/*
 * Stand-in for the BLE thermometer SDK's com.welmelin.lib_temp.TempBleCallback (a device SDK that no
 * registry serves): what TempBle tells the app about the link and the probe's data.
 */
package com.welmelin.lib_temp;

import android.bluetooth.BluetoothGattService;

import java.util.List;

public interface TempBleCallback {

    void onConnecting();

    void onConnectSuccess(String name, String mac);

    void onDisconnect();

    void onServicesDiscovered(List<BluetoothGattService> services);

    void onCharacteristicNull();

    void onGATTErr(int status);

    void onGATTNull();

    void onNotifyStatusChange(boolean enabled);

    void onWriteStatusGet(boolean success);

    void onDeviceOffline();

    void onTempGet(int mode, double temp);

    void onSettingGet(String unit, double alarmC, double alarmF, String buzzer, int shutdownTime);

    void onDeviceMessageGet(Integer enableC, Integer enableF, Integer enableBuzzer, Integer deviceId);

    void onNFCGet(String packageType, int tagLength, String nfcNumber, String eventId, double ppm, String eventTime);

    void onHistoryGet(List<ReportBean> reports);

    void onWakeUp();
}
