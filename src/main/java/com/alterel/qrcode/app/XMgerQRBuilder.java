/*
 * Encodes text with ZXing's QRCodeWriter and paints the resulting bit matrix pixel by pixel into
 * an ARGB bitmap, 300 by 300 unless a size is given.
 */
package com.alterel.qrcode.app;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws text as a black-on-white QR code.
 */
public class XMgerQRBuilder {
    private static final int DEFAULT_SIZE = 300;

    public static Bitmap createQRImage(String text) {
        return createQRImage(text, DEFAULT_SIZE, DEFAULT_SIZE);
    }

    /** @return the QR code of text (UTF-8) in a bitmap of the given size, or null if it cannot be encoded */
    public static Bitmap createQRImage(String text, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // The writer scales the code, with its quiet-zone margin, to the requested size. A
            // WriterException makes the method return null instead of a bitmap.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill: with width 300, pixel x=5, y=2 lands at index 605, which matches
                // the stride passed to setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
