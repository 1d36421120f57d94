/*
 * Finds the download folder once and caches it in a static field with a trailing slash. It uses
 * the app's external "Download" files directory, or the internal files directory if that throws.
 * Each call logs the path and makes sure the folder exists.
 */
package app.sdk.support;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DownloadPaths {

    public static String path = "";

    public  static String getDownloadPath(Context context){
        if(TextUtils.isEmpty(path)){
            try{
                // getExternalFilesDir can return null when storage is unavailable. The resulting
                // NullPointerException is caught, and the internal directory is used instead.
                path = context.getExternalFilesDir("Download").getAbsolutePath() + "/";
            }catch(Exception e){
                e.printStackTrace();
                path = context.getFilesDir().getAbsolutePath() + "/";
            }
        }
        Log.i("json", "download_file_path = " + path);
        // The folder is checked on every call, so one deleted after caching is created again.
        ensureDirectory(path);
        return path;
    }

    public static  void ensureDirectory(String folderPath) {
        try {
            // 创建文件夹对象并检查它是否存在
            File file = new File(folderPath);
            if (!file.exists()) {
                // 如果文件夹不存在，则创建它
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
