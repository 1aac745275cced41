/*
 * Encodes a room's text into a QR bitmap with XMgerQRBuilder.createQRImage, turns it into a
 * camera-style luminance frame and decodes it with XMgerCaptureActivity.decode, expecting the same
 * text back; a blank white frame must decode to null.
 */
package com.alterel.qrcode.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.PlanarYUVLuminanceSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A room's QR code, as the room list draws it, read back by the scanner's decoder from a camera-like frame. */
@RunWith(RobolectricTestRunner.class)
public class XMgerQRBuilderTest {

    /** The image's grey levels as the Y plane of an NV21 preview frame. */
    private static PlanarYUVLuminanceSource frame(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // NV21 holds a full-size Y plane followed by half as many chroma bytes: a 300x300 image
        // needs 90000 + 45000 = 135000 bytes. The chroma stays zero, and only the first w*h bytes
        // are read as luminance.
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            // The code is black and white, so the green channel equals its grey level; 255 stored
            // as a byte is -1, and the luminance source reads bytes as unsigned.
            yuv[i] = (byte) Color.green(pixels[i]);
        }
        // The crop covers the whole frame and is not mirrored.
        return new PlanarYUVLuminanceSource(yuv, w, h, 0, 0, w, h, false);
    }

    @Test
    public void roomCodeDecodesBackToItsText() {
        // The room name contains Chinese characters, so the text must survive encoding and
        // decoding unchanged, not just its ASCII parts.
        String text = "mac:AC:A2:13:B5:41:F1,AC:A2:13:B5:40:F0,room_name:客厅,type:1,ssid:XYY_40F1,pwd:12345678";
        assertEquals(text, XMgerCaptureActivity.decode(frame(XMgerQRBuilder.createQRImage(text))));
    }

    @Test
    public void frameWithoutCodeDecodesToNull() {
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(XMgerCaptureActivity.decode(frame(blank)));
    }
}
