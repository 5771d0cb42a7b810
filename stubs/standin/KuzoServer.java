// Stand-in for the Kuzo car recorder (a device this machine lacks); the class comment says what it does.
package standin;

import com.ew.qaa.kuzo.bean.KzBaseResponse;
import com.ew.qaa.kuzo.bean.KzGpsResponse;
import com.ew.qaa.kuzo.bean.KzTrackPoint;
import com.ew.qaa.kuzo.bean.KzVideoFile;
import com.ew.qaa.kuzo.bean.KzVideoResponse;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the Kuzo car recorder (Wi-Fi KZ_…, HTTP /term?act=… on 192.168.43.1:8080), which
 * this machine lacks. Serves on 127.0.0.1, with the app's kuzo/bean JSON (responseCode 100 = ok):
 * user_login (issues a fresh token), list_video_db (the .mp4/.mov files of the media folder),
 * snapshot (the .jpg beside a video, else the folder's snapshot.jpg), get_video, del_video (needs
 * the token in the tokenid header, else 400) and query_history_track (points of the track file,
 * lines "sysTime,gpsTime,lat,lon,speed", start_time < sysTime <= end_time, len per page).
 * Live RTSP is not served. Point the app at it with -Dqaa.kuzo=http://127.0.0.1:PORT.
 */
public class KuzoServer {

    private final File mediaDir;
    private final File trackFile;
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService pool;
    private volatile String token;

    public KuzoServer(File mediaDir, File trackFile) {
        this.mediaDir = mediaDir;
        this.trackFile = trackFile;
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the bound port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/term", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The token the last user_login issued, or null. */
    public String token() {
        return token;
    }

    /** Names of the videos the device holds, oldest first, as list_video_db gives them. */
    public List<String> videos() {
        List<String> names = new ArrayList<>();
        for (KzVideoFile v : listVideos()) names.add(v.name);
        return names;
    }

    private void handle(HttpExchange ex) throws IOException {
        long t0 = System.currentTimeMillis();
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String act = String.valueOf(q.get("act"));
            switch (act) {
                case "user_login": json(ex, login(q, t0)); break;
                case "list_video_db": {
                    KzVideoResponse r = new KzVideoResponse();
                    r.responseCode = 100;
                    r.message = "成功";
                    r.data = listVideos();
                    r.elapsedTime = System.currentTimeMillis() - t0;
                    json(ex, r);
                    break;
                }
                case "snapshot": {
                    File video = findVideo(q.get("name"));
                    File jpg = video == null ? null : new File(mediaDir, stem(video.getName()) + ".jpg");
                    if (jpg != null && !jpg.isFile()) jpg = new File(mediaDir, "snapshot.jpg");
                    file(ex, jpg, "image/jpeg");
                    break;
                }
                case "get_video": file(ex, findVideo(q.get("name")), "video/mp4"); break;
                case "del_video": json(ex, delete(ex.getRequestHeaders().getFirst("tokenid"), q.get("name"), t0)); break;
                case "query_history_track": json(ex, track(q, t0)); break;
                default: ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // the app may drop a stream it has read enough of
        } finally {
            ex.close();
        }
    }

    private KzBaseResponse login(Map<String, String> q, long t0) {
        String user = q.get("user");
        if (user == null || !user.matches("\\{uuid:[0-9a-zA-Z-]+\\}") || q.get("termtype") == null
                || q.get("force") == null) {
            return base(201, "参数错误", null, t0);
        }
        if (!"8888".equals(q.get("password"))) {
            return base(202, "密码错误", null, t0);
        }
        if (token != null && !"true".equals(q.get("force"))) {
            return base(300, "设备已被其他终端连接", null, t0);
        }
        token = UUID.randomUUID().toString().replace("-", "");
        return base(100, "授权成功", token, t0);
    }

    private KzBaseResponse delete(String tokenid, String names, long t0) {
        if (token == null || !token.equals(tokenid)) {
            return base(400, "没有权限", null, t0);
        }
        if (names == null || !names.startsWith("[") || !names.endsWith("]")) {
            return base(201, "参数错误", null, t0);
        }
        for (String name : names.substring(1, names.length() - 1).split(",")) {
            File video = findVideo(name.trim());
            if (video == null || !video.delete()) {
                return base(300, "文件不存在", null, t0);
            }
        }
        return base(100, "删除成功", null, t0);
    }

    private KzGpsResponse track(Map<String, String> q, long t0) throws IOException {
        KzGpsResponse r = new KzGpsResponse();
        String start = q.get("start_time"), end = q.get("end_time");
        if (start == null || end == null) {
            r.responseCode = 201;
            r.message = "参数错误";
        } else {
            int len = q.get("len") == null ? Integer.MAX_VALUE : Integer.parseInt(q.get("len"));
            List<KzTrackPoint> points = new ArrayList<>();
            List<String> lines = trackFile != null && trackFile.isFile()
                    ? Files.readAllLines(trackFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
            for (int i = 0; i < lines.size(); i++) {
                String[] f = lines.get(i).trim().split(",");
                if (f.length < 5 || f[0].startsWith("#")) continue;
                String t = digits(f[0]);
                if (t.compareTo(digits(start)) <= 0 || t.compareTo(digits(end)) > 0) continue;
                KzTrackPoint p = new KzTrackPoint();
                p.id = i + 1;
                p.sysTime = f[0];
                p.gpsTime = f[1];
                p.lat = Double.parseDouble(f[2]);
                p.lon = Double.parseDouble(f[3]);
                p.speed = Float.parseFloat(f[4]);
                points.add(p);
            }
            points.sort(Comparator.comparing((KzTrackPoint p) -> digits(p.sysTime)));
            r.responseCode = 100;
            r.message = "成功";
            r.data = new ArrayList<>(points.subList(0, Math.min(len, points.size())));
        }
        r.elapsedTime = String.valueOf(System.currentTimeMillis() - t0);
        return r;
    }

    /** A time in any of the app's forms as 14 digits, for comparing. */
    private static String digits(String time) {
        StringBuilder s = new StringBuilder(time.replaceAll("[^0-9]", ""));
        while (s.length() < 14) s.append('0');
        return s.toString();
    }

    private List<KzVideoFile> listVideos() {
        List<KzVideoFile> list = new ArrayList<>();
        File[] files = mediaDir.listFiles();
        if (files == null) return list;
        for (File f : files) {
            String n = f.getName().toLowerCase();
            if (!f.isFile() || !(n.endsWith(".mp4") || n.endsWith(".mov"))) continue;
            KzVideoFile v = new KzVideoFile();
            v.name = f.getName();
            v.path = f.getAbsolutePath();
            v.uuid = UUID.nameUUIDFromBytes(v.name.getBytes(StandardCharsets.UTF_8)).toString();
            // recorded at the time its name tells (as the app reads it), else at the file's time
            String t = stem(v.name).replaceAll("[-_]", "");
            v.createTime = t.matches("\\d{14}") ? t
                    : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified()));
            v.length = durationMs(f);
            list.add(v);
        }
        list.sort(Comparator.comparing((KzVideoFile v) -> v.createTime).thenComparing(v -> v.name));
        for (int i = 0; i < list.size(); i++) list.get(i).id = i + 1;
        return list;
    }

