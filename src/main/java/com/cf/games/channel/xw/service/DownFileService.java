/*
 * Downloads APK files in the background. start packs a package name and a URL into an intent, and
 * onHandleIntent checks them and calls download. download builds a target path from the URL, looks
 * at any earlier task with the same id, then creates and starts a FileDownloader task. The task's
 * listener sends progress, completion and errors to the static callback, naming each download by
 * the package name carried as the task tag. Paused tasks restart while the network is connected,
 * and the first intent with the download action in the process also triggers
 * AppUtils.deleteExpiredFiles.
 */
package com.cf.games.channel.xw.service;

import app.util.AndroidUtils;
import app.util.AppUtils;
import app.util.LogUtil;
import app.util.ToastUtil;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DownFileService extends IntentService {

    /**
     * Holds the task from the most recent download call; each call replaces it.
     */
    public BaseDownloadTask downloadTask;
    public String savePath;
    /**
     * Static, so it outlives a single service instance: the expired-file cleanup in onHandleIntent
     * runs once per process rather than once per intent.
     */
    public static boolean initDone = false;
    /**
     * Set by outside code to receive results; while it is null, progress, completion and errors
     * are not reported.
     */
    public static DownloadCallback callback;

    public DownFileService() {
        super("DownLoadService");
    }

    /**
     * The URL travels under the "download_name" key and the package name under "package_name";
     * onHandleIntent reads the same keys and action string, so they must change together.
     */
    public static void start(Context context, String apkName, String downloadUrl) {
        Intent intent = new Intent(context, DownFileService.class);
        intent.setAction("com.xianwan.action.DOWNLOAD");
        intent.putExtra("package_name", apkName);
        intent.putExtra("download_name", downloadUrl);
        context.startService(intent);
    }


    public final void download(final String apkName, final String apkUrl) {
        savePath = AndroidUtils.getDefaultDownloadDir(getApplicationContext());
        File file = new File(savePath);
        if (!file.exists()) file.mkdirs();
        FileDownloadUtils.setDefaultSaveRootPath(savePath);
        String fileName = FileDownloadUtils.generateFileName(apkUrl);
        // A repeated request for one URL gives the same path, and generateId combines URL and
        // path, so a later call finds the earlier task's id and status.
        final String path = savePath + File.separator + fileName + ".apk";
        int downloadId = FileDownloadUtils.generateId(apkUrl, path);
        // The status lookup runs only while the downloader service is connected; otherwise a task
        // is created without checking for an earlier one.
        if (FileDownloader.getImpl().isServiceConnected()) {
            byte status = FileDownloader.getImpl().getStatus(downloadId, path);
            // A task in the warn state is paused and its records cleared before a new task is
            // created for the same id and path.
            if (status == FileDownloadStatus.warn) {
                LogUtil.logInfo("DownFileService","Download is warning " + apkUrl);
                FileDownloader.getImpl().pause(downloadId);
                FileDownloader.getImpl().clear(downloadId, path);
            } else if (status == FileDownloadStatus.progress) {
                LogUtil.logInfo("DownFileService","Download is  progress " + apkUrl);
                return;
            } else if (status == FileDownloadStatus.completed){
                File apkFile=new File(path);
                if (apkFile.exists() && apkFile.isFile()){
                    long lastModified=apkFile.lastModified();
                    LogUtil.logInfo("DownFileService","File lastModified:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(lastModified));
                    if (AppUtils.daysBetween(lastModified,System.currentTimeMillis())>=1){
                        LogUtil.logInfo("DownFileService","apk文件下载时间超过一天 进行删除操作");
                        apkFile.delete();
                    }
                }
            }
        }
        // Progress is reported at most 200 times, speed is recalculated no more often than every
        // 400 ms, and a failing download is retried twice before error fires. The tag carries the
        // package name that the callbacks report.
        downloadTask = FileDownloader.getImpl().create(apkUrl)
                .setPath(path).setTag(apkName)
                .setCallbackProgressTimes(200)
                .setMinIntervalUpdateSpeed(400)
                .setAutoRetryTimes(2)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.logInfo("DownFileService","paused: " + task.getUrl() + "\n soFarBytes->" + soFarBytes + "\n totalBytes" + totalBytes);
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        if (callback != null && task != null) {
                            LogUtil.logInfo("DownFileService","progress: ->soFarBytes->" + soFarBytes + " totalBytes->" + totalBytes);
                            // The value is a whole percentage, e.g. 512 of 2048 bytes gives 25; 0 while
                            // the total is unknown.
                            callback.progress(task.getTag().toString(), totalBytes <= 0 ? 0 : (int) (soFarBytes * 100.0 / totalBytes));
                        }
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        LogUtil.logInfo("DownFileService","completed: ");
                        if (callback != null) {
                            callback.completed(task);
                        }
                    }

                    // reuse resets the task so start can run it again; without a network
                    // connection the task stays paused.
                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtil.logInfo("DownFileService","paused: " + task.getUrl() + "\n soFarBytes->" + soFarBytes + "\n totalBytes" + totalBytes);
                        if (task != null && AndroidUtils.isNetworkConnected()) {
                            task.reuse();
                            task.start();
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        // With no callback set, the partial file is left on disk and nothing is
                        // reported.
                        if (callback == null || task == null) return;
                        String downFilePath = task.getTargetFilePath();
                        if (!TextUtils.isEmpty(downFilePath)) {
                            File errFile = new File(downFilePath);
                            if (errFile.exists()) errFile.delete();
                        }
                        LogUtil.logError("DownFileService","error: " + task.getUrl() + "\n Throwable->" + e);
                        callback.error(task.getTag().toString(), e);
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        LogUtil.logInfo("DownFileService","warn: " + task.getUrl());
                    }
                });
        downloadTask.start();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, which is why the toast for a
     * missing name or URL goes through showOnMain.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (!"com.xianwan.action.DOWNLOAD".equals(action)) return;
        String apkName = intent.getStringExtra("package_name");
        final String apkUrl = intent.getStringExtra("download_name");
        if (!TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(apkUrl)) {
            download(apkName, apkUrl);
        } else {
            ToastUtil.showOnMain(getApplicationContext(),"下载地址出错");
        }
        // The cleanup runs after the first intent that carried the download action, whether or not
        // its name and URL were valid.
        if (!initDone) {
            initDone = true;
            AppUtils.deleteExpiredFiles(getApplicationContext());
        }
    }

    /**
     * Receives events for downloads started by this service; progress and error name the download
     * by package name, while completed gets the whole task.
     */
    public interface DownloadCallback {
        void completed(BaseDownloadTask baseDownloadTask);


        void progress(String apkName, int progress);

        void error(String apkName, Throwable e);
    }
}
