/*
 * Builds outgoing command frames and parses incoming frames that arrive as arrays of two-character
 * hex strings, one entry per byte. Every builder writes 0x55 0xAA, then a length byte that counts
 * the command byte plus its payload, then the command byte, the payload and finally a CRC8 over
 * all earlier bytes, so each frame is the length value plus four bytes long. Each parser reads
 * fixed indices after that four-entry header, joins multi-byte values with the later entry first
 * because they arrive little-endian, and passes the results to the given TempBleCallback.
 * setReportList instead splits one long hex string into repeated records.
 */
package com.welmelin.lib_temp.utils;

import android.text.TextUtils;
import android.util.Log;

import com.welmelin.lib_temp.ReportBean;
import com.welmelin.lib_temp.TempBleCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSendUtils {

    private static String TAG = "DataSendUtils";

    // 温度测量模式
    public static final byte MODE_SURFACE = 0x00;
    public static final byte MODE_ADULT = 0x01;
    public static final byte MODE_CHILD = 0x02;

    public static int CODE_SUCCESS = 0;
    public static int CODE_GATT_NULL = 1;
    public static int CODE_CHARACTERISTIC_NULL = 2;
    public static int CODE_DEVICE_OFFLINE = 3;

    public static final byte SETTING_C = 0x00;
    public static final byte SETTING_F = 0x01;
    public static final byte SETTING_C_OFFSET = 0x01;
    public static final byte SETTING_F_OFFSET = 0x02;
    public static final byte SETTING_C_ALARM = 0x03;
    public static final byte SETTING_F_ALARM = 0x04;
    public static final byte SETTING_BUZZER = 0x05;
    public static final byte SETTING_SHUTDOWN = 0x06;

    public static final byte SETTING_DOWN = 0x00;
    public static final byte SETTING_UP = 0x01;
    public static final byte SETTING_TEMP_UNIT = 0x00;
    public static final byte SETTING_BUZZER_ON = 0x01;
    public static final byte SETTING_BUZZER_OFF = 0x00;



    /**
     * The payload is a single zero byte; the CRC is computed over the five bytes already written
     * and fills the sixth and last slot.
     */
    public byte[] getDeviceMessage() {
        ByteBuffer packer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x02);
        packer.put((byte) 0x01);

        packer.put((byte) 0x00);

        packer.put(CRC8.calcCrc8(packer.array(), 0, 5));
        return packer.array();
    }

    /**
     * A length of 6 is the command byte plus five payload bytes; because of the little-endian
     * order, addr 0x0102 is written as 02 01, and count the same way.
     */
    public byte[] getDeviceListsMessage(byte enable, short addr, short count) {
        ByteBuffer packer = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x06);
        packer.put((byte) 0x03);

        packer.put(enable);
        packer.putShort(addr);
        packer.putShort(count);

        packer.put(CRC8.calcCrc8(packer.array(), 0, 9));

        return packer.array();
    }

    public byte[] getDeviceConfig() {
        ByteBuffer packer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x02);
        packer.put((byte) 0x05);

        packer.put((byte) 0x00);

        packer.put(CRC8.calcCrc8(packer.array(), 0, 5));

        return packer.array();
    }

    /**
     * conf and value are written as given with no range check, giving a seven-byte frame with the
     * CRC at index 6.
     */
    public byte[] modifyDeviceConfig(byte conf, byte value) {
        ByteBuffer packer = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x03);
        packer.put((byte) 0x09);

        packer.put(conf);
        packer.put(value);

        packer.put(CRC8.calcCrc8(packer.array(), 0, 6));

        return packer.array();
    }

    /**
     * Sends a fixed name. The 0x06 after the command byte equals the six name bytes, and the
     * 12-byte buffer holds exactly header, those six bytes and the CRC, so a name that converts to
     * more bytes would overflow the buffer.
     */
    public byte[] modifyName() {
        String hexStr = StringUtils.str2HexStr("mingzi");
        Log.e(TAG, "hexStr: " + hexStr);
        byte[] bytes = StringUtils.hexStr2Bytes(hexStr);
        Log.e(TAG, "bytes: " + Arrays.toString(bytes));

        ByteBuffer packer = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x08);
        packer.put((byte) 0x08);
        packer.put((byte) 0x06);

        packer.put(bytes);
        packer.put(CRC8.calcCrc8(packer.array(), 0, 11));

        return packer.array();
    }

    /**
     * sendBug, sendAck, sendAckNfc and sendConnectMode use the same six-byte layout as
     * getDeviceMessage and differ only in the command byte (0x07, 0x02, 0x12, 0x15).
     */
    public byte[] sendBug() {
        ByteBuffer packer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x02);
        packer.put((byte) 0x07);

        packer.put((byte) 0x00);

        packer.put(CRC8.calcCrc8(packer.array(), 0, 5));

        return packer.array();
    }

    public byte[] sendAck() {
        ByteBuffer packer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x02);
        packer.put((byte) 0x02);

        packer.put((byte) 0x00);

        packer.put(CRC8.calcCrc8(packer.array(), 0, 5));

        return packer.array();
    }

    public byte[] sendAckNfc() {
        ByteBuffer packer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x02);
        packer.put((byte) 0x12);

        packer.put((byte) 0x00);

        packer.put(CRC8.calcCrc8(packer.array(), 0, 5));

        return packer.array();
    }

    public byte[] sendConnectMode() {
        ByteBuffer packer = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN);

        packer.put((byte) 0x55);
        packer.put((byte) 0xaa);

        packer.put((byte) 0x02);
        packer.put((byte) 0x15);

        packer.put((byte) 0x00);

        packer.put(CRC8.calcCrc8(packer.array(), 0, 5));

        return packer.array();
    }

    public void parseTemp(String[] mValue, TempBleCallback callback){
        // mValue: 模式，短低位，高低位
        // 55aa01000127

        byte temp_mode = 0x00;
        // The mode is entry 4; a string that matches none of these leaves temp_mode at 0, the same
        // value as MODE_SURFACE.
        if("00".equals(mValue[4])){
            temp_mode = MODE_SURFACE;
        }else if("01".equals(mValue[4])){
            temp_mode = MODE_ADULT;
        }else if("02".equals(mValue[4])){
            temp_mode = MODE_CHILD;
        }
        // Entries 5 and 6 are the low and high byte, so 6C and 0E join as 0E6C = 3692, which
        // FunctionUtils.div then divides by 100.
        int temp = Integer.parseInt(mValue[6] + mValue[5], 16);
        double tempResult = FunctionUtils.div(temp, 100.00, 1);
        callback.onTempGet(temp_mode, tempResult);
    }

    public void parseDeviceMessage(String[] mValue, TempBleCallback callback){
        // 倒数第二个字节的二进制位：设备编号、摄氏度、华氏度、蜂鸣器
        String deviceList = StringUtils.hexStr2binary(mValue[mValue.length - 2]);
        Log.e(TAG, "parseDeviceMessage: " + deviceList);
        if(deviceList != null){
            String deviceId = deviceList.substring(4, 5);
            String enableC = deviceList.substring(5, 6);
            String enableF = deviceList.substring(6, 7);
            String enableBuzzer = deviceList.substring(7, 8);

            // deviceId is extracted first but passed as the last argument.
            callback.onDeviceMessageGet(Integer.valueOf(enableC), Integer.valueOf(enableF), Integer.valueOf(enableBuzzer), Integer.valueOf(deviceId));

        }

    }

    public void parseNFC(String[] mValue, TempBleCallback callback){
        // 1e 04 00000204 00 6c01 00452a0000
        // mValue: 包类型，包长度（），NFC编号, 事件编号，PPM，温度, 事件时间

        String packageType = mValue[4];
        // Entry 5 is the tag length, and tagEnd is the index just past the tag bytes, which start
        // at entry 6.
        int tagLength = StringUtils.hex2Int(mValue[5]);

        int tagEnd = tagLength + 6;

        StringBuilder nfcNumberB = new StringBuilder();
        // A four-byte tag is kept as raw hex; for any other length, the first tag entry and the
        // last two are skipped and the rest is decoded to text further down.
        if(tagLength == 4){
            for(int i = 6 ; i < tagEnd ; i ++){
                nfcNumberB.append(mValue[i]);
            }
        }else{
            for(int i = 7 ; i < tagEnd - 2; i ++){
                nfcNumberB.append(mValue[i]);
            }
        }

        // With the sample above, tagLength 4 gives tagEnd 10: eventId is 00, ppm joins 01 and 6c
        // as 016C = 364 before division by 100, and eventTime is the single entry at index 13.
        String eventId = mValue[tagEnd];
        String ppm = mValue[tagEnd + 2] + mValue[tagEnd + 1];
        String eventTime = mValue[tagEnd + 3];

        int ppmResult = Integer.parseInt(ppm, 16);
        double pppResult = FunctionUtils.div(ppmResult, 100.00, 1);

        String nfcNumber = "";
        if(tagLength == 4){
            nfcNumber = nfcNumberB.toString();
        }else{
            nfcNumber = StringUtils.hexStr2Str(nfcNumberB.toString());
        }

        callback.onNFCGet(packageType, tagLength, nfcNumber, eventId, pppResult, eventTime);

    }

    public void parseSetting(String[] mValue, TempBleCallback callback){
        // 55aa0904 00 demical int demical int switch switch unit
        // 55aa0904 00 2d 00 42 00 08 01 00 00 78 05

        String tempUnit = mValue[4];

        double alarmC = 0.0;
        double alarmF = 0.0;
        // Unit 00 reads the Celsius alarm from entry 5 and a two-entry Fahrenheit value from
        // entries 7 and 8; any other unit reads entries 6, 9 and 10 instead. In the sample, unit
        // 00 gives 0x2D = 45 and 0x0042 = 66, each divided by 10.
        if("00".equals(tempUnit)){
            // bytesC[0] is a signed Java byte, so entries 80 to FF become negative before the
            // division.
            byte[] bytesC = StringUtils.hexStr2Bytes(mValue[5]);
            alarmC = FunctionUtils.div(bytesC[0], 10.0, 1);
            String s = mValue[8] + mValue[7];
            int alarmFInt = StringUtils.hex2Int(s);
            alarmF = FunctionUtils.div(alarmFInt, 10.0, 1);

        }else{
            byte[] bytesC = StringUtils.hexStr2Bytes(mValue[6]);
            alarmC = FunctionUtils.div(bytesC[0], 10.0, 1);
            String s = mValue[10] + mValue[9];
            int alarmFInt = StringUtils.hex2Int(s);
            alarmF = FunctionUtils.div(alarmFInt, 10.0, 1);
        }

        // The buzzer switch stays a raw hex string, while entry 12 is converted to an int shutdown
        // time.
        String buzzerSwitch = mValue[11];

        int shutdownTime = StringUtils.hex2Int(mValue[12]);

        callback.onSettingGet(tempUnit, alarmC, alarmF, buzzerSwitch, shutdownTime);

    }

    public List<ReportBean> setReportList(String string){
        List<ReportBean> reportBeans = new ArrayList<>();

        // split is case-sensitive, so only an upper-case 55AA0503 separates records; the empty
        // piece produced before a leading delimiter is skipped.
        String[] strings = string.split("55AA0503");
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            // Characters 4 to 7 of each record hold a little-endian 16-bit value: 6C0E becomes
            // 0E6C = 3692, then divided by 100. A record shorter than eight characters makes
            // substring throw.
            String tempstr = s.substring(6, 8) + s.substring(4, 6);
            double temp = FunctionUtils.div(StringUtils.hex2Int(tempstr), 100.0, 1);
            ReportBean reportBean = new ReportBean(temp);
            reportBeans.add(reportBean);
        }

        return reportBeans;
    }
}
