package com.ew.qaa.util;

/**
 * 文件名与显示名互转：显示的时间（如 "2016-01-09 17:22:47"）里的 ":" 不能用在文件名中，
 * 存成 "_"；replace 与 replaceReverse 互为逆操作。
 */
public class FileNameUtil {

    /** 文件名 -> 显示名 */
    public static String replace(String fileName) {
        return fileName.replace('_', ':');
    }

    /** 显示名 -> 文件名 */
    public static String replaceReverse(String viewName) {
        return viewName.replace(':', '_');
    }
}
