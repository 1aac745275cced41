// Stand-in for Umeng's UmengUpdateAgent: asks the app server for a newer version, shows the update dialog, downloads and installs the APK.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UmengUpdateAgent {
    private static final String CHECK_URL = "http://api.example:8080/sport/app_update?version_code=";
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static UmengDownloadListener downloadListener;
    /** The APKs being downloaded (kept on the main thread). */
    private static final Set<File> DOWNLOADING = new HashSet<>();

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    /** The notification style, dialog style and update slot change nothing in this stand-in's plain dialog. */
    public static void setRichNotification(boolean rich) {
    }

    public static void setUpdateUIStyle(int style) {
    }

    public static void setSlotId(String id) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /** Checks in the background; honours update-only-on-Wi-Fi and an ignored version. */
    public static void update(Context context) {
        check(context.getApplicationContext(), false);
    }

    /** Checks now, on any network, even for an ignored version. */
    public static void forceUpdate(Context context) {
        check(context.getApplicationContext(), true);
    }

    /**
     * No app key or channel is read; the check asks the app server by version code alone, where
     * Umeng's agent needs the UMENG_APPKEY entry from the manifest.
     */
    private static void check(Context context, boolean force) {
        if (!force && updateOnlyWifi && !onWifi(context)) {
            post(() -> answer(context, UpdateStatus.NoneWifi, null));
            return;
        }
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String ignored = context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE).getString("ignore", null);
        WORKERS.execute(() -> {
            UpdateResponse response = null;
            int status;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(CHECK_URL + versionCode).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(in, body, 0);
                    JSONObject json = new JSONObject(body.toString("UTF-8"));
                    if (json.getInt("code") != 0) {
                        throw new IllegalStateException("update check answered code " + json.getInt("code"));
                    }
                    response = new UpdateResponse(json);
                }
                status = response.hasUpdate && (force || !response.version.equals(ignored)) ? UpdateStatus.Yes : UpdateStatus.No;
            } catch (Exception e) {
                android.util.Log.w("UmengUpdateAgent", "update check failed", e);
                status = UpdateStatus.Timeout;
            }
            int result = status;
            UpdateResponse answer = response;
            post(() -> answer(context, result, answer));
        });
    }

    private static void answer(Context context, int status, UpdateResponse response) {
        if (updateListener != null) {
            updateListener.onUpdateReturned(status, response);
        }
        if (updateAutoPopup && status == UpdateStatus.Yes) {
            showUpdateDialog(context, response);
        }
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    click(UpdateStatus.Update);
                    startDownload(context, response);
                })
                .setNegativeButton("以后再说", (dialog, which) -> click(UpdateStatus.NotNow))
                .setNeutralButton("忽略该版", (dialog, which) -> {
                    context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE).edit()
                            .putString("ignore", response.version).apply();
                    click(UpdateStatus.Ignore);
                })
                .show();
    }

    private static void click(int button) {
        if (dialogListener != null) {
            dialogListener.onClick(button);
        }
    }

    /**
     * Downloads the response's APK (a null response has none, one being downloaded is not fetched again); without a
     * download listener it is installed when done.
     */
    public static void startDownload(Context context, UpdateResponse response) {
        if (response == null || !DOWNLOADING.add(apkFile(context, response))) {
            return;
        }
        UmengDownloadListener listener = downloadListener;
        if (listener != null) {
            post(listener::OnDownloadStart);
        }
        File target = apkFile(context, response);
        // No status-bar notification is shown while the APK downloads, unlike Umeng's agent, which
        // shows the download's progress there.
        WORKERS.execute(() -> {
            File part = new File(target.getPath() + ".part");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(response.path).openConnection();
                long total = conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    copy(in, out, total);
                }
                if (!part.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
                post(() -> {
                    DOWNLOADING.remove(target);
                    if (listener != null) {
                        listener.OnDownloadEnd(1, target.getPath());
                    } else {
                        startInstall(context, target);
                    }
                });
            } catch (Exception e) {
                android.util.Log.w("UmengUpdateAgent", "download failed", e);
                part.delete();
                post(() -> {
                    DOWNLOADING.remove(target);
                    if (listener != null) {
                        listener.OnDownloadEnd(0, null);
                    }
                });
            }
        });
    }

    /** The APK downloaded, or being downloaded, for this response; null when there is none. */
    public static File downloadedFile(Context context, UpdateResponse response) {
        File file = response == null ? null : apkFile(context, response);
        return file != null && (file.exists() || DOWNLOADING.contains(file)) ? file : null;
    }

    /** Hands the APK to the package installer (nothing when there is no file). */
    public static void startInstall(Context context, File file) {
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void post(Runnable onMain) {
        new Handler(Looper.getMainLooper()).post(onMain);
    }

    private static File apkFile(Context context, UpdateResponse response) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, "update_" + response.version + ".apk");
    }

    /** Copies in to out; with a known total, reports the percent to the download listener. */
    private static void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buf = new byte[8192];
        long done = 0;
        int percent = -1;
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            done += n;
            UmengDownloadListener listener = downloadListener;
            if (total > 0 && listener != null && (int) (done * 100 / total) != percent) {
                int p = percent = (int) (done * 100 / total);
                post(() -> listener.OnDownloadUpdate(p));
            }
        }
    }
}
