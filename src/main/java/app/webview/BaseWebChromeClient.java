package app.webview;

import app.util.LogUtil;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class BaseWebChromeClient extends WebChromeClient {

	public ErrorListener errorListener;

	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		if (view != null && !TextUtils.isEmpty(message)) {
			Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
		}
		result.confirm();
		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, final String title) {
		super.onReceivedTitle(view, title);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //修复6.0以下404和500网页加载结果问题
			if (!TextUtils.isEmpty(title) && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
				LogUtil.logError("BaseWebChromeClient", "onReceivedTitleError");
				if (errorListener != null)
					errorListener.onError();
			}
		}
	}
	
	public interface ErrorListener {
		void onError();
	}
}
