/*
 * Hashes a string or a file with MessageDigest and turns the 16-byte MD5 result into a 32-digit
 * lower-case hex string.
 */
package com.alterel.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class MD5Helper {

    /** MD5 of the UTF-8 bytes of text. */
    public static String encryptMd5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this unchecked wrapper spares callers the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** MD5 of the file's bytes. */
    public static String md5File(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            // Reads 8 KB at a time, so the whole file never sits in memory. finally closes the
            // stream even when a read fails.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        return toHex(md.digest());
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The mask turns -1 into 255, printed as ff, and %02x pads 10 to 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
