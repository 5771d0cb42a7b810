/*
 * Shows one web page in a WebView with JavaScript on, and exposes HostApp's public static methods
 * to the page as window.HostApp through CustomChromeClient. The title bar starts with the passed
 * title, or the loading text when none is given. The page's own title replaces it only when no
 * real title was passed. A load error swaps in a bundled error page, and the WebView is destroyed
 * with the activity.
 */
package com.ew.qaa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ew.qaa.R;
import com.ew.qaa.js.CustomChromeClient;
import com.ew.qaa.js.HostApp;
import com.ew.qaa.ui.TitleView;
import com.ew.qaa.util.ServerLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 网页界面：打开 PARAM_URL，标题为 PARAM_TITLE；没有给标题或标题是"加载中..."时显示网页自己的标题
 */
public class WebActivity extends Activity {
    public static final String PARAM_URL = "PARAM_URL";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String LOADING_TITLE = "加载中...";

    private TitleView mViewTitle;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        String url = getIntent().getStringExtra(PARAM_URL);
        // It is final so the chrome client can read it; the later check compares against this
        // passed value, not the text currently on the bar.
        final String title = getIntent().getStringExtra(PARAM_TITLE);
        ServerLog.offlineQueueOffer("网页" + url);

        mViewTitle = (TitleView) findViewById(R.id.view_title);
        mViewTitle.getTitleHasBackBtn(TextUtils.isEmpty(title) ? LOADING_TITLE : title, null);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setWebChromeClient(new CustomChromeClient("HostApp", HostApp.class) {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A real passed title always stays: with "帮助" passed, the page's own title is
                // never shown.
                if (TextUtils.isEmpty(title) || LOADING_TITLE.equals(title)) {
                    mViewTitle.setTitleName(pageTitle);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error page comes from the app's assets, so it can load without a network.
                view.loadUrl("file:///android_asset/error.html");
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity goes away, so its resources are released with
        // the activity.
        mWebView.destroy();
        super.onDestroy();
    }
}