    private File findVideo(String name) {
        for (KzVideoFile v : listVideos()) {
            if (v.name.equals(name)) return new File(v.path);
        }
        return null;
    }

    /** The duration in ms from the MP4/MOV movie header (moov/mvhd), or 0 without one. */
    private static int durationMs(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            long pos = 0, end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String type = readType(in);
                int head = 8;
                if (size == 1) { size = in.readLong(); head = 16; }
                if (size == 0) size = end - pos;
                if (size < head) return 0;
                if (type.equals("moov")) { end = pos + size; pos += head; continue; }
                if (type.equals("mvhd")) {
                    int version = in.read();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long scale = in.readInt() & 0xffffffffL;
                    long units = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? 0 : (int) (units * 1000 / scale);
                }
                pos += size;
            }
        } catch (IOException e) {
            // not a movie file
        }
        return 0;
    }

    private static String readType(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    private static String stem(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private static KzBaseResponse base(int code, String message, String data, long t0) {
        KzBaseResponse r = new KzBaseResponse();
        r.responseCode = code;
        r.message = message;
        r.data = data;
        r.elapsedTime = String.valueOf(System.currentTimeMillis() - t0);
        return r;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private void json(HttpExchange ex, Object body) throws IOException {
        byte[] b = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    private void file(HttpExchange ex, File f, String contentType) throws IOException {
        if (f == null || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    /** KuzoServer MEDIA_DIR TRACK_FILE [PORT] */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: KuzoServer MEDIA_DIR TRACK_FILE [PORT]");
            System.exit(2);
        }
        int port = new KuzoServer(new File(args[0]), new File(args[1]))
                .start(args.length > 2 ? Integer.parseInt(args[2]) : 8080);
        System.out.println("Kuzo stand-in on http://127.0.0.1:" + port + "/term?act=...  (-Dqaa.kuzo=http://127.0.0.1:" + port + ")");
    }
}
