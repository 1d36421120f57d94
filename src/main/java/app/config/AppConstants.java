/*
 * Process-wide static values shared across the SDK: mutable app credentials and a debug flag, the
 * return icon resource used as ConfigBuilder's default, the title text size, and two permission
 * sets.
 */
package app.config;

import com.cf.R;

public class AppConstants {
    public static String appId;
    public static String appKey;
    public static boolean debugEnabled;

    public final static int returnIconId = R.mipmap.icon_return_clicked;
    public static float titleTextSize = 17f;

    /**
     * The same two storage permissions as storagePermissions, plus phone state.
     * JsBridge.InstallAPP checks only storagePermissions.
     */
    public static final String[] storagePermissionsWithPhone = {
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] storagePermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

}
