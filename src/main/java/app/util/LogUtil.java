/*
 * Wraps android.util.Log behind one static switch. While enabled is false, its default, every call
 * does nothing. When it is on, each tag gets a fixed prefix, and the message is joined to an empty
 * string so a null message prints as "null".
 */
package app.util;

import android.util.Log;

public class LogUtil
{
    public static boolean enabled;

    public static void logError(final String tag, final String msg) {
        if (LogUtil.enabled) {
            Log.e("XWSDK LogUtil PAGE -> " + tag, "" + msg);
        }
    }

    public static void logInfo(final String tag, final String msg) {
        if (LogUtil.enabled) {
            Log.i("XWSDK LogUtil PAGE -> " + tag, "" + msg);
        }
    }

    public static void logDebug(final String tag, final String msg) {
        if (LogUtil.enabled) {
            Log.d("XWSDK LogUtil PAGE -> " + tag, "" + msg);
        }
    }
}
