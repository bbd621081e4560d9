/*
 * Shows an agreement web page in a WebView and records the user's acceptance in preferences.
 * requestAgrement is the entry point: it stores the static listener and reads the
 * "agrement"/"agree" preference. If that preference is "1" it reports acceptance at once;
 * otherwise it launches this activity with the page URL in the "url" extra. Inside the activity,
 * the accept button saves "1", calls the listener with true and finishes, the decline button ends
 * the process, and back navigation walks the WebView history. The static listener and Seference
 * are shared between the launching call and the activity instance.
 */
package com.elletra.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.fenletix.common.FENLETIX;
import com.fenletix.config.AppConfig;
import com.fenletix.utils.JsInterface;
import com.fenletix.utils.Seference;

public class GsUseragrementActivity extends Activity implements
		View.OnClickListener {

    public interface   AgrementResultListener {
		public void onAgrementResult(boolean result);
	}

	/**
	 * Set by requestAgrement before the activity is launched; onClick calls it directly, so the
	 * activity must be started through requestAgrement.
	 */
	public static AgrementResultListener listener;
	private WebView mWebview;
	private ImageView mBack,mClose;
	private Button mBagclose,mBagclose2;
	private String murl; /** URL */
	/**
	 * Replaced on every requestAgrement call and again in onCreate, so it always wraps the most
	 * recent context.
	 */
	public static Seference seference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.resourceId(this, "gs_useragrement", "layout"));
		// The page to show; requestAgrement fills this extra with FENLETIX.xieyi.
		murl = getIntent().getStringExtra("url");
		initView();
		seference = new Seference(this);
	}

	private void initView() {
		mWebview = findViewById(AppConfig.resourceId(this, "webview",
				"id"));

		mBack = findViewById(AppConfig.resourceId(this,
				"iphoneback", "id"));
		mBack.setOnClickListener(this);
		mBagclose = findViewById(AppConfig.resourceId(this,
				"agclose", "id"));
		mBagclose.setOnClickListener(this);
		// Both agree-style buttons get this activity as click listener and onClick tells them
		// apart by resource id, so keeping only the second one in the field does not affect click
		// handling.
		mBagclose = findViewById(AppConfig.resourceId(this,
				"agclose1", "id"));
		mBagclose.setOnClickListener(this);
		mClose = findViewById(AppConfig.resourceId(this,
				"ivclose", "id"));
		mClose.setOnClickListener(this);

		mWebview.setVerticalScrollBarEnabled(false);
		mWebview.getSettings().setSupportZoom(false);
		mWebview.getSettings().setSaveFormData(false);
		mWebview.getSettings().setSavePassword(false);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setBuiltInZoomControls(false);
		mWebview.getSettings().setJavaScriptEnabled(true);// 支持js
		mWebview.getSettings().setSupportZoom(false);// 不支持缩放
		// Exposes a JsInterface object to page scripts under the name AndroidWebView; this only
		// works because JavaScript is enabled above.
		mWebview.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebview.requestFocus(View.FOCUS_DOWN);
		// Taking focus on touch lets inputs inside the page receive the keyboard; returning false
		// leaves the event to the WebView's own handling.
		mWebview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any navigation within the page reveals the close icon; stepping back in onClick
				// hides it again.
				mClose.setVisibility(View.VISIBLE);
				return super.shouldOverrideUrlLoading(view, url);
			}

			// 处理https请求
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// Delegating to the default WebViewClient keeps its standard behaviour, which
				// cancels the load on an SSL error.
				super.onReceivedSslError(view, handler, error);
			}
		});

		mWebview.setWebChromeClient(new WebChromeClient());
		// 加载需要显示的网页
		mWebview.loadUrl(murl);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click because resources are looked up at runtime
		// through AppConfig.resourceId rather than compiled R constants.
		if (v.getId() == AppConfig.resourceId(this, "iphoneback",
				"id")) {
			if (mWebview.canGoBack()) {
				mWebview.goBack();
				mClose.setVisibility(View.GONE);
			} else {// 返回上一页面
				finish();
			}
		} else if(v.getId() == AppConfig.resourceId(this, "ivclose",
				"id")){
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "agclose",
				"id")) {
			// Persisting "1" is what makes later requestAgrement calls skip this page and report
			// acceptance immediately.
			seference.savePreferenceData("agrement", "agree", "1");
			listener.onAgrementResult(true);
		    finish();
		}else if (v.getId() == AppConfig.resourceId(this, "agclose1",
				"id")) {
			
			// Declining ends the whole process; the shown code never calls the listener with
			// false.
			System.exit(0);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history; when none remains, Back is consumed and does
		// nothing, so the page can only be left through its buttons. Other keys get default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
			mWebview.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return  true;
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Must be called before the activity starts, since it installs the listener the accept button
	 * uses; the listener is called synchronously when acceptance is already stored.
	 */
	public static void requestAgrement(Context mContext,GsUseragrementActivity.AgrementResultListener resultListener) {
		  listener = resultListener;
		  seference = new Seference(mContext);
		  String data = seference.getPreferenceData("agrement", "agree");
		  // Only the exact string "1" counts as accepted; any other stored value shows the page
		  // again.
		  if(data.equals("1")){
			  listener.onAgrementResult(true);
		  } else {
			 Intent intent = new Intent(mContext,GsUseragrementActivity.class);
			 // Needed because mContext may be a non-Activity context, which cannot start an
			 // activity without a new task.
			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 intent.putExtra("url", FENLETIX.xieyi);
			 mContext.startActivity(intent);
		  }

	}
}
