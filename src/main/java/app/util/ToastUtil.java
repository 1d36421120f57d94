/*
 * Wraps Toasts.showShort in a Runnable handed to AndroidUtils.runOnMainThread; the context and
 * message are captured as finals.
 */
package app.util;

import android.content.Context;

import app.sdk.support.Toasts;

public class ToastUtil {

    /**
     * 在主线程弹出短 Toast，可在任意线程调用
     */
    public static void showOnMain(final Context context, final String message) {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toasts.showShort(context, message);
            }
        });
    }
}
