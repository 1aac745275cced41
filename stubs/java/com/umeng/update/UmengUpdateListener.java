// Stand-in for Umeng update's UmengUpdateListener: told the result of an update check (UpdateStatus 0-3).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
