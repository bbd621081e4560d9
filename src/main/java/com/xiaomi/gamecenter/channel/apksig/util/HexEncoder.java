/*
 * Turns bytes into lower-case hex text, two digits per byte.
 */
package com.xiaomi.gamecenter.channel.apksig.util;

public class HexEncoder {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex of the bytes, two digits a byte.
     */
    public static String encode(byte[] data) {
        char[] result = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign bits the shift carries in: byte -1 (0xff) shifts to -1,
            // masks to 15, and gives 'f','f'.
            result[i * 2] = DIGITS[(data[i] >> 4) & 0xf];
            result[i * 2 + 1] = DIGITS[data[i] & 0xf];
        }
        return new String(result);
    }
}
