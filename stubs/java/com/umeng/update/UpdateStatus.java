// Stand-in for Umeng update's UpdateStatus: check results (0-3) and update dialog buttons (5-7).
package com.umeng.update;

public class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
    public static final int NoneWifi = 2;
    public static final int Timeout = 3;
    public static final int Update = 5;
    public static final int NotNow = 6;
    public static final int Ignore = 7;
}
