// Stands in for Baidu's servers the app talks to: the sign-in service (openapi.baidu.com OAuth,
// signing in one account at once) and the netdisk xpan API (pan.baidu.com), over http and https.
package standin.baidu;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.device.AirDisk;

// Settings, system properties [default]:
//   airdisk.baidu.ip          loopback address of both hosts, as in stubs/hosts [127.0.0.21]
//   airdisk.baidu.http.port   [80]       airdisk.baidu.https.port  [443]
//   airdisk.baidu.user        the account name (baidu_name) that signs in [airdisk_user]
//   airdisk.baidu.dir         folder that is the account's netdisk [<java.io.tmpdir>/airdisk-baidu]
//   airdisk.baidu.vip         vip_type: 0 none, 1 member, 2 super member (double speed) [0]
//   airdisk.baidu.speed       transfer speed in bytes/s, doubled in a speed-up trial [4194304]
// https: a key made once with the JDK's keytool (<java.io.tmpdir>/airdisk-tls.p12) for both
// names and the cloud stand-in's update.example and logs.vendor.example; its certificate is added
// to a copy of the JVM's trust store, which becomes javax.net.ssl.trustStore, so the app's https
// clients trust it.
public class Baidu {
    private static final String PASS = "changeit";
    private static Baidu sInstance;
    public final Pan pan = new Pan();
    private final Gson gson = new Gson();

    static String prop(String key, String def) {
        return System.getProperty("airdisk.baidu." + key, def);
    }

    public static synchronized Baidu get() {
        return start();
    }

    /** Starts both hosts once; one of an earlier Robolectric sandbox is stopped first. */
    public static synchronized Baidu start() {
        if (sInstance == null) {
            sInstance = new Baidu();
            sInstance.listen();
        }
        return sInstance;
    }

