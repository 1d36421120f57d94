/*
 * Answers DownloadHelper's questions about files in the download folder and, after a failed
 * download, drops the URL's recorded id and deletes its file.
 */
package app.sdk.support;

import android.content.Context;

import java.io.File;

/**
 * DownloadHelper 用到的下载文件检查
 */
public class FileHelper {

    public static boolean exists(Context context, String filePath) {
        return new File(filePath).exists();
    }

    /**
     * 文件是否是一个已下载完成的文件（非空）
     */
    public static boolean isValid(Context context, String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.length() > 0;
    }

    /**
     * 下载失败后清理：不再记录该地址，删除其残留文件
     */
    public static void cleanUp(Context context, String url) {
        DownloadHelper.downloadIds.remove(url);
        // The name is the URL's last path segment, so .../files/game.apk gives game.apk.
        File file = new File(DownloadPaths.getDownloadPath(context) + url.substring(url.lastIndexOf("/") + 1));
        if (file.exists()) {
            file.delete();
        }
    }
}
