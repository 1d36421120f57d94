/*
 * Shows a full-screen WebView with JavaScript on; start packs the url, title and referrer into the
 * Intent, and onCreate reads them back to set the title and load the page.
 */
package com.cf.games.channel.dy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

/**
 * 打开一个网页：url 带 Referer 头加载，title 作为页面标题
 */
public class WebViewActivity extends Activity {

    public WebView webView;

    public static void start(Context context, String url, String title, String referrer) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // NEW_TASK lets a non-Activity context, such as the Application, start this page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("referrer", referrer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("url"), Collections.singletonMap("Referer", intent.getStringExtra("referrer")));
    }
}
