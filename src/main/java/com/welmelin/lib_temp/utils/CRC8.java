package com.welmelin.lib_temp.utils;

/**
 * CRC-8 of the probe's frames: polynomial x^8 + x^5 + x^4 + 1 (0x31) in its reflected form 0x8C,
 * initial value 0 (the Dallas/Maxim CRC-8).
 */
public class CRC8 {

    /** The CRC of len bytes of data from offset; e.g. the bytes "123456789" give 0xA1. */
    public static byte calcCrc8(byte[] data, int offset, int len) {
        int crc = 0;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }
}
