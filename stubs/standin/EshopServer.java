// Stand-in for the app's web server (which can't be had here); the class comment says what it does.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's web server (http/Url.java): the 8080 service under /eshop/... and the same
 * host's port-80 pages, both on one loopback port. Point the app at it with
 * -Dqaa.eshop=http://127.0.0.1:PORT -Dqaa.eshop.web=http://127.0.0.1:PORT.
 * Accounts, SMS codes, tokens and earnings live in memory; the data folder holds
 *   web/            files served at the port-80 paths: head.jpg, CarTooRelease.apk (+ CarTooRelease.version,
 *                   its versionName), firmware/update_NNNN.tar, banner/*, head/MOBILE.jpg (uploaded avatars),
 *                   find/MOBILE-NAME (pictures published to the discover page, shown on /h5/find)
 *   gps/MOBILE/     the files /gps/upload got
 *   log/insert.log  one JSON line per /log/insert call
 * Replies are model/BaseResponse JSON: code 0 ok, 218 token wrong or missing. Parameters come from the
 * query string, a form body or a multipart body. Run alone: java stubs/standin/EshopServer.java [port] [folder]
 */
public class EshopServer {

    /** A stored user; money in fen. */
    public static class Account {
        public String mobile, pwd, token, nick, sign, headUrl, headBigUrl;
        public int sex;                          // 0 男, 1 女
        public long total, surplus, today;       // 累计收益, 可用收益, 今日收益
        public LocalDate todayDate = LocalDate.now(), lastSign, created = LocalDate.now();
        public boolean again;                    // 抽中"再来一次": one more free draw
    }

    // LuckyPanView's slices, and what each pays
    static final String[] PRIZES = {"2元", "20元", "再来一次", "1元", "5元", "1角", "50元", "谢谢参与", "10元", "5角"};
    static final long[] FEN = {200, 2000, 0, 100, 500, 10, 5000, 0, 1000, 50};
    static final long DRAW_COST = 200;
    static final String[] LEVELS = {"初出牛犊", "小有名气", "驾驶达人"};

    public final File dir, web;
    public Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private HttpServer server;

    public EshopServer(File dir) {
        this.dir = dir;
        this.web = new File(dir, "web");
    }

