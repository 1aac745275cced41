/*
 * Each loadImage call starts its own thread. The thread opens the URL, decodes the stream into a
 * Drawable, closes the stream and posts the result to the main looper. Failures are caught and
 * printed on that thread.
 */
package com.alterel.eitte;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL on a worker thread and hands the Drawable to the main thread.
 */
public class DownImage {
    private final String imageUrl;

    public DownImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The callback is not called if the image cannot be loaded. */
    public void loadImage(final ImageCallBack callBack) {
        // Bound to the main looper, so the callback runs on the UI thread whichever thread called
        // loadImage.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    final Drawable drawable = Drawable.createFromStream(in, "head");
                    in.close();
                    // A stream that does not decode gives null and, like an exception, no
                    // callback.
                    if (drawable != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.getDrawable(drawable);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public interface ImageCallBack {
        void getDrawable(Drawable drawable);
    }
}
