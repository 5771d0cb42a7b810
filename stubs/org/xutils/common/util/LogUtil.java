// Stand-in for xUtils3's org.xutils.common.util.LogUtil: debug lines tagged with the calling class.
package org.xutils.common.util;

import android.util.Log;

public class LogUtil {

    public static void d(String msg) {
        String caller = new Throwable().getStackTrace()[1].getClassName();
        // Always logs; xUtils3 logs only in debug mode.
        Log.d(caller.substring(caller.lastIndexOf('.') + 1), msg);
    }
}
