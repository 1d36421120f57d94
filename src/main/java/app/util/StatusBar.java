/*
 * Makes an Activity's status bar transparent or tinted with content drawn beneath it, and pushes a
 * view down by the system status bar height so it stays visible.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBar {

    /**
     * 状态栏透明，页面延伸到状态栏下面
     */
    public static void applyStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag would override setStatusBarColor, and DRAWS_SYSTEM_BAR_BACKGROUNDS
        // is needed for that colour to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 同上，并用指定颜色和透明度给状态栏着色
     */
    public static void applyStatusBar(Activity activity, int color, float alpha) {
        applyStatusBar(activity);
        // Alpha 0..1 is scaled to 0..255, so 0.5 rounds to 128; the colour's own alpha is ignored.
        activity.getWindow().setStatusBarColor(Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
    }

    /**
     * 把 view 的内容下移一个状态栏高度，避免被状态栏遮住
     */
    public static void offsetViewForStatusBar(Activity activity, View view) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only fixed heights grow, since MATCH_PARENT and WRAP_CONTENT are negative; a second call
        // adds the offset again.
        if (params != null && params.height > 0) {
            params.height += height;
            view.setLayoutParams(params);
        }
    }
}
