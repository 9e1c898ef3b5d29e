// Stand-in server for the app's servers: an HTTP proxy-style server routing by Host (api-cn.example, mob-cn.example, update.example, admin.standin) plus the push socket.
package com.prirator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start: {@code java -cp <test classpath> com.prirator.standin.StandInServer [httpPort=8089] [pushPort=5222]}; the app
 * runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<httpPort>. Seed data from -Dstandin.data (default stubs/data).
 */
public final class StandInServer {
    public static final String APP_KEY = "YOUR_APP_KEY_CN";
    static final String APK_URL = "http://update.example/files/";

    final Store store;
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Push push;
    final List<JSONObject> registrations = new ArrayList<>();
    final Map<String, String> bindings = new LinkedHashMap<>();

    private StandInServer(int port, int pushPort) throws IOException {
        store = new Store(new File(System.getProperty("standin.data", "stubs/data")));
        Push p = null;
        try {
            p = new Push(pushPort);
        } catch (IOException e) {
            System.out.println("[standin] push port " + pushPort + " not available (" + e.getMessage() + "); push disabled");
        }
        push = p;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on port (0 = any free one) with the push socket on -Dstandin.pushPort (default 5222). */
    public static StandInServer start(int port) throws IOException {
        return start(port, Integer.getInteger("standin.pushPort", 5222));
    }

    public static StandInServer start(int port, int pushPort) throws IOException {
        return new StandInServer(port, pushPort);
    }

    public int port() { return http.getAddress().getPort(); }

    /** The push socket's port, or -1 when it could not be opened. */
    public int pushPort() { return push == null ? -1 : push.port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (push != null) push.close();
    }

    public Store store() { return store; }

    /** Pushes a notification with the app's key to every connected client; returns how many got it. */
    public int push(String title, String message) { return push(APP_KEY, title, message, ""); }

    public int push(String apiKey, String title, String message, String uri) {
        return push == null ? 0 : push.send(apiKey, title, message, uri);
    }

    /** The last SMS code sent to this phone number, or null. */
    public String smsCode(String phone) { return store.smsCode(phone); }

    public synchronized List<JSONObject> registrations() { return new ArrayList<>(registrations); }

    /** Device id → bound account ("" = unbound). */
    public synchronized Map<String, String> bindings() { return new LinkedHashMap<>(bindings); }

    // ---- HTTP ----

    static final class Req {
        final String method, host, path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = ex.getRequestURI();
            String h = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            String p = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : decode(uri.getRawPath());
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            parse(uri.getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded")))
                parse(new String(body, StandardCharsets.UTF_8));
        }

        void parse(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                String k = decode(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : decode(kv.substring(i + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String get(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        /** Every value of the calendar's dates[] (also accepted as dates or dates%5B%5D). */
        List<String> dates() {
            List<String> all = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) if (e.getKey().startsWith("dates")) all.addAll(e.getValue());
            return all;
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (IllegalArgumentException | UnsupportedEncodingException e) { return s; }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    void handle(HttpExchange ex) {
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req r = new Req(ex);
            if (r.host.startsWith("admin") || r.path.startsWith("/admin/")) admin(r, r.path.replaceFirst("^/admin", ""));
            else if (r.host.startsWith("mob") || r.path.startsWith("/base/") && !r.host.startsWith("update"))
                mobile(r, r.path.replaceFirst("^/base", ""));
            else if (r.host.startsWith("update")) updateHost(r);
            else api(r);
        } catch (Exception e) {
            System.out.println("[standin] " + what + " failed: " + e);
            try { send(ex, 500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json;charset=UTF-8",
                JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    static void notFound(Req r) throws IOException {
        System.out.println("[standin] " + r.method + " " + r.host + r.path + " -> 404");
        send(r.ex, 404, "text/plain", ("no such resource: " + r.host + r.path).getBytes(StandardCharsets.UTF_8));
    }

    /** api-cn.example: /services/... in the {"code","value"} envelope, images, and /download. */
    void api(Req r) throws IOException {
        if (r.path.startsWith("/services/files/")) {
            File f = store.files.get(r.path.substring("/services/files/".length()));
            if (!store.validToken(r.get("token"))) send(r.ex, 403, "text/plain", "token required".getBytes(StandardCharsets.UTF_8));
            else if (f == null) notFound(r);
            else send(r.ex, 200, "image/png", Files.readAllBytes(f.toPath()));
            return;
        }
        if (r.path.equals("/download") || r.get("fileid") != null && r.path.equals("/")) {
            download(r);
            return;
        }
        JSONObject env = new JSONObject(true);
        try {
            Object v = store.api(r.method, r.path, r::get, r.dates());
            if (v == Store.NOT_FOUND) { notFound(r); return; }
            env.put("code", 0);
            env.put("value", v);
        } catch (Store.Fail f) {
            env.put("code", f.code);
            env.put("message", f.getMessage());
        }
        System.out.println("[standin] " + r.method + " " + r.host + r.path + " -> " + env.get("code")
                + (env.containsKey("message") ? " " + env.get("message") : ""));
        json(r.ex, 200, env);
    }

    static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** The DownloadService file: Content-Length always, Range → 206 (end clipped to the last byte). */
    void download(Req r) throws IOException {
        byte[] data = store.downloads.get(r.get("fileid"));
        if (data == null) { notFound(r); return; }
        String range = r.ex.getRequestHeaders().getFirst("Range");
        long from = 0, to = data.length - 1;
        int status = 200;
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.lookingAt() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) from = Math.max(0, data.length - Long.parseLong(m.group(2)));
                else {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) to = Math.min(Long.parseLong(m.group(2)), data.length - 1);
                }
                if (from >= data.length || from > to) {
                    r.ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    send(r.ex, 416, "text/plain", new byte[0]);
                    return;
                }
                status = 206;
                r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
        }
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        System.out.println("[standin] download " + r.get("fileid") + " bytes " + from + "-" + to + " -> " + status);
        send(r.ex, status, "application/octet-stream", Arrays.copyOfRange(data, (int) from, (int) to + 1));
    }

    /** mob-cn.example/base: checkVersion, registerUserPost, boundAccountOrNot.do (plain JSON). */
    void mobile(Req r, String path) throws IOException {
        switch (path) {
            case "/product/checkVersion": json(r.ex, 200, checkVersion(r)); return;
            case "/broadcast/registerUserPost": {
                JSONObject reg = new JSONObject(true);
                for (String k : new String[]{"userPkId", "productName", "platformName", "productVersion", "devicePosition", "productChannel"})
                    reg.put(k, r.get(k));
                reg.put("time", new Date().toString());
                synchronized (this) { registrations.add(reg); }
                System.out.println("[standin] device registered: " + reg.toJSONString());
                json(r.ex, 200, Store.obj("registerUserRst", r.get("userPkId") != null));
                return;
            }
            case "/fbc/boundAccountOrNot.do": {
                String device = String.valueOf(r.get("userPkId")), account = r.get("appAccount") == null ? "" : r.get("appAccount");
                synchronized (this) { bindings.put(device, account); }
                System.out.println("[standin] device " + device + (account.isEmpty() ? " unbound" : " bound to account " + account)
                        + " (isReceive " + r.get("isReceive") + ")");
                json(r.ex, 200, Store.obj("boundRst", true, "appAccount", account));
                return;
            }
            default: notFound(r);
        }
    }

    /** update.example: /base/product/checkVersion and the APK at the advertised upgradeUrl. */
    void updateHost(Req r) throws IOException {
        if (r.path.equals("/base/product/checkVersion")) json(r.ex, 200, checkVersion(r));
        else if (r.path.equals("/files/" + store.update.getString("apk"))) {
            System.out.println("[standin] APK download, " + store.apk.length + " bytes");
            send(r.ex, 200, "application/vnd.android.package-archive", store.apk);
        } else notFound(r);
    }

    /**
     * One-element array for both readers: fastjson's CheckUpdateResult (boolean and int accept the strings) and
     * UpdateManager.analysisResult ("true".equals(updateOrNot), contentLength via getString).
     */
    List<JSONObject> checkVersion(Req r) {
        JSONObject u = store.update, v = new JSONObject(true);
        String version = r.get("version") == null ? "0" : r.get("version");
        boolean newer = u.getString("productName").equals(r.get("productName"))
                && Store.compareVersions(u.getString("versionName"), version) > 0;
        v.put("updateOrNot", String.valueOf(newer));
        if (newer) v.putAll(Store.obj("maxType", Store.compareVersions(version, u.getString("minVersion")) < 0 ? "1" : "2",
                "remarksUpdate", u.getString("remarksUpdate"), "upgradeUrl", APK_URL + u.getString("apk"),
                "contentLength", String.valueOf(store.apk.length), "maxInforId", u.getString("maxInforId")));
        System.out.println("[standin] checkVersion " + r.get("productName") + " " + version + " -> " + v.toJSONString());
        return Collections.singletonList(v);
    }

    /** admin.standin: POST /push (title, message, apiKey, uri), GET /devices, GET /sms. */
    void admin(Req r, String path) throws IOException {
        JSONObject v = new JSONObject(true);
        switch (path) {
            case "/push":
                v.put("sent", push(r.get("apiKey") == null ? APP_KEY : r.get("apiKey"), r.get("title"), r.get("message"), r.get("uri")));
                v.put("pushPort", pushPort());
                break;
            case "/devices":
                v.put("registrations", registrations());
                v.put("bindings", bindings());
                v.put("pushClients", push == null ? Collections.emptyList() : push.devices());
                break;
            case "/sms":
                synchronized (store) { for (Map.Entry<String, Object[]> e : store.sms.entrySet()) v.put("+" + e.getKey(), e.getValue()[0]); }
                break;
            default: notFound(r); return;
        }
        json(r.ex, 200, v);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        int pushPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("standin.pushPort", 5222);
        StandInServer s = start(port, pushPort);
        System.out.println("[standin] stand-in server on 127.0.0.1:" + s.port() + " (use as HTTP proxy), push socket on " + s.pushPort());
        System.out.println("[standin] console: push <title>|<message>[|<uri>], devices, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.startsWith("push ")) {
                String[] p = line.substring(5).split("\\|", 3);
                s.push(APP_KEY, p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "");
            } else if (line.equals("devices")) {
                System.out.println("registrations: " + s.registrations() + "\nbindings: " + s.bindings()
                        + "\npush clients: " + (s.push == null ? "[]" : s.push.devices()));
            } else if (line.equals("quit")) {
                s.stop();
                return;
            } else if (!line.isEmpty()) System.out.println("[standin] unknown command: " + line);
        }
        // stdin closed (e.g. started in the background): keep serving
    }
}
