// Stand-in for Umeng update's UmengDialogButtonListener: told which update dialog button was pressed (UpdateStatus 5-7).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
