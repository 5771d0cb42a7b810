/*
 * Every public call ends in request, which runs on TaskExecutor's network executor using
 * HttpURLConnection. GET and download put the body params into the query string, while upload
 * writes them as a multipart body. For GET and upload the response is read into a UTF-8 string;
 * for download it is streamed into savePath with progress reported per chunk. Every outcome
 * reaches the callback through UiThreadHandler.post, so callbacks always run on the main thread.
 */
package com.ew.qaa.http;

import com.ew.qaa.config.HttpCode;
import com.ew.qaa.util.TaskExecutor;
import com.ew.qaa.util.UiThreadHandler;

import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：GET、下载、上传（multipart POST）。请求在后台线程执行，结果在主线程回调；
 * HTTP 错误回调 onFail(状态码, 状态说明)，网络错误回调 onFail(HttpCode.ResponseNetworkError, 错误信息)。
 * GET 时 RequestParams 的 body 参数拼到地址的查询串里。
 */
public class HttpMgr {

    /**
     * This string separates the multipart parts, so it must not appear inside any part's content.
     */
    private static final String BOUNDARY = "----HttpMgrBoundary7MA4YWxkTrZu0gW";

    public static void get(String url, HttpCallback<String> callback) {
        get(new RequestParams(url), callback);
    }

    /**
     * A null map sends the bare URL.
     */
    public static void get(String url, Map<String, String> params, HttpCallback<String> callback) {
        RequestParams rp = new RequestParams(url);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                rp.addBodyParameter(e.getKey(), e.getValue());
            }
        }
        get(rp, callback);
    }

    public static void get(RequestParams params, HttpCallback<String> callback) {
        request(params, false, null, callback);
    }

    public static void download(RequestParams params, String savePath, HttpCallback<File> callback) {
        request(params, false, savePath, callback);
    }

    public static void upload(RequestParams params, HttpCallback<String> callback) {
        request(params, true, null, callback);
    }

    /**
     * callback is a raw type: success passes a String when savePath is null and a File otherwise.
     * Download callers therefore need HttpCallback<File>, and all other callers
     * HttpCallback<String>.
     */
    private static void request(final RequestParams params, final boolean upload, final String savePath,
                                final HttpCallback callback) {
        TaskExecutor.executeNetTask(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // An upload carries its params in the body, so its URI is used unchanged.
                    conn = (HttpURLConnection) new URL(upload ? params.getUri() : withQuery(params)).openConnection();
                    // Times are in milliseconds: 15 s to connect and 30 s for each read.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    for (Map.Entry<String, String> e : params.getHeaders().entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                    // The body has to be written before getResponseCode, which sends the request
                    // and waits for the reply.
                    if (upload) {
                        writeMultipart(conn, params);
                    }
                    int code = conn.getResponseCode();
                    // Any non-2xx status fails, for example 404 becomes onFail(404, "Not Found");
                    // 204 or 206 count as success.
                    if (code / 100 != 2) {
                        fail(callback, code, conn.getResponseMessage());
                    } else if (savePath == null) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        // Total 0 with no callback means text responses report no progress.
                        copy(conn.getInputStream(), body, 0, null);
                        success(callback, body.toString("UTF-8"));
                    } else {
                        File file = new File(savePath);
                        OutputStream out = new FileOutputStream(file);
                        try {
                            // getContentLength is -1 when the server sends no length, so
                            // onProgress can receive a total of -1.
                            copy(conn.getInputStream(), out, conn.getContentLength(), callback);
                        } catch (IOException e) {
                            // The partial file is deleted, and the exception is rethrown to the
                            // outer catch, so the caller gets ResponseNetworkError instead of a
                            // half-written file.
                            out.close();
                            file.delete();
                            throw e;
                        }
                        out.close();
                        success(callback, file);
                    }
                } catch (IOException e) {
                    // A null exception message becomes the string "null".
                    fail(callback, HttpCode.ResponseNetworkError, String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        // The connection is closed on every path, including failures.
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** GET：body 参数拼到查询串 */
    private static String withQuery(RequestParams params) throws IOException {
        StringBuilder url = new StringBuilder(params.getUri());
        char sep = url.indexOf("?") < 0 ? '?' : '&';
        for (RequestParams.Param p : params.getBodyParams()) {
            url.append(sep).append(URLEncoder.encode(p.name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(p.value), "UTF-8"));
            sep = '&';
        }
        return url.toString();
    }

    private static void writeMultipart(HttpURLConnection conn, RequestParams params) throws IOException {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        for (RequestParams.Param p : params.getBodyParams()) {
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.name + "\"")
                    .getBytes("UTF-8"));
            // A File or InputStream value becomes a file part with a filename; anything else
            // becomes a text part.
            if (p.value instanceof File || p.value instanceof InputStream) {
                String type = p.contentType != null ? p.contentType : "application/octet-stream";
                out.write(("; filename=\"" + p.fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
                InputStream in = p.value instanceof File ? new FileInputStream((File) p.value) : (InputStream) p.value;
                // copy closes the input, and that includes an InputStream passed in by the caller.
                copy(in, out, 0, null);
            } else {
                // The value is joined as text, so a null value is sent as "null".
                out.write(("\r\n\r\n" + p.value).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary has a trailing "--", which marks the end of the body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        // Closing the stream completes the body before the response is read.
        out.close();
    }

    /** 复制数据流；有 callback 时在主线程报告进度 onProgress(总长, 已下载) */
    private static void copy(InputStream in, OutputStream out, final long total, final HttpCallback callback)
            throws IOException {
        try {
            byte[] buf = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                if (callback != null) {
                    // Each posted Runnable gets its own final copy of the count: a 20000-byte body
                    // reports 8192, 16384 and then 20000.
                    final long done = current;
                    UiThreadHandler.post(new Runnable() {
                        public void run() {
                            callback.onProgress(total, done);
                        }
                    });
                }
            }
        } finally {
            // Only the input is closed here; the caller owns and closes the output.
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static void success(final HttpCallback callback, final Object result) {
        UiThreadHandler.post(new Runnable() {
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void fail(final HttpCallback callback, final int code, final String msg) {
        UiThreadHandler.post(new Runnable() {
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }

}
