/*
 * Independent bitmap helpers that hold no state: save as JPEG, cut a round avatar, decode a file,
 * build a gallery-pick intent, and load a drawable sized for compound use.
 */
package com.alterel.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class XMgerImageUtil {

    /**
     * Writes bitmap to path as a JPEG. An existing file is replaced only if overwrite is set.
     * @return whether the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean overwrite) {
        File file = new File(path);
        // Returns before the file is opened, so an existing file is left untouched when overwrite
        // is false.
        if (file.exists() && !overwrite) {
            return false;
        }
        try {
            // If the folder is missing or not writable, FileNotFoundException is thrown here and
            // reported as false. JPEG has no alpha, so transparent pixels are not kept.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The largest centred circle of bitmap, transparent around it (round avatar). */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        // Order matters: the opaque circle is drawn first, then SRC_IN keeps bitmap pixels only
        // where the circle left alpha. A 200x100 bitmap gets a circle of radius 50 at (100, 50).
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static Bitmap getBitmap(String path) {
        // decodeFile gives null when the file is missing or is not an image.
        return BitmapFactory.decodeFile(path);
    }

    /** Picks an image from the gallery; the result's data is its content Uri. */
    public static Intent getSystemImageIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /** The drawable with its bounds set to its own size, ready for setCompoundDrawables. */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }
}