    private void listen() {
        String ip = prop("ip", "127.0.0.21");
        String key = "airdisk-baidu@" + ip;
        AirDisk.stopEarlier(key);
        List<HttpServer> servers = new ArrayList<>();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(ip, Integer.parseInt(prop("http.port", "80"))), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, Integer.parseInt(prop("https.port", "443"))), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", this::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> AirDisk.daemon(r, "airdisk-baidu-http")));
                s.start();
                servers.add(s);
            }
        } catch (Exception e) {
            System.err.println("baidu stand-in: cannot listen on " + ip + ": " + e);
        }
        AirDisk.daemon(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                servers.forEach(s -> s.stop(0));
            }
        }, key).start();
    }

    /** The server's TLS context, after making the JVM trust its certificate; the cloud stand-in uses it too. */
    public static SSLContext tls() throws Exception {
        File ks = new File(System.getProperty("java.io.tmpdir"), "airdisk-tls.p12");
        if (!ks.exists()) {
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                    "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", "baidu", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "36500", "-dname", "CN=pan.baidu.com",
                    "-ext", "SAN=dns:pan.baidu.com,dns:openapi.baidu.com,dns:update.example,dns:logs.vendor.example").redirectErrorStream(true).start();
            p.getInputStream().close();
            p.waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            keys.load(in, PASS.toCharArray());
        }
        String store = System.getProperty("javax.net.ssl.trustStore", new File(System.getProperty("java.home"), "lib/security/cacerts").getPath());
        String storePass = System.getProperty("javax.net.ssl.trustStorePassword", PASS);
        KeyStore trust = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
        try (InputStream in = new FileInputStream(store)) {
            trust.load(in, storePass.toCharArray());
        }
        if (trust.getCertificateAlias(keys.getCertificate("baidu")) == null) {
            trust.setCertificateEntry("airdisk-baidu", keys.getCertificate("baidu"));
            File merged = File.createTempFile("airdisk-truststore", ".p12");
            merged.deleteOnExit();
            try (OutputStream out = new FileOutputStream(merged)) {
                trust.store(out, storePass.toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", merged.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", storePass);
            System.setProperty("javax.net.ssl.trustStoreType", trust.getType());
        }
        // The JVM's default context may have been made before; it trusts the certificate too.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext def = SSLContext.getInstance("TLS");
        def.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(def);
        HttpsURLConnection.setDefaultSSLSocketFactory(def.getSocketFactory());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- requests ----

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** The app's form bodies are joined without escaping: a piece that is no "key=" belongs to the value before. */
    private static void form(String body, Map<String, String> m) {
        String last = null;
        for (String kv : body.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0 && kv.substring(0, eq).matches("[a-z_]+")) {
                last = kv.substring(0, eq);
                m.put(last, kv.substring(eq + 1));
            } else if (last != null && !kv.isEmpty()) {
                m.put(last, m.get(last) + "&" + kv);
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = readAll(ex.getRequestBody());
                form(new String(body, StandardCharsets.UTF_8), q);
            }
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/oauth/2.0/")) {
                oauth(ex, path.substring(11), q);
            } else if (path.startsWith("/rest/2.0/xpan/")) {
                Object answer = xpan(path.substring(15), q.getOrDefault("method", ""), q);
                send(ex, 200, "application/json", gson.toJson(answer));
            } else if (path.startsWith("/wap/buy/center")) {
                send(ex, 200, "text/html", "<html><body><h3>VIP</h3><p>" + pan.user + ": vip_type " + pan.vip + "</p></body></html>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /**
     * authorize signs the account in at once and redirects: response_type=token to
     * login_success#access_token=..&scope=.., code to redirect_uri?code=..&state=..; token
     * exchanges a code (or refresh token) for tokens.
     */
    private void oauth(HttpExchange ex, String op, Map<String, String> q) throws IOException {
        if (op.equals("authorize")) {
            String redirect = q.getOrDefault("redirect_uri", "oob");
            if ("oob".equals(redirect)) {
                redirect = "http://openapi.baidu.com/oauth/2.0/login_success";
            }
            // client_id is never read, so any client_id or none at all is accepted; Baidu's
            // authorize endpoint rejects a missing or unknown client_id.
            String token = pan.issueToken();
            String location;
            if ("code".equals(q.get("response_type"))) {
                String code = UUID.randomUUID().toString().replace("-", "");
                pan.codes.put(code, token);
                location = redirect + "?code=" + code + "&state=" + q.getOrDefault("state", "");
            } else {
                location = redirect + "#expires_in=2592000&access_token=" + token + "&session_secret=&session_key=&scope="
                        + q.getOrDefault("scope", "basic").replace(' ', '+');
            }
            ex.getResponseHeaders().set("Location", location);
            ex.sendResponseHeaders(302, -1);
        } else if (op.equals("token")) {
            // Neither client_id nor client_secret is checked, nor that redirect_uri matches the
            // one of the authorize call; Baidu's token endpoint requires and checks them for a
            // code exchange.
            String token = "refresh_token".equals(q.get("grant_type")) ? (pan.codes.containsKey(q.get("refresh_token")) ? pan.issueToken() : null)
                    : pan.codes.remove(String.valueOf(q.get("code")));
            Map<String, Object> m = new LinkedHashMap<>();
            if (token == null) {
                m.put("error", "invalid_grant");
                send(ex, 400, "application/json", gson.toJson(m));
                return;
            }
            String refresh = UUID.randomUUID().toString().replace("-", "");
            pan.codes.put(refresh, token);
            // Here the token does not lapse after these 30 days: it stays valid until Pan.expire
            // clears all tokens, unlike a Baidu token, which stops working once expires_in runs
            // out.
            m.put("expires_in", 2592000);
            m.put("refresh_token", refresh);
            m.put("access_token", token);
            m.put("scope", "basic netdisk");
            send(ex, 200, "application/json", gson.toJson(m));
        } else {
            send(ex, 200, "text/html", "<html><body>Login successful</body></html>");
        }
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errno", 0);
        m.put("request_id", System.nanoTime());
        return m;
    }

    /** The xpan API: area "file", "nas" or "device", then the method. */
    private Object xpan(String area, String method, Map<String, String> q) {
        Map<String, Object> m = ok();
        if (area.equals("device") && method.equals("register")) {
            m.put("device_id", pan.devices.computeIfAbsent(String.valueOf(q.get("device_addr")), a -> "dev" + (100000 + pan.devices.size())));
            return m;
        }
        if (!pan.valid(q.get("access_token"))) {
            m.put("errno", Pan.EXPIRED);
            return m;
        }
        String deviceId = String.valueOf(q.get("device_id"));
        switch (area + "." + method) {
            case "device.bind":
                pan.bound.add(deviceId);
                break;
            case "device.unbind":
                pan.bound.remove(deviceId);
                break;
            case "device.checkbind":
                m.put("status", pan.bound.contains(deviceId) ? "1" : "0");
                break;
            case "nas.uinfo":
                m.put("baidu_name", pan.user);
                m.put("netdisk_name", pan.user);
                m.put("vip_type", pan.vip);
                break;
            case "file.list":
                // start and limit are ignored, so the whole folder comes back in one list, whereas
                // Baidu's file list pages its entries.
                fileList(m, pan.file(q.getOrDefault("dir", "/")), q.get("order"), "1".equals(q.get("desc")));
                break;
            case "file.create":
                File folder = pan.file(q.get("path"));
                // Only folders are made here, whatever isdir says; Baidu's create also assembles a
                // file from uploaded blocks when isdir is 0.
                if (folder == null || folder.exists() || !folder.mkdirs()) {
                    m.put("errno", -8);
                } else {
                    m.put("fs_id", pan.fsId(folder));
                    m.put("path", pan.path(folder));
                    m.put("isdir", 1);
                }
                break;
            case "nas.list":
                nasList(m, device(q.getOrDefault("path", "/")));
                break;
            case "nas.monitor":
                JsonObject msg = new JsonParser().parse(q.getOrDefault("message", "{}")).getAsJsonObject();
                if (msg.has("path")) {
                    pan.devicePath = msg.get("path").getAsString();
                }
                break;
            case "nas.upload":
                int up = 0;
                File to = pan.file(q.getOrDefault("save_path", "/"));
                for (JsonElement e : new JsonParser().parse(q.getOrDefault("list", "[]")).getAsJsonArray()) {
                    up += pan.add(Pan.UPLOAD, device(e.getAsJsonObject().get("path").getAsString()), to);
                }
                m.put("succ_count", up);
                break;
            case "nas.download":
                int down = 0;
                File into = device("/\u6765\u81ea\uff1a\u767e\u5ea6\u7f51\u76d8");
                for (JsonElement e : new JsonParser().parse(q.getOrDefault("fs_ids", "[]")).getAsJsonArray()) {
                    down += pan.add(Pan.DOWNLOAD, pan.byFsId(e.getAsLong()), into);
                }
                m.put("succ_count", down);
                break;
            case "nas.progress":
                List<Map<String, Object>> list = new ArrayList<>();
                for (Pan.Task t : pan.tasks(Integer.parseInt(q.getOrDefault("type", "2")))) {
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("task_id", String.valueOf(t.id));
                    e.put("name", t.name);
                    e.put("size", t.size);
                    e.put("current_size", t.done);
                    e.put("speed", t.speed);
                    e.put("status", String.valueOf(t.status));
                    e.put("category", String.valueOf(t.category()));
                    e.put("isdir", t.isDir ? 1 : 0);
                    list.add(e);
                }
                m.put("list", list);
                break;
            case "nas.operate":
                Pan.Task task = pan.task(Long.parseLong(q.getOrDefault("task_id", "0")));
                if (task == null) {
                    m.put("errno", 2);
                } else {
                    pan.operate(task, Integer.parseInt(q.getOrDefault("action", "0")));
                }
                break;
            case "nas.batch":
                batch(q);
                break;
            case "nas.speedstatus":
                m.put("could_experience", pan.trials > 0 ? 1 : 0);
                m.put("freq_cnt", pan.trials);
                m.put("duration", pan.trialSeconds);
                break;
            case "nas.speed":
                if (pan.trials > 0) {
                    pan.trials--;
                    pan.trialEnd = System.currentTimeMillis() + pan.trialSeconds * 1000L;
                } else {
                    m.put("errno", 31);
                }
                break;
            default:
                m.put("errno", 2);
        }
        return m;
    }

    /** The device disk as the netdisk service sees it: paths from its root (the monitor report). */
    private File device(String path) {
        standin.device.Disk disk = AirDisk.get().disk;
        String root = pan.devicePath == null ? disk.root : pan.devicePath;
        return disk.file(root + (path.startsWith("/") ? path : "/" + path));
    }

    private String devicePath(File f) {
        standin.device.Disk disk = AirDisk.get().disk;
        String p = disk.path(f).substring((pan.devicePath == null ? disk.root : pan.devicePath).length());
        return p.isEmpty() ? "/" : p;
    }

    private void fileList(Map<String, Object> m, File folder, String order, boolean desc) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File f : Pan.list(folder, order, desc)) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("fs_id", pan.fsId(f));
            e.put("path", pan.path(f));
            e.put("server_filename", f.getName());
            e.put("isdir", f.isDirectory() ? 1 : 0);
            e.put("size", f.isDirectory() ? 0 : f.length());
            // Both times are the modification time here, while Baidu reports the time a file was
            // created in server_ctime.
            e.put("server_ctime", f.lastModified() / 1000);
            e.put("server_mtime", f.lastModified() / 1000);
            e.put("category", f.isDirectory() ? 6 : Pan.category(f.getName()));
            list.add(e);
        }
        m.put("list", list);
    }

    private void nasList(Map<String, Object> m, File folder) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (File f : Pan.list(folder, "name", false)) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("file_name", f.getName());
            e.put("path", devicePath(f));
            e.put("isdir", f.isDirectory() ? 1 : 0);
            e.put("size", f.isDirectory() ? 0 : f.length());
            e.put("mtime", f.lastModified() / 1000);
            e.put("category", f.isDirectory() ? 6 : Pan.category(f.getName()));
            list.add(e);
        }
        m.put("list", list);
    }

    /** action 1 deletes task_ids; action 2 clears by status: "1" the unfinished, "3" the failed. */
    private void batch(Map<String, String> q) {
        int type = Integer.parseInt(q.getOrDefault("type", "2"));
        if ("1".equals(q.get("action"))) {
            for (JsonElement e : new JsonParser().parse(q.getOrDefault("task_ids", "[]")).getAsJsonArray()) {
                Pan.Task t = pan.task(e.getAsLong());
                if (t != null && t.type == type) {
                    pan.operate(t, 3);
                }
            }
        } else {
            for (Pan.Task t : pan.tasks(type)) {
                boolean unfinished = t.status == Pan.WAITING || t.status == Pan.RUNNING || t.status == Pan.PAUSED;
                if ("1".equals(q.get("status")) ? unfinished : t.status == Pan.FAILED) {
                    pan.operate(t, 3);
                }
            }
        }
    }
}
