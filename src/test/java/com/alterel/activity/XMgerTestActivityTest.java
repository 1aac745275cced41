/*
 * Drives the developer test screen under Robolectric along two paths. Its QR code bitmap is read
 * back through ZXing to check the encoded text, and tapping the code shows a popup. Then the Wi-Fi
 * module image is uploaded from the cache path, first missing and then present, with each outcome
 * read from the toast and the hub page.
 */
package com.alterel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alterel.constans.XMgerConstants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renlerix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The developer test screen (no entry in the app): its QR code and the Wi-Fi module image upload to the hub. */
@RunWith(RobolectricTestRunner.class)
public class XMgerTestActivityTest {

    /**
     * Clicks upload and idles the app in 100 ms steps, at most 100 times (about 10 s), until any
     * toast appears; returns null if none came.
     */
    private static String tapUpload(XMgerTestActivity screen) throws Exception {
        // Without the reset, a toast left from an earlier tap would end the wait at once and be
        // returned as this tap's result.
        ShadowToast.reset();
        screen.findViewById(R.id.button1).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            StartApp.idle(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsItsCodeAndUploadsTheModuleImage() throws Exception {
        StartApp.preparePhone();
        XMgerTestActivity screen = Robolectric.buildActivity(XMgerTestActivity.class).setup().get();
        ImageView code = (ImageView) screen.findViewById(R.id.iv_room_qr_code);
        Bitmap b = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // Copies the ARGB pixels row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals("AA:BB:CC:DD:EE,FF:II:JJ:KK:NN", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText());
        code.performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        File image = new File(XMgerConstants.getCachePath(), "HLK-RM04.img");
        // Removing the file first makes the failure case run whatever an earlier run left in the
        // cache.
        image.delete();
        assertEquals("上传失败!", tapUpload(screen)); // nothing downloaded yet
        FileOutputStream out = new FileOutputStream(image);
        // 3000 zero bytes; the hub page must report exactly this size under the same file name.
        out.write(new byte[3000]);
        out.close();
        assertEquals("上传成功!", tapUpload(screen));
        assertTrue(XMgerILightUpdateActivityTest.hubPage().contains("<td>Wi-Fi firmware</td><td>HLK-RM04.img, 3000 bytes</td>"));
    }
}
