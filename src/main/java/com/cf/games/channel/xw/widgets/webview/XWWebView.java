/*
 * A WebView subclass with only the attribute-set constructor used when inflating from XML.
 */
package com.cf.games.channel.xw.widgets.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWWebView extends WebView {

    public XWWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
