/*
 * Hosts a WebView tab that loads a token-bearing home page on every resume. It chooses the cache
 * mode from the network state and shows a loading dialog only after a delay. onCreateView
 * configures the WebView and its clients once, and onResume builds the URL from the stored token
 * plus base parameters and loads it. The WebViewClient callbacks and onDestroy share mShowLoading
 * and progressBar. A page start schedules the dialog after two seconds, while a finish, an error
 * or destruction cancels it and dismisses any dialog already shown. Downloads are handed to
 * another app through an ACTION_VIEW intent.
 */
package com.ew.qaa.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ew.qaa.R;
import com.ew.qaa.application.BaseApplication;
import com.ew.qaa.http.HttpBaseParam;
import com.ew.qaa.http.Url;
import com.ew.qaa.js.CustomChromeClient;
import com.ew.qaa.js.HostApp;
import com.ew.qaa.mgr.AppUpdateMgr;
import com.ew.qaa.mgr.NetMgr;
import com.ew.qaa.mgr.ToastMgr;
import com.ew.qaa.pref.UserPref;
import com.ew.qaa.util.ServerLog;
import com.ew.qaa.util.UiThreadHandler;
import com.umeng.analytics.MobclickAgent;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Tab3BodyFragment extends Fragment {

	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ServerLog.offlineQueueOffer("车务页面");
		View v = inflater.inflate(R.layout.fragment_tab_3_body, container,
				false);
		mWebView = (WebView) v.findViewById(R.id.webView);
		// 设置缓存
		if (NetMgr.isNetworkAvailable()) {
			// With a network every load bypasses the cache; without one only cached pages are
			// served, so a page never cached before cannot load offline.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			mWebView.getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ONLY);
		}

		// Runs after the check above, so when isMySSID() is true the cache-only mode wins even if
		// a network is reported available.
		if (NetMgr.getInstance().isMySSID()) {
			mWebView.getSettings()
					.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

		WebSettings webSettings = mWebView.getSettings();

		webSettings.setDatabaseEnabled(true);
		// The app-private directory named database is reused as the geolocation database path;
		// getDir creates it if it does not exist.
		String databaseDirectory = BaseApplication.getAppContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		// 启用地理定位
		webSettings.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		webSettings.setGeolocationDatabasePath(databaseDirectory);
		webSettings.setDomStorageEnabled(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// 设置渲染优先级
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setWebChromeClient(new CustomChromeClient("HostApp", HostApp.class));

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link inside this same WebView and returns true so the system does
				// not hand the URL to an external browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Clears a dialog left over from a previous load before a new delayed post is
				// scheduled.
				if (progressBar != null && progressBar.isShowing()) {
					progressBar.dismiss();
				}
				if (NetMgr.isNetworkAvailable()
						&& !NetMgr.getInstance().isMySSID()) {
					// The dialog appears only if the page takes longer than two seconds, because
					// onPageFinished and onReceivedError remove the pending post. Nothing is
					// scheduled offline or when isMySSID() is true, matching the cache-only cases
					// set up in onCreateView.
					UiThreadHandler.postDelayed(mShowLoading, 2000L);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mWebView.setVisibility(View.VISIBLE);
				UiThreadHandler.removeCallbacks(mShowLoading);
				if (progressBar != null && progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				UiThreadHandler.removeCallbacks(mShowLoading);
				if (progressBar != null && progressBar.isShowing()) {
					progressBar.dismiss();
				}
				// Replaces the failed page with a bundled asset; that load passes through
				// onPageStarted again and may schedule the dialog once more.
				mWebView.loadUrl("file:///android_asset/error.html");
			}
		});

		mWebView.setDownloadListener(new MyWebViewDownLoadListener());

		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				// Consuming the long press stops the WebView's default long-press handling from
				// running.
				return true; // 直接消费事件
			}
		});

		AppUpdateMgr.getInstance().checkUpdate(getActivity(), false);
		return v;
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Any download link goes to whichever app handles ACTION_VIEW for that URL;
			// startActivity throws ActivityNotFoundException if none does.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private ProgressDialog progressBar;
	/**
	 * Runs on the UI thread after the delay; getActivity() is checked because the post can fire
	 * after the fragment has been detached.
	 */
	private Runnable mShowLoading = new Runnable() {
		@Override
		public void run() {
			Activity activity = getActivity();
			if (activity != null) {
				progressBar = ProgressDialog.show(activity, null, "加载中...");
				// Any key press dismisses the dialog, and Back also stops the page load; returning
				// false lets the key continue to its normal handling.
				progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (progressBar != null && progressBar.isShowing()) {
							progressBar.dismiss();
						}
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							ToastMgr.getInstance().showShort("取消网页加载");
							mWebView.stopLoading();
						}
						return false;
					}
				});
			}
		}
	};

	@Override
	public void onDestroy() {
		// Removing the pending post first prevents the runnable from creating a dialog after the
		// fragment is destroyed.
		UiThreadHandler.removeCallbacks(mShowLoading);
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		mWebView.stopLoading();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume, so the current token is always used and the page reloads each
		// time the tab returns.
		String myHomePage = Url.carHome + "?token="
				+ UserPref.getInstance().getToken()
				+ HttpBaseParam.appendBaseParam();
		mWebView.loadUrl(myHomePage);
		mWebView.requestFocus(); // 获取焦点
		ServerLog.offlineQueueOffer("车务页面");
		// Analytics page tracking; it is paired with onPageEnd in onPause under the same name.
		MobclickAgent.onPageStart("MainScreen_3");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen_3");
	}
}
