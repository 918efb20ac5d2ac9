/*
 * Turns a byte array into lower-case hex text, two digits per byte, high four bits first. For
 * example, the byte 0xA5 becomes "a5" and an empty array gives an empty string.
 */
package com.weldabex.gamesdk.utils.md5;

public class HexDumpUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Lower-case hex, two characters per byte.
     */
    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
