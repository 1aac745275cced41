/*
 * Writes PNG files to temp paths from XMgerConstants and uploads them as a user's head image
 * through the shared upload handler. Listener callbacks are collected in a bounded queue. The
 * server's copy is fetched back and its width compared with the source, so a success reply alone
 * is not enough. It also checks that an upload for an unknown user fails, and that two uploads
 * started back to back each land under their own user.
 */
package com.alterel.fileupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alterel.activity.StartApp;
import com.alterel.constans.XMgerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** A picked picture uploaded as a user's head: the server keeps it and answers the listener. */
@RunWith(RobolectricTestRunner.class)
public class XMgerImageFileUploadHandlerTest {

    @Test
    public void pictureBecomesTheUsersHead() throws Exception {
        StartApp.preparePhone();
        String path = XMgerConstants.createTempImageFile(".png");
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Capacity 2 covers the most callbacks outstanding at once, from the two uploads started
        // together.
        BlockingQueue<String> replies = new ArrayBlockingQueue<>(2);
        XMgerImageFileUploadHandler upload = XMgerImageFileUploadHandler.getInstance();
        upload.setOnFileUploadListener(new XMgerImageFileUploadHandler.XMgerFileUploadListener() {
            public void onSuccessUpload(String reply) { replies.add(reply); }
            public void onFailedUpload(String info) { replies.add("failed " + info); }
        });
        // The third argument names the upload after user 10004.
        upload.uploadFile(Robolectric.buildActivity(Activity.class).get(), path, "10004.jpg");
        assertEquals("{\"code\":0}", replies.poll(10, TimeUnit.SECONDS));
        // Width 48 matches the bitmap written above, so the stored image is this picture and not
        // an earlier one.
        assertEquals(48, ImageIO.read(new URL("http://api.example:8080/head/20/head_10004_80.jpg")).getWidth());

        // 99999 names a user the upload fails for, and the failure arrives through onFailedUpload
        // with a "failed " prefix.
        upload.uploadFile(Robolectric.buildActivity(Activity.class).get(), path, "99999.jpg");
        assertTrue(replies.poll(10, TimeUnit.SECONDS).startsWith("failed "));

        // Two pictures started together each reach their own user, through temp files of their own.
        assertNotEquals(XMgerConstants.createTempImageFile(".jpg"), XMgerConstants.createTempImageFile(".jpg"));
        String other = XMgerConstants.createTempImageFile(".png");
        out = new FileOutputStream(other);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The first file, 48 pixels wide, goes to 10003 and the second, 40 wide, to 10004; the
        // widths fetched afterwards tell which picture reached which user.
        upload.uploadFile(Robolectric.buildActivity(Activity.class).get(), path, "10003.jpg");
        upload.uploadFile(Robolectric.buildActivity(Activity.class).get(), other, "10004.jpg");
        // Replies carry nothing that ties them to an upload, so only their count and code are
        // checked.
        assertEquals("{\"code\":0}", replies.poll(10, TimeUnit.SECONDS));
        assertEquals("{\"code\":0}", replies.poll(10, TimeUnit.SECONDS));
        assertEquals(48, ImageIO.read(new URL("http://api.example:8080/head/20/head_10003_80.jpg")).getWidth());
        assertEquals(40, ImageIO.read(new URL("http://api.example:8080/head/20/head_10004_80.jpg")).getWidth());
    }
}
