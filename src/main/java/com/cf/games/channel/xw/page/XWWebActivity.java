/*
 * Shows an ad or tracking web page in a WebView, with a colored action bar, pull-to-refresh, title
 * handling and file picking. launch packs an AdConfig into the intent. onCreate checks it and
 * builds the views through setupViews, which also wires both web clients, the settings and the
 * JavaScript bridge. It then loads the page through loadPage, either at once or after the storage
 * permission answer. File chooser callbacks wait in fields until onActivityResult delivers the
 * picked URIs, and onDestroy takes the WebView and bridge apart.
 */
package com.cf.games.channel.xw.page;

import app.ad.AdConfig;
import app.ad.AdPageHelper;
import app.config.AppConstants;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.JsBridge;
import app.util.LogUtil;
import app.util.StatusBar;
import app.webview.BaseWebChromeClient;
import app.webview.BaseWebViewClient;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cf.R;
import com.cf.games.channel.xw.widgets.refreshlayout.XWSwipeRefreshLayout;
import com.cf.games.channel.xw.widgets.webview.XWWebView;

import java.util.List;

public class XWWebActivity extends AppCompatActivity {

    /**
     * Request codes that tie onRequestPermissionsResult and onActivityResult back to the requests
     * made here; the two values must stay distinct.
     */
    private static final int DOWNLOAD_PERMISSION_REQUEST_CODE = 100;
    private static final int FILE_PICKER_REQUEST_CODE = 102;

    /**
     * Both hold this activity itself; context is set to null in onDestroy, so later callbacks that
     * read it get null.
     */
    public Activity activity;
    public Context context;

    public View actionBarLayout;
    public XWWebView webView;
    public XWSwipeRefreshLayout swipeRefreshLayout;
    public BaseWebChromeClient webChromeClient;
    public BaseWebViewClient webViewClient;
    public String deviceId;
    public TextView titleView;
    public ImageView backButton;
    public ImageView closeButton;
    public JsBridge jsBridge;
    public AdConfig configs;
    /**
     * Copied from configs.getAdType(); only the value 0 lets the configured default title replace
     * the page title.
     */
    public int mode;
    public String defaultTitle;
    /**
     * The page reloads in onResume only when this is false, so with the default true no reload
     * happens there.
     */
    public boolean reloadOnResume = true;
    public View errorPageView;
    /**
     * The picker result goes to fileCallbackArray if it is set; fileCallback gets a single Uri
     * only when the array callback is null.
     */
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> fileCallbackArray;

    /**
     * Starts from the application context, so FLAG_ACTIVITY_NEW_TASK is needed; the
     * "web_page_configs" key must match the one read in onCreate.
     */
    public static void launch(AdConfig configs) {
        Intent intent = new Intent(AppUtils.getContext(), XWWebActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("web_page_configs", configs);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        AppUtils.getContext().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.configs = extras.getParcelable("web_page_configs");
        }
        // Finishes unless the config is consistent: with isShowNotification true a non-empty
        // tracking id is required, and with it false a non-empty app sign. For example,
        // showNotification=false with an empty app sign finishes, even if a tracking id is set.
        if (this.configs == null || !((this.configs.isShowNotification() || !TextUtils.isEmpty(this.configs.getAppSign())) && (!this.configs.isShowNotification() || !TextUtils.isEmpty(this.configs.getTrackingId())))) {
            finish();
        } else {
            this.mode = this.configs.getAdType();
            setContentView(R.layout.activity_xw_web);
            this.actionBarLayout = findViewById(R.id.rl_action_bar);
            this.backButton = findViewById(R.id.action_bar_back);
            this.titleView = findViewById(R.id.action_bar_title);
            this.closeButton = findViewById(R.id.action_bar_close);
            this.swipeRefreshLayout = findViewById(R.id.swipe_container);
            this.webView = findViewById(R.id.webView);
            this.errorPageView = findViewById(R.id.errorPage);
            setupViews();
            // When storage permissions are missing, loading waits for onRequestPermissionsResult,
            // which then calls loadPage whatever the user chose.
            if (AndroidUtils.isStoragePermissionNeeded() && AndroidUtils.anyPermissionDenied(this.context, AppConstants.storagePermissionsWithPhone)) {
                ActivityCompat.requestPermissions(this, AppConstants.storagePermissionsWithPhone, DOWNLOAD_PERMISSION_REQUEST_CODE);
            } else {
                loadPage();
            }
        }
    }

