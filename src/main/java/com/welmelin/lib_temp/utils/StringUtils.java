package com.welmelin.lib_temp.utils;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between text, hex strings (two digits a byte, no separators), bytes and bit strings.
 */
public class StringUtils {

    /** The UTF-8 bytes of str as upper-case hex, e.g. "mingzi" gives "6D696E677A69". */
    public static String str2HexStr(String str) {
        StringBuilder hex = new StringBuilder();
        for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /** The bytes that a hex string spells, two digits each, e.g. "2d" gives {0x2D}. */
    public static byte[] hexStr2Bytes(String hexStr) {
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The UTF-8 text that a hex string spells, e.g. "6D696E677A69" gives "mingzi". */
    public static String hexStr2Str(String hexStr) {
        return new String(hexStr2Bytes(hexStr), StandardCharsets.UTF_8);
    }

    /** The bits of a hex string, four a digit, e.g. "0b" gives "00001011"; null if it is not hex. */
    public static String hexStr2binary(String hexStr) {
        StringBuilder bits = new StringBuilder();
        for (char c : hexStr.toCharArray()) {
            int digit = Character.digit(c, 16);
            if (digit < 0) {
                return null;
            }
            String nibble = Integer.toBinaryString(digit);
            bits.append("0000".substring(nibble.length())).append(nibble);
        }
        return bits.toString();
    }

    /** The unsigned value of a hex string, e.g. "0042" gives 66. */
    public static int hex2Int(String hex) {
        return Integer.parseInt(hex, 16);
    }
}
