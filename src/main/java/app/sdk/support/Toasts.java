/*
 * Shows a long or short toast. Null or empty text shows nothing, and any exception from making or
 * showing the toast is printed and swallowed.
 */
package app.sdk.support;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 纯 Toast 工具类。
 */
public class Toasts {

    public static void showLong(Context context, String toast) {
        try {
            if(TextUtils.isEmpty(toast))
                return;
            Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShort(Context context, String toast) {
        try {
            if(TextUtils.isEmpty(toast))
                return;
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
