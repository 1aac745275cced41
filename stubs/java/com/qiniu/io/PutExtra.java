// Stand-in for Qiniu 6.x's PutExtra: extra upload parameters (the "x:..." ones are sent with the file).
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {
    public HashMap<String, String> params = new HashMap<String, String>();
}