    /** Starts on 127.0.0.1:port (0 = any free port); returns the bound port. */
    public int start(int port) throws IOException {
        web.mkdirs();
        File head = new File(web, "head.jpg");
        if (!head.exists()) ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", head);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last issued to this mobile and not yet used. */
    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** The stored user of this mobile, made if new. */
    public synchronized Account account(String mobile) {
        return accounts.computeIfAbsent(mobile, m -> {
            Account a = new Account();
            a.mobile = m;
            return a;
        });
    }

    /** Signs this mobile in as /login/phone does once its code is checked: a fresh token, the old one dropped. */
    public synchronized String login(String mobile) {
        Account u = account(mobile);
        byToken.remove(u.token);
        u.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(u.token, u);
        return u.token;
    }

    public synchronized void publishApk(String versionName, byte[] apk) throws IOException {
        Files.write(new File(web, "CarTooRelease.apk").toPath(), apk);
        Files.write(new File(web, "CarTooRelease.version").toPath(), versionName.getBytes(StandardCharsets.UTF_8));
    }

    /** version: digits such as "0103". */
    public synchronized void publishFirmware(String version, byte[] tar) throws IOException {
        new File(web, "firmware").mkdirs();
        Files.write(new File(web, "firmware/update_" + version + ".tar").toPath(), tar);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();     // a file part's value is its file name
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
            if (path.startsWith("/eshop/h5/")) {
                Account a = byToken.get(p.get("token"));
                StringBuilder imgs = new StringBuilder();      // the discover page shows the published pictures
                File[] kept = path.equals("/eshop/h5/find") ? new File(web, "find").listFiles() : null;
                for (int i = 0; kept != null && i < kept.length; i++) imgs.append("<img src=\"/find/" + kept[i].getName() + "\">");
                send(ex, 200, "text/html;charset=utf-8", html(path.substring(10),
                        a == null ? "未登录" : (a.nick != null ? a.nick : a.mobile)).replace("</body>", imgs + "</body>"));
            } else if (path.startsWith("/eshop/")) {
                send(ex, 200, "application/json;charset=utf-8", json(api(path.substring(6), p, files, base)));
            } else if (path.equals("/pages/chewu.html")) {
                send(ex, 200, "text/html;charset=utf-8", html("车务中心", "违章查询、年检、保险"));
            } else {
                File f = new File(web, path).getCanonicalFile();
                if (f.toPath().startsWith(web.getCanonicalFile().toPath()) && f.isFile()) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String path, Map<String, String> p, Map<String, byte[]> files, String base)
            throws Exception {
        String mobile = p.get("mobile");
        switch (path) {
            case "/captcha":
                if (mobile == null || !mobile.matches("\\d{11}")) return fail(204, "手机号码不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                // The code is only printed to standard output, so no SMS goes out; smsCode hands
                // the same code to a test.
                System.out.println("EshopServer: SMS code for " + mobile + " is " + code);
                return ok(null);
            case "/login/phone":
            case "/account/register":
            case "/account/updatePwd":
                if (mobile == null || p.get("smsCode") == null) return fail(203, "缺少参数");
                if (!codes.remove(mobile, p.get("smsCode"))) return fail(214, "验证码错误");
                if (path.endsWith("register") && accounts.containsKey(mobile) && account(mobile).pwd != null) {
                    return fail(208, "用户已经存在");
                }
                if (path.endsWith("updatePwd") && !accounts.containsKey(mobile)) return fail(205, "用户不存在");
                Account u = account(mobile);
                if (path.startsWith("/login")) {
                    login(mobile);
                } else {
                    u.pwd = p.get("pwd");
                }
                return ok(List.of(user(u)));
            case "/version/android":
                File apk = new File(web, "CarTooRelease.apk"), name = new File(web, "CarTooRelease.version");
                if (!apk.isFile() || !name.isFile()) return fail(215, "暂无新版本");
                String v = new String(Files.readAllBytes(name.toPath()), StandardCharsets.UTF_8).trim();
                return ok(version(v, "新版本" + v + "，" + apk.length() / 1024 + "KB", "android",
                        base + "/CarTooRelease.apk", apk));
            case "/version/firmware":
                File[] tars = new File(web, "firmware").listFiles((d, n) -> n.matches("update_\\d+\\.tar"));
                File tar = tars == null ? null : Arrays.stream(tars)
                        .max(Comparator.comparingInt(f -> Integer.parseInt(f.getName().replaceAll("\\D", ""))))
                        .orElse(null);
                if (tar == null) return fail(215, "暂无固件");
                byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(tar.toPath()));
                return ok(version(tar.getName().replaceAll("\\D", ""), String.format("%032x", new BigInteger(1, md5)),
                        "firmware", base + "/firmware/" + tar.getName(), tar));
            case "/v2/getUploadToken":
                return ok(List.of(map("name", UUID.randomUUID() + ".MP4", "auth", UUID.randomUUID().toString())));
            case "/log/insert":
                Account who = byToken.get(p.get("token"));
                if (p.get("token") != null && who == null) return fail(218, "token验证失败，重新登录获取");
                Map<String, Object> line = new LinkedHashMap<>(p);
                line.put("mobile", who == null ? null : who.mobile);
                new File(dir, "log").mkdirs();
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    Files.write(new File(dir, "log/" + new File(p.get(f.getKey())).getName()).toPath(), f.getValue());
                }
                Files.write(new File(dir, "log/insert.log").toPath(), (json(line) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return ok(null);
        }
        Account a = byToken.get(p.get("token"));
        if (a == null) return fail(218, "token验证失败，重新登录获取");
        roll(a);
        switch (path) {
            case "/account/update":
                String sex = p.get("sex");
                if (sex != null && !sex.matches("[01]")) return fail(204, "参数不符合规范");
                if (sex != null) a.sex = Integer.parseInt(sex);
                if (p.containsKey("nick")) a.nick = p.get("nick");
                if (p.containsKey("sign")) a.sign = p.get("sign");
                return ok(List.of(user(a)));
            case "/account/uploadHeadIcon":
                if (files.get("iconFile") == null) return fail(203, "缺少参数");
                new File(web, "head").mkdirs();
                Files.write(new File(web, "head/" + a.mobile + ".jpg").toPath(), files.get("iconFile"));
                a.headUrl = a.headBigUrl = base + "/head/" + a.mobile + ".jpg";
                return ok(List.of(user(a)));
            case "/proceeds":
                int level = 1 + (int) (a.total / 10000);
                long below = accounts.values().stream().filter(o -> o.total <= a.total).count();
                List<Object> banners = new ArrayList<>();
                File[] imgs = new File(web, "banner").listFiles();
                if (imgs != null) {
                    Arrays.sort(imgs);
                    for (File f : imgs) {
                        banners.add(map("imgUrl", base + "/banner/" + f.getName(),
                                "url", base + "/eshop/h5/banner?img=" + f.getName()));
                    }
                }
                return ok(map("limitProceeds", "1500.00", "newProceeds", yuan(a.today),
                        "rank", String.format("%02d%%", below * 100 / accounts.size()),
                        "signIn", ChronoUnit.DAYS.between(a.lastSign != null ? a.lastSign : a.created.minusDays(1), LocalDate.now()),
                        "surplusProceeds", yuan(a.surplus), "level", level,
                        "levelName", LEVELS[Math.min(level, LEVELS.length) - 1], "banner", banners,
                        "totalProceeds", yuan(a.total)));
            case "/dailyDraw/check":
                return ok(map("status", free(a) ? 1 : 0));
            case "/dailyDraw":
                boolean free = free(a);
                if (!free && a.surplus < DRAW_COST) return fail(220, "收益不足两元，无法抽奖");
                if (!free) a.surplus -= DRAW_COST;
                else if (a.again) a.again = false;
                else a.lastSign = LocalDate.now();
                int slot = random.nextInt(PRIZES.length);
                a.again |= slot == 2;
                a.total += FEN[slot];
                a.surplus += FEN[slot];
                a.today += FEN[slot];
                return ok(map("status", free(a) ? 1 : 0, "level", slot,
                        "message", FEN[slot] > 0 ? "恭喜你抽中" + PRIZES[slot] : PRIZES[slot]));
            case "/find/img/insert":
                if (files.get("imgFile") == null) return fail(203, "缺少参数");
                File find = new File(web, "find");
                find.mkdirs();
                String kept = a.mobile + "-" + new File(p.get("imgFile")).getName().replaceAll("[^\\w.-]", "_");
                Files.write(new File(find, kept).toPath(), files.get("imgFile"));
                return ok(null);
            case "/gps/upload":
                if (files.get("gpsFile") == null) return fail(203, "缺少参数");
                File to = new File(dir, "gps/" + a.mobile);
                to.mkdirs();
                Files.write(new File(to, new File(p.get("gpsFile")).getName()).toPath(), files.get("gpsFile"));
                return ok(null);
        }
        return fail(202, "没有这个接口");
    }

    private static boolean free(Account a) {
        return a.again || !LocalDate.now().equals(a.lastSign);
    }

    private static void roll(Account a) {
        if (!LocalDate.now().equals(a.todayDate)) {
            a.todayDate = LocalDate.now();
            a.today = 0;
        }
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static Map<String, Object> user(Account a) {
        return map("mobile", a.mobile, "token", a.token, "headUrl", a.headUrl, "headBigUrl", a.headBigUrl,
                "sign", a.sign, "nick", a.nick, "sex", a.sex);
    }

    private static Map<String, Object> version(String v, String desc, String type, String url, File f) {
        return map("id", v, "version", v, "desc", desc, "type", type, "fileUrl0", url,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified())));
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 0, "msg", "成功", "data", data);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        if (o instanceof Map) {
            return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (o instanceof List) return ((List<?>) o).stream().map(EshopServer::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static String html(String title, String text) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;"), x = text.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + x + "</p></body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        for (int i = indexOf(b, sep, 0), next; i >= 0; i = next) {
            int start = i + sep.length + 2;
            next = indexOf(b, sep, start);
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || head < 0 || head > next) break;
            String h = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
            Matcher n = name.matcher(h), f = file.matcher(h);
            if (!n.find()) continue;
            if (f.find()) {
                files.put(n.group(1), data);
                p.put(n.group(1), f.group(1));
            } else {
                p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 1 ? args[1] : "eshop-data");
        int port = new EshopServer(dir).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("EshopServer: http://127.0.0.1:" + port + "/eshop/ and port-80 pages, data in " + dir.getAbsolutePath());
    }
}
