/*
 * Compares the exact bytes built for an infrared key, a learn request and a light colour against
 * frames written out by hand.
 */
package com.alterel.constans;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The frames the hub receives: FF AA | cmd | length (2 bytes) | payload | FF 55. */
public class XMgerIRCodeTest {

    /**
     * Narrows int literals to bytes so values above 0x7F such as 0xFF can be written without a
     * cast on each one.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void irKeyFrameCarriesTheKeyCode() {
        // TV channel up, then the AC's 16 degrees: the shared frame takes each new code.
        assertArrayEquals(bytes(0xFF, 0xAA, 0x01, 0x00, 0x01, 0x2F, 0xFF, 0x55), XMgerIRCode.getIrOrder((byte) 0x2F));
        assertArrayEquals(bytes(0xFF, 0xAA, 0x01, 0x00, 0x01, 0x0F, 0xFF, 0x55), XMgerIRCode.getIrOrder((byte) 0x0F));
        // The learn frame differs from the key frame only in command 03 instead of 01.
        assertArrayEquals(bytes(0xFF, 0xAA, 0x03, 0x00, 0x01, 0x0F, 0xFF, 0x55), XMgerIRCode.getIrRecordeOrder((byte) 0x0F));
    }

    /**
     * The four arguments become four payload bytes in order, which gives length 00 04.
     */
    @Test
    public void lightFrameCarriesRgbw() {
        // The warm-light preset as the light screen sends it.
        assertArrayEquals(bytes(0xFF, 0xAA, 0x02, 0x00, 0x04, 0x00, 0xFF, 0xFF, 0xFF, 0xFF, 0x55),
                XMgerIRCode.getLightOrder((byte) 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));
    }
}
