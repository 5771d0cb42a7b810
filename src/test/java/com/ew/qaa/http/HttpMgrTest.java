package com.ew.qaa.http;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ew.qaa.AppTestCase;
import com.ew.qaa.R;
import com.ew.qaa.config.DirConfig;
import com.ew.qaa.config.HttpCode;
import com.ew.qaa.rec.AlarmImageList;
import com.ew.qaa.rec.api.DeviceFileUtil;
import com.ew.qaa.rec.api.HttpCallBack;
import com.ew.qaa.rec.api.HttpRec;
import com.ew.qaa.util.JsonUtil;
import com.ew.qaa.util.SDCardUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xutils.http.RequestParams;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** HttpMgr through its callers, against a small HTTP server on 127.0.0.1. */
public class HttpMgrTest extends AppTestCase {

    private static final String LIST = "{\"type\":\"alarmimage\",\"jpgfolder\":\"alarmimg\","
            + "\"jpgdata\":[{\"time\":\"20160109-172247\",\"filename\":\"A20160109-172247.jpg\"}]}";
    private static final byte[] PIC = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    private HttpServer server;
    private String base;
    private volatile String method, query, tokenid, contentType, body;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            tokenid = ex.getRequestHeaders().getFirst("tokenid");
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            byte[] out = path.equals("/ini.htm") ? LIST.getBytes(StandardCharsets.UTF_8)
                    : path.startsWith("/alarmimg/") ? PIC : path.equals("/gps/upload") ? "{\"code\":0}".getBytes() : null;
            ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
            if (out != null) {
                ex.getResponseBody().write(out);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A callback that keeps what it was given and whether it ran on the main thread. */
    private static class Rec implements HttpCallBack {
        volatile String result, error;
        volatile boolean onMain;

        public void onSuccess(String response) {
            onMain = Looper.myLooper() == getMainLooper();
            result = response;
        }

        public void onFailure(String err) {
            error = err;
        }
    }

    @Test
    public void httpRecFetchesTheDeviceListOnTheMainThread() throws Exception {
        Rec rec = new Rec();
        HttpRec.get(base + "/ini.htm?cmd=alarmimagelist", rec);
        waitUntil(() -> rec.result != null);

        assertTrue(rec.onMain);
        assertEquals("cmd=alarmimagelist", query);
        AlarmImageList list = JsonUtil.StringToObject(rec.result, AlarmImageList.class);
        assertEquals("A20160109-172247.jpg", list.jpgdata.get(0).filename);
    }

    @Test
    public void deviceFileUtilSavesThePictureUnderAlarmImageDir() throws Exception {
        DeviceFileUtil.httpDownloadPic(base + "/alarmimg/A20160109-172247.jpg");
        String ok = getText(R.string.download_ok);
        waitUntil(() -> ok.equals(toast()));

        File saved = new File(SDCardUtil.mkdirs(DirConfig.alarmImageDir), "A20160109-172247.jpg");
        assertArrayEquals(PIC, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void uploadSendsTheGpsFileAsMultipartPost() throws Exception {
        File gps = new File(SDCardUtil.mkdirs(DirConfig.gps), "20160109.dat");
        Files.write(gps.toPath(), "#\n20160109172247,39.98,N,116.30,E,42.0\n".getBytes());
        // as TimeAndNetChangeReceiver builds it
        RequestParams params = new RequestParams(base + "/gps/upload");
        params.addBodyParameter("token", "t-1");
        params.addBodyParameter("gpsFile", gps);
        String[] result = new String[1];
        HttpMgr.upload(params, new HttpCallback<String>() {
            public void onSuccess(String s) {
                result[0] = s;
            }

            public void onFail(int errorNo, String msg) {
                result[0] = "fail " + errorNo;
            }
        });
        waitUntil(() -> result[0] != null);

        assertEquals("{\"code\":0}", result[0]);
        assertEquals("POST", method);
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"token\"\r\n\r\nt-1\r\n"));
        assertTrue(body.contains("name=\"gpsFile\"; filename=\"20160109.dat\""));
        assertTrue(body.contains("\r\n\r\n#\n20160109172247,39.98,N,116.30,E,42.0\n\r\n"));
    }

    @Test
    public void getSendsBodyParamsInTheQueryKeepsHeadersAndReportsErrors() throws Exception {
        // as KzHttpRec.videoDel builds it
        RequestParams rp = new RequestParams(base + "/term?act=del_video");
        rp.addHeader("tokenid", "tk-9");
        rp.addBodyParameter("name", "[20160109_172247.mp4]");
        String[] result = new String[1];
        HttpMgr.get(rp, new HttpCallback<String>() {
            public void onSuccess(String s) {
                result[0] = s;
            }

            public void onFail(int errorNo, String msg) {
                result[0] = errorNo + " " + msg;
            }
        });
        waitUntil(() -> result[0] != null);
        assertEquals("404 Not Found", result[0]);
        assertEquals("GET", method);
        assertEquals("act=del_video&name=[20160109_172247.mp4]", URLDecoder.decode(query, "UTF-8"));
        assertEquals("tk-9", tokenid);

        server.stop(0);
        Rec rec = new Rec();
        HttpRec.get(base + "/ini.htm?cmd=getiniconfig", rec);
        waitUntil(() -> rec.error != null);
        assertTrue(rec.error, rec.error.startsWith(HttpCode.ResponseNetworkError + " "));
    }

    private static String getText(int resId) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(resId);
    }
}
