// Stand-in for Umeng update's UmengDownloadListener: start, progress (percent) and end (1 done, 0 failed) of the APK download.
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
