/*
 * A two-level ImageLoader cache: a read tries memory first, then a file in the cache directory,
 * and a disk hit is copied back into memory. A write goes to both places. The file name comes only
 * from the URL's hashCode, so the same URL maps to the same file across launches.
 */
package com.ew.qaa.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.ew.qaa.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存：内存里放一份，sd卡上再存一份，下次启动也能直接显示
 */
public class LocalImageCache implements ImageLoader.ImageCache {
    /**
     * This BitmapCache is its own, separate from the one behind RequestQueueMgr's RAM loader, and
     * it has its own memory budget.
     */
    private final BitmapCache mRamCache = new BitmapCache();

    private LocalImageCache() {
    }

    private static class SingletonHolder {
        private static final LocalImageCache smInstance = new LocalImageCache();
    }

    public static LocalImageCache getInstance() {
        return SingletonHolder.smInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = mRamCache.getBitmap(url);
        if (bitmap == null) {
            bitmap = getBitmapData(url);
            if (bitmap != null) {
                mRamCache.putBitmap(url, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mRamCache.putBitmap(url, bitmap);
        putBitmapData(url, bitmap);
    }

    /**
     * 从sd卡读取缓存的图片
     */
    public Bitmap getBitmapData(String url) {
        File file = getCacheFile(url);
        // A missing file gives null, and so does a file BitmapFactory cannot decode; in both cases
        // the loader then fetches the image again.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * 把图片保存到sd卡
     */
    public void putBitmapData(String url, Bitmap bitmap) {
        File file = getCacheFile(url);
        // Creates the img directory on the first write.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value of 100, so the stored copy matches the
            // bitmap exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Deletes a partly written file so a later read does not decode truncated data.
            file.delete();
        }
    }

    /**
     * A hashCode of 255 gives the file "<cache>/img/ff", and a negative hash gives eight hex
     * digits.
     */
    private File getCacheFile(String url) {
        File dir = BaseApplication.getAppContext().getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache directory is used instead. Files written to one directory are not found after a
        // switch to the other.
        if (dir == null) {
            dir = BaseApplication.getAppContext().getCacheDir();
        }
        // 以url的哈希值作为文件名
        return new File(new File(dir, "img"), Integer.toHexString(url.hashCode()));
    }
}
