/*
 * Object exposed to page JavaScript. Its @JavascriptInterface methods let the page open a browser,
 * ask whether an app is installed, download and install an APK, and launch an app. Results go back
 * by loading javascript: URLs that call the page's CheckInstall_Return and setProgress functions.
 * The WebView and Context are held weakly and re-read on every use. Constructing a bridge makes it
 * the single static DownFileService.callback, replacing any earlier one, and release clears it
 * again.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.config.AppConstants;

import com.cf.games.channel.xw.service.DownFileService;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.lang.ref.WeakReference;

public class JsBridge implements DownFileService.DownloadCallback {
    public WeakReference<WebView> webViewRef;
    public WeakReference<Context> contextRef;
    /**
     * Set by CheckInstall. InstallAPP passes it to DownFileService.start, and only progress and
     * error events for this same name reach the page.
     */
    public String packageName;

    /**
     * 绑定WebView与Context，并注册为下载回调
     */
    public JsBridge(WebView webView, Context context) {
        this.webViewRef = new WeakReference<>(webView);
        this.contextRef = new WeakReference<>(context);
        DownFileService.callback = this;
    }

    /**
     * 打开浏览器
     *
     * @param url 网址
     */
    @JavascriptInterface
    public void Browser(String url) {
        if (getContext() != null) {
            AndroidUtils.openBrowser(getContext(), url);
        }
    }

    /**
     * 判断指定应用是否安装
     *
     * @param packageName 应用包名
     */
    @JavascriptInterface
    public void CheckInstall(String packageName) {
        //检测包名，存入全局变量，等待下载完成判断是不是我们要监听的下载任务
        this.packageName = packageName;
        // WebView calls JavaScript interface methods on a background thread, but loadUrl must run
        // on the main thread, so the check and the reply are posted there. An installed app makes
        // the page receive CheckInstall_Return(1); otherwise it receives CheckInstall_Return(0).
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    final boolean isExist = AndroidUtils.isPackageInstalled(getContext(), packageName);
                    if (getWebView() != null) {
                        getWebView().loadUrl("javascript:CheckInstall_Return(" + (isExist ? "1)" : "0)"));
                    }
                }
            }
        });
    }

    /**
     * 下载并安装应用
     *
     * @param url 下载地址
     */
    @JavascriptInterface
    public void InstallAPP(String url) {
        if (getContext() != null) {
            if (TextUtils.isEmpty(url)) {
                ToastUtil.showOnMain(getContext(), "\u4e0b\u8f7d\u5730\u5740\u51fa\u9519");
                return;
            }
            // Storage permission is checked only on API 23 to 28. If it is denied, the dialog
            // offers the settings screen and no download starts.
            if (AndroidUtils.isStoragePermissionNeeded()) {
                if (AndroidUtils.anyPermissionDenied(getContext(), AppConstants.storagePermissions)) {
                    showInstallPermissionDialog();
                    return;
                }
            }
            DownFileService.start(getContext(), this.packageName, url);
        }
    }

    /**
     * 打开指定应用
     *
     * @param packageName 应用包名
     */
    @JavascriptInterface
    public void OpenAPP(String packageName) {
        if (getContext() != null) {
            AndroidUtils.launchApp(getContext(), packageName);
        }
    }

    public final Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * 下载完成
     *
     * @param task 下载任务
     */
    @Override
    public void completed(final BaseDownloadTask task) {
        // Runs on the main thread. It reports 100 to setProgress under the task tag's text, then
        // starts installing the downloaded file if the context is still alive and a target path
        // exists.
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    if (getWebView() != null && task.getTag() != null) {
                        getWebView().loadUrl("javascript:setProgress('" + task.getTag().toString() + "',100)");
                    }
                    String targetPath = task.getTargetFilePath();
                    if (getContext() != null && !TextUtils.isEmpty(targetPath)) {
                        AndroidUtils.installApk(getContext(), new File(targetPath));
                    }
                }
            }
        });
    }


    @Override
    public void progress(final String packageName, final int progress) {
        LogUtil.logDebug("AndroidInterface", "progress: ->" + progress + "packName->" + packageName);
        if (TextUtils.equals(this.packageName, packageName)) {
            // Events for other packages are ignored, and values outside 1 to 100 are dropped. For
            // example, 0 is not forwarded, while 37 becomes setProgress('pkg',37).
            if (progress <= 0 || progress > 100) {
                return;
            }
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getWebView() != null) {
                        getWebView().loadUrl("javascript:setProgress('" + packageName + "'," + progress + ")");
                    }
                }
            });
        }
    }

    @Override
    public void error(final String packageName, Throwable tr) {
        LogUtil.logDebug("AndroidInterface", "onFailed: ->" + tr.getMessage());

        // Failure reaches the page as progress -1, followed by a toast, and only for the package
        // chosen by the last CheckInstall call.
        if (TextUtils.equals(this.packageName, packageName)) {
            AndroidUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (getWebView() != null) {
                        getWebView().loadUrl("javascript:setProgress('" + packageName + "'," + -1 + ")");
                    }
                }
            });

            if (getContext() != null) {
                ToastUtil.showOnMain(getContext(), "\u4e0b\u8f7d\u5931\u8d25");
            }
        }
    }

    public final WebView getWebView() {
        return webViewRef != null ? webViewRef.get() : null;
    }

    /**
     * Clears both references and unregisters the static download callback. After this, every
     * bridge method finds no Context or WebView and skips its UI work.
     */
    public void release() {
        if (webViewRef != null) {
            webViewRef.clear();
        }
        if (contextRef != null) {
            contextRef.clear();
        }
        DownFileService.callback = null;
    }

    /**
     * The positive button opens this app's settings page so storage access can be granted; the
     * negative button only dismisses the dialog.
     */
    public final void showInstallPermissionDialog() {
        if (this.getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setMessage("\u4f60\u8fd8\u672a\u83b7\u53d6\u5b58\u50a8\u6743\u9650\u54e6\uff0c\u73b0\u5728\u53bb\u83b7\u53d6\uff1f");
            builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AndroidUtils.openAppSettings(getContext());
                }
            });
            builder.setNegativeButton("\u53d6\u6d88", null);
            builder.show();
        }
    }
}
