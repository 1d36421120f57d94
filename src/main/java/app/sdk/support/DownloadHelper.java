/*
 * Starts DownloadManager downloads into the DownloadPaths folder and records each url's download
 * id in downloadIds so a running download of the same url is not started twice. It can also attach
 * one DownloadProgressObserver that reports progress to a Handler. The static maps are shared with
 * DownloadProgressObserver, which removes a url's id when its download succeeds. When the target
 * file already exists, the user is asked what to do instead of a download starting at once.
 */
package app.sdk.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * DownloadManager 封装：启动下载、查询进度、记录已下载文件。
 */
public class DownloadHelper {

    /**
     * Only one observer exists at a time. Each trackProgress call replaces it, so only the most
     * recently tracked download is reported.
     */
    public static DownloadProgressObserver progressObserver;

    /**
     * downloadPaths maps a caller-chosen key to the local file path. downloadIds maps a url to its
     * DownloadManager id, cast from long to int.
     */
    public static HashMap<String,String> downloadPaths = new HashMap<String,String>();
    public static HashMap<String,Integer> downloadIds = new HashMap<String,Integer>();

    /**
     * 查询下载任务状态；失败/未知时返回 -1。
     */
    public static int queryStatus(Context context, int downloadId) {
        // Returns one of DownloadManager's STATUS_ values, or -1 when no row matches the id or the
        // query throws.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    /**
     * 启动下载任务。
     *
     * @param keyInMap 可选：写入 downloadPaths 供调用方后续访问（传 null 忽略）。
     * @param handler  可选：不为 null 时开启进度观察者通过 handler 回传进度消息。
     */
    public static void startDownload(final Activity activity, final String url, final String keyInMap, final Handler handler) {
        try {
            // Only STATUS_RUNNING blocks a new request. Pending, paused, failed, finished or
            // unknown (-1) downloads of the url fall through and are started again.
            if(downloadIds.containsKey(url)){
                int status = queryStatus(activity ,downloadIds.get(url));
                if(status == DownloadManager.STATUS_RUNNING){
                    Toasts.showShort(activity, "\u5f53\u524d\u4efb\u52a1\u6b63\u5728\u4e0b\u8f7d\uff0c\u8bf7\u5728\u901a\u77e5\u680f\u67e5\u770b");
                    return;
                }
            }
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // An empty builder installs a default VmPolicy for the whole process on API 24 and
                // above, replacing any policy set earlier.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.setRequiresDeviceIdle(false);
                request.setRequiresCharging(false);
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String fileName = (System.currentTimeMillis()) + "";
            try {
                fileName = url.substring(url.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String filePath = DownloadPaths.getDownloadPath(activity) + fileName;
            // For an existing file the path is recorded under keyInMap. If FileHelper.isValid
            // reports it finished, no download, toast or dialog follows.
            if(FileHelper.exists(activity, filePath)){
                //文件已经存在
                boolean finished = FileHelper.isValid(activity, filePath);
                if(!TextUtils.isEmpty(keyInMap)) {
                    downloadPaths.put(keyInMap, filePath);
                }

                if(!finished){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("\u6e29\u99a8\u63d0\u793a");
                    builder.setMessage("\u5f53\u524d\u6587\u4ef6\u5df2\u7ecf\u5b58\u5728\uff0c\u662f\u5426\u91cd\u65b0\u4e0b\u8f7d\uff1f");

                    builder.setPositiveButton("\u91cd\u65b0\u4e0b\u8f7d", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //重新下载
                            request.setDestinationUri(Uri.fromFile(new File(filePath)));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.allowScanningByMediaScanner();
                            }
                            long id = downloadManager.enqueue(request);
                            downloadIds.put(url, (int) id);
                            if(handler!=null) {
                                trackProgress(activity, handler, (int) id);
                            }
                            Toasts.showShort(activity, "\u5f53\u524d\u4efb\u52a1\u6b63\u5728\u4e0b\u8f7d\u4e2d\uff0c\u53ef\u5728\u901a\u77e5\u680f\u67e5\u770b");
                        }
                    });
                    builder.setNegativeButton("\u6253\u5f00\u8be5\u6587\u4ef6", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //打开下载列表
                            try{
                                // This button opens the system downloads list with a new-task
                                // flag, not the file itself. A failure to start it is only logged.
                                Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.show();
                }
            }else{
                request.setDestinationUri(Uri.fromFile(new File(filePath)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                }
                // The id is stored under the exact url string. DownloadProgressObserver later
                // removes it only when COLUMN_URI equals that string.
                long id = downloadManager.enqueue(request);
                if(!TextUtils.isEmpty(keyInMap)) {
                    downloadPaths.put(keyInMap, filePath);
                }
                downloadIds.put(url, (int) id);
                if(handler!=null) {
                    trackProgress(activity, handler, (int) id);
                }
                Toasts.showShort(activity, "\u5f53\u524d\u4efb\u52a1\u6b63\u5728\u4e0b\u8f7d\u4e2d\uff0c\u53ef\u5728\u901a\u77e5\u680f\u67e5\u770b");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while preparing or enqueuing passes the url to FileHelper.cleanUp.
            FileHelper.cleanUp(activity, url);
        }
    }

    public static void trackProgress(Context context, Handler handler, int downloadId) {
        try {
            if (progressObserver != null)
                context.getContentResolver().unregisterContentObserver(progressObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            progressObserver = new DownloadProgressObserver(context, handler);
            progressObserver.setDownloadId(downloadId);
            context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, progressObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
