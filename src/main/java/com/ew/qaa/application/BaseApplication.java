/*
 * Keeps the application context in a static field when the process starts, and relaxes the
 * main-thread StrictMode policy so network calls are allowed there. The static getters work only
 * after onCreate has run. getRQMgr returns the RequestQueueMgr singleton, which itself reads
 * getAppContext when it is built.
 */
package com.ew.qaa.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;

import com.ew.qaa.http.RequestQueueMgr;

/**
 * 应用入口：保存全局上下文，供各个Pref单例和管理类使用
 */
public class BaseApplication extends Application {

    /**
     * 接口版本号，随H5页面的基础参数一起上传
     */
    public static final String API_CODE = "1";

    /**
     * Set once in onCreate and null before that.
     */
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // 各界面在主线程上经TCP连接给记录仪发命令，允许主线程联网，否则会抛NetworkOnMainThreadException
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitNetwork().build());
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Resources getAppResources() {
        return sContext.getResources();
    }

    public static RequestQueueMgr getRQMgr() {
        return RequestQueueMgr.getInstance();
    }
}
