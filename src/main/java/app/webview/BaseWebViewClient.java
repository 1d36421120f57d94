/*
 * WebViewClient that logs page-load errors from the four-argument onReceivedError and forwards
 * them to an optional ErrorListener.
 */
package app.webview;

import app.util.LogUtil;

import android.webkit.WebViewClient;
import android.webkit.WebView;

public class BaseWebViewClient extends WebViewClient {

	public ErrorListener errorListener;

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	/**
	 * 主页面加载失败（新版本的 onReceivedError 只在主页面出错时转到这里）
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		LogUtil.logError("BaseWebViewClient", "onReceivedError: " + description);
		// The listener is optional; without one, the error is only logged.
		if (errorListener != null)
			errorListener.onError();
	}

	public interface ErrorListener {
		void onError();
	}
}
