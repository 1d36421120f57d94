/*
 * Watches download changes and, on each notification, reads one download's row and posts its
 * status and progress to a Handler. When that download has succeeded, it also removes the url from
 * DownloadHelper.downloadIds. setDownloadId must be called before registration, because the id
 * defaults to 0.
 */
package app.sdk.support;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

public class DownloadProgressObserver extends ContentObserver {

    public int bytesSoFar;
    public int totalSize;
    public String uri;
    public int status;
    public DownloadManager downloadManager;
    public  int downloadId;

    public  void setDownloadId(int downloadId){
        this.downloadId = downloadId;
    }

    public Handler handler;

    public DownloadProgressObserver(Context context, Handler handler) {
        // The handler is passed to the superclass so that onChange runs on the handler's looper
        // thread.
        super(handler);
        this.handler = handler;
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onChange(boolean selfChange) {

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if(cursor!=null && cursor.moveToFirst()) {
                // 以下是查询所需字段
                bytesSoFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // The total size is -1 until the server reports it. The progress calculation below
                // handles that case.
                totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (handler != null){
                    Message msg = new Message();
                    // The message carries what=1, arg1 as the DownloadManager status, arg2 as the
                    // percentage and obj as the download uri.
                    msg.what = 1;
                    // Multiplying by 1.0f keeps the division in floating point, so 512 of 2048
                    // bytes gives 25 rather than 0. A total of 0 or less gives 0.
                    int progress = totalSize <= 0 ? 0 : (int) (1.0f * bytesSoFar / totalSize * 100);
                    msg.arg1 = status;
                    msg.arg2 = progress;
                    msg.obj = uri;
                    handler.sendMessage(msg);
                }
                if(status == DownloadManager.STATUS_SUCCESSFUL){
                    //下载完成
                    if(DownloadHelper.downloadIds.containsKey(uri)){
                        DownloadHelper.downloadIds.remove(uri) ;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
