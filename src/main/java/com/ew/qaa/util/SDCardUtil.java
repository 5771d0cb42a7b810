package com.ew.qaa.util;

import android.os.Environment;

import com.ew.qaa.config.DirConfig;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 外部存储上的软件目录 cheyatu（DirConfig.projectRoot）：建目录、由下载地址得到本地保存路径、列出和清空目录中的文件。
 */
public class SDCardUtil {

    private static File getRoot() {
        return new File(Environment.getExternalStorageDirectory(), DirConfig.projectRoot);
    }

    /** 建立软件目录下的子目录（如 "/gps"），返回其绝对路径 */
    public static String mkdirs(String dir) {
        File f = new File(getRoot(), dir);
        f.mkdirs();
        return f.getAbsolutePath();
    }

    /** 记录仪的行驶日志：存到 GPS 目录，由 TimeAndNetChangeReceiver 上传 */
    public static String mkdirsAndGetAbsPathByUrl(String url) {
        return mkdirsAndGetAbsPathByUrl(url, DirConfig.gps);
    }

    /** 建目录 dir，返回 dir 下以地址最后一段为文件名的路径 */
    public static String mkdirsAndGetAbsPathByUrl(String url, String dir) {
        return mkdirs(dir) + File.separator + url.substring(url.lastIndexOf('/') + 1);
    }

    /** 视频下载中的路径：文件名去掉扩展名加 ".downloading"，下载完改成 ".MP4" */
    public static String mkdirsAndGetAbsPathByUrlVideo(String url, String dir) {
        String path = mkdirsAndGetAbsPathByUrl(url, dir);
        int dot = path.lastIndexOf('.');
        return (dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + ".downloading";
    }

    /** 目录中的文件，最新的在前 */
    public static LinkedList<File> getFilesList(String dir) {
        LinkedList<File> list = new LinkedList<File>();
        File[] files = new File(getRoot(), dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    list.add(f);
                }
            }
        }
        Collections.sort(list, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return list;
    }

    /** 删除目录中的文件 */
    public static void clearFilesList(String dir) {
        for (File f : getFilesList(dir)) {
            f.delete();
        }
    }
}
