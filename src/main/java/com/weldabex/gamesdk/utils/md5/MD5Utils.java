/*
 * Computes MD5 digests as hex text from a string's UTF-8 bytes, from a byte array, or by streaming
 * a file in 4096-byte chunks. The string and array paths wrap any failure in a RuntimeException,
 * while the file path prints the error and returns null.
 */
package com.weldabex.gamesdk.utils.md5;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class MD5Utils {

    /**
     * Returns null for null or whitespace-only input; for example, "  " trims to length 0, but any
     * other input is hashed untrimmed, so " a" and "a" give different digests.
     */
    public static String getStringMD5(String inStr) {
        try {
            return inStr != null && inStr.trim().length() >= 1 ? getMD5(inStr.getBytes("UTF-8")) : null;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String getMD5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] mdbytes = digest.digest();
            return HexDumpUtils.toHex(mdbytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String getStreamMD5(String filePath) {
        InputStream is = null;
        String md5;
        try {
            int read = 0;
            byte[] buf = new byte[4096];

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                is = new BufferedInputStream(new FileInputStream(filePath));

                // The loop stops when read reports no more bytes, and each update uses only the
                // count actually read, so a short final chunk adds no stale buffer bytes.
                while ((read = is.read(buf)) > 0) {
                    digest.update(buf, 0, read);
                }

                is.close();
                md5 = HexDumpUtils.toHex(digest.digest());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return md5;
    }

}
