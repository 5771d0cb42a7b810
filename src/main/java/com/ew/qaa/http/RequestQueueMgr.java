/*
 * A lazily built singleton that owns one Volley RequestQueue and two ImageLoaders over it. One
 * loader is backed by the LocalImageCache singleton, which keeps images in memory and on disk; the
 * other by its own BitmapCache, in memory only. The instance is created on the first getInstance
 * and reads BaseApplication's context, so it must not be called before the application's onCreate.
 * Volley.newRequestQueue already starts the queue, so start and stop only resume or pause it.
 */
package com.ew.qaa.http;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ew.qaa.application.BaseApplication;
import com.ew.qaa.img.BitmapCache;
import com.ew.qaa.img.LocalImageCache;

/**
 * 请求队列管理器
 */
public class RequestQueueMgr {
    private RequestQueue mRequestQueue;
    private ImageLoader mLocalImageLoader;
    private ImageLoader mBitmapImageLoader;


    //单例
    private RequestQueueMgr(){
        mRequestQueue = Volley.newRequestQueue(BaseApplication.getAppContext().getApplicationContext());
        mLocalImageLoader = new ImageLoader(mRequestQueue, LocalImageCache.getInstance());
        mBitmapImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
    }
    private static class SingletonHolder {
        /**
         * The holder class is initialized once, on first access, and the JVM makes that
         * initialization thread-safe.
         */
        private static final RequestQueueMgr smInstance = new RequestQueueMgr();
    }
    public static RequestQueueMgr getInstance() {
        return SingletonHolder.smInstance;
    }

    //将图片存放到sd卡的imageloader
    public ImageLoader getWithSdcardImageLoader(){
        return mLocalImageLoader;
    }

    //将图片存放到内存中时候的loader
    public ImageLoader getWithRAMImageLoader(){
        return mBitmapImageLoader;
    }

    //将请求放入请求队列
    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    //获取volley使用的缓存对象
    public Cache getVolleyCache(){
        return mRequestQueue.getCache();
    }

    //取消所有请求
    public void cancelAll(RequestQueue.RequestFilter filter){
        mRequestQueue.cancelAll(filter);
    }

    //启动队列
    public void start(){
        mRequestQueue.start();
    }

    //停止队列
    public void stop(){
        mRequestQueue.stop();
    }


}