    public final void setupViews() {
        // Missing colors fall back to an orange bar and white title; the strings must be in a form
        // Color.parseColor accepts, such as "#RRGGBB", or it throws.
        String actionBarBackgroundColor = AppUtils.defaultIfNull(this.configs.getBgColor(), "#FF5200");
        String actionBarTitleColor = AppUtils.defaultIfNull(this.configs.getTextColor(), "#ffffff");
        int backButtonResource = configs.getReturnIconId() > 0 ? configs.getReturnIconId() : R.mipmap.icon_return_clicked;
        // A positive getOrientation() value is used as the close button's image resource; zero or
        // below hides the button.
        if (this.configs.getOrientation() > 0) {
            this.closeButton.setVisibility(View.VISIBLE);
            this.closeButton.setImageResource(this.configs.getOrientation());
        } else {
            this.closeButton.setVisibility(View.GONE);
        }
        boolean isStatusBarTextColorDark = AppConfig.isDarkActionBar();
        this.defaultTitle = this.configs.getAppName();
        this.actionBarLayout.setBackgroundColor(Color.parseColor(actionBarBackgroundColor));
        this.swipeRefreshLayout.setColorSchemeColors(Color.parseColor(actionBarBackgroundColor));
        this.titleView.setTextColor(Color.parseColor(actionBarTitleColor));
        this.backButton.setImageResource(backButtonResource);
        this.titleView.setTextSize(AppConstants.titleTextSize);
        // With a dark action bar setting, the status bar is tinted with the title color at a 0.2
        // factor; otherwise the default status bar styling applies.
        if (isStatusBarTextColorDark) {
            StatusBar.applyStatusBar(this, Color.parseColor(actionBarTitleColor), 0.2F);
        } else {
            StatusBar.applyStatusBar(this);
        }
        // Both the bar and the WebView are pushed down by the status bar height so content does
        // not sit under it.
        StatusBar.offsetViewForStatusBar(this, this.actionBarLayout);
        StatusBar.offsetViewForStatusBar(this, this.webView);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        // Pull-to-refresh starts only when the page is scrolled to the very top; any scrollY above
        // 0 lets the WebView scroll instead.
        this.swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return webView != null && webView.getScrollY() > 0;
            }
        });
        // Tapping the error page shows the spinner and reloads; onProgressChanged or an error
        // listener clears the spinner again.
        this.errorPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        // Back first walks the WebView history and closes the activity only when there is nothing
        // to go back to.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (webView == null || !webView.canGoBack()) {
                    finish();
                } else {
                    webView.goBack();
                }
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        (this.webViewClient = new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Empty titles and titles containing ".com" are skipped, so the previous title
                // stays.
                if (!TextUtils.isEmpty(webView.getTitle()) && !webView.getTitle().contains(".com")) {
                    // On the first page (no back history), in mode 0 and without notification, the
                    // configured app name is shown instead of the page's own title.
                    if (XWWebActivity.this.webView != null && XWWebActivity.this.configs != null && !XWWebActivity.this.configs.isShowNotification() && !XWWebActivity.this.webView.canGoBack() && XWWebActivity.this.mode == 0 && !TextUtils.isEmpty(XWWebActivity.this.defaultTitle)) {
                        XWWebActivity.this.titleView.setText(XWWebActivity.this.defaultTitle);
                    } else {
                        XWWebActivity.this.titleView.setText(webView.getTitle());
                    }
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                // Non-web schemes are handed to an installed app that can open them
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                    try {
                        Uri parsedUri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
                        PackageManager packageManager = getApplication().getPackageManager();
                        List<ResolveInfo> info = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info.size() > 0) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception ignore) {
                        return false;
                    }
                }
                // Below Android O the WebView loads the URL itself and the event counts as
                // handled; from O on the base client decides.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view,  url);
            }


        }).setErrorListener(new BaseWebViewClient.ErrorListener() {
            @Override
            public void onError() {
                LogUtil.logDebug("XWWebActivity", "mWebViewClient onError: ");
                XWWebActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
        });
        (this.webChromeClient = new BaseWebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.logDebug("XWWebActivity", "LOG level->%s  " + consoleMessage.messageLevel() + "lineNumber-> %s  " + consoleMessage.lineNumber() + "/n sourceID->%s " + consoleMessage.sourceId() + " message -> %s" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // The spinner stops only once progress reaches 100, so partial loads keep it
                // showing.
                if (XWWebActivity.this.swipeRefreshLayout != null && newProgress >= 100) {
                    XWWebActivity.this.swipeRefreshLayout.setRefreshing(false);
                }
            }

            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Same default-title rule as onPageFinished; the substituted title still has to
                // pass the ".com" check below.
                if (webView != null && XWWebActivity.this.configs != null && !XWWebActivity.this.configs.isShowNotification() && !webView.canGoBack() && XWWebActivity.this.mode == 0 && !TextUtils.isEmpty(XWWebActivity.this.defaultTitle)) {
                    title = XWWebActivity.this.defaultTitle;
                }
                if (!TextUtils.isEmpty(title) && !title.contains(".com")) {
                    XWWebActivity.this.titleView.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true means the WebView waits for this callback, so it must later get a
                // value, even null, or the chooser will not open again.
                fileCallbackArray = filePathCallback;
                AndroidUtils.openImagePicker(XWWebActivity.this.activity, FILE_PICKER_REQUEST_CODE);
                return true;
            }
        }).setErrorListener(new BaseWebChromeClient.ErrorListener() {
            @Override
            public void onError() {
                LogUtil.logDebug("XWWebActivity", "mWebChromeClient onError: ");
                XWWebActivity.this.swipeRefreshLayout.setRefreshing(false);
            }
        });

        configureWebSettings();
        this.webView.setWebChromeClient(this.webChromeClient);
        this.webView.setWebViewClient(this.webViewClient);
        jsBridge = new JsBridge(this.webView, this.context);
        this.webView.addJavascriptInterface(jsBridge, "android");
    }

    /**
     * Multiple picks arrive as ClipData and fill one slot per item, but a non-null data string
     * replaces them with a single Uri. For example, three clip items and no data string give an
     * array of 3, while any data string gives an array of 1. On cancel or without data, null is
     * delivered.
     */
    public final void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_PICKER_REQUEST_CODE && fileCallbackArray != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            fileCallbackArray.onReceiveValue(results);
            // Cleared after delivery so a later result cannot reach an old callback twice.
            fileCallbackArray = null;
        }
    }

    public final void loadPage() {
        this.deviceId = AndroidUtils.getDeviceId(this.context);
        // In notification mode the tracking id is loaded as the URL directly; otherwise the ad
        // link is built from the config and the device id.
        String url = this.configs.getTrackingId();
        if (!this.configs.isShowNotification()) {
            url = AdPageHelper.buildAdLink(this.configs, deviceId);
        }
        LogUtil.logDebug("XWWebActivity", "initData: url->" + url);
        this.webView.loadUrl(url);
    }

    public final void configureWebSettings() {
        WebSettings webSettings = this.webView.getSettings();
        // Without a config or with isShowTitle false the default user agent stays; otherwise it is
        // replaced entirely by one of two fixed strings, picked by isShowClose.
        if (this.configs == null || !this.configs.isShowTitle()) {
            webSettings.setUserAgentString(webSettings.getUserAgentString());
        } else if (this.configs.isShowClose()) {
            webSettings.setUserAgentString("XW(showmenu)XW");
        } else {
            webSettings.setUserAgentString("XW(browser)XW");
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Every load goes to the network rather than the cache, so reloads always fetch fresh
        // content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed content setting exists only from Lollipop on; it blocks http resources
            // inside https pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the picker request and only while a callback is waiting; the array form
        // takes precedence over the single Uri form.
        if (requestCode == FILE_PICKER_REQUEST_CODE && (fileCallback != null || fileCallbackArray != null)) {
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (fileCallbackArray != null) {
                handleFileResult(requestCode, resultCode, data);
            } else if (fileCallback != null) {
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        }
    }

    public void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
            // Reloads only when reloadOnResume is false.
            if (!this.reloadOnResume) {
                this.webView.reload();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == DOWNLOAD_PERMISSION_REQUEST_CODE) {
            // Checks the storage-only permission set, not the set requested with phone access, and
            // warns that downloads will not work. The page is loaded either way.
            if (AndroidUtils.anyPermissionDenied(this.context, AppConstants.storagePermissions)) {
                Toast.makeText(this.context, "缺少存储权限，将无法使用下载功能", Toast.LENGTH_SHORT).show();
            }
            loadPage();
        }
    }

    public void onDestroy() {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
        // Teardown order: blank the page to stop content, drop history and child views, unbind the
        // "android" interface, detach from the parent, and only then destroy the WebView.
        if (this.webView != null) {
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            this.webView.removeAllViews();
            this.webView.removeJavascriptInterface("android");
            ((ViewGroup) this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
        }
        // The bridge is released after the WebView no longer exposes it, and super.onDestroy runs
        // last.
        if (jsBridge != null) {
            jsBridge.release();
            jsBridge = null;
        }
        this.context = null;
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also walks the page history before falling back to the default
        // behavior of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
