// Stand-in for xUtils 2's BitmapUtils: decodes an image (assets/..., http(s) URL or file path) on a worker thread and sets it on the view.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    private final Context context;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        defaultConfig.setBitmapConfig(config);
        return this;
    }

    /** An ImageView gets the image as its bitmap, any other view as its background. */
    public <T extends View> void display(T container, String uri) {
        // This stub keeps no cache, so each call reads and decodes the image again. xUtils'
        // BitmapUtils keeps a memory cache and a disk cache.
        WORKERS.execute(() -> {
            try {
                Bitmap bitmap = decode(read(uri));
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (bitmap == null) {
                        Log.e("BitmapUtils", "not an image: " + uri);
                    } else if (container instanceof ImageView) {
                        ((ImageView) container).setImageBitmap(bitmap);
                    } else {
                        container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
                    }
                });
            } catch (IOException e) {
                Log.e("BitmapUtils", "cannot load " + uri, e);
            }
        });
    }

    private byte[] read(String uri) throws IOException {
        try (InputStream in = uri.startsWith("assets/") ? context.getAssets().open(uri.substring(7))
                : uri.startsWith("http://") || uri.startsWith("https://") ? new URL(uri).openStream()
                : new FileInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Decodes with the default pixel format, subsampled to fit the largest size (the screen by default). */
    private Bitmap decode(byte[] data) {
        BitmapSize max = defaultConfig.getBitmapMaxSize() != null ? defaultConfig.getBitmapMaxSize()
                : BitmapCommonUtils.getScreenSize(context);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= max.getWidth()
                && options.outHeight / (options.inSampleSize * 2) >= max.getHeight()) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = defaultConfig.getBitmapConfig();
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
