// Stands in for the vendor's cloud: the AirdiskHDD API (BC code, device info, P2P UID, share codes,
// remote restart, PC-login approval), the app-update server and the log-upload server, which also
// receives the feedback SDK's texts (POST /feedback).
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import standin.device.AirDisk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Settings, system properties [default]:
//   airdisk.cloud.ip       loopback address it listens on [127.0.0.13]; stubs/hosts points
//                          a.vendor.example, update.example and logs.vendor.example there
//   airdisk.cloud.port     port [80]
//   airdisk.cloud.https.port  https port [443]; the update check and the log upload are served
//                          over https alone, with the Baidu stand-in's key (standin.baidu.Baidu.tls)
//   airdisk.cloud.bc       the device's 16-character BC code (its QR code is {"bcCode":"<bc>"}) [AD + MAC digits + 01]
//   airdisk.cloud.version  latest app version offered by /ota/latestVersion [1.0.0]
//   airdisk.cloud.force    1 = that update is forced [0]
//   airdisk.cloud.apk      file served as the update's APK [a small generated archive]
//   airdisk.cloud.logs     folder that keeps the uploaded logs and feedback [<java.io.tmpdir>/airdisk-cloud-logs]
// The device it knows is standin.device.AirDisk (its remote key is the P2P UID). It is started by
// the device stand-in's library load (ShadowDMSdk) or by calling start(); the state is in memory.
public class Cloud {
    public static final int OK = 0;
    public static final int WRONG_PASSWORD = 10001;
    public static final int CODE_EXPIRED = 20013;
    public static final int NOT_AUTHORISED = 20051;
    public static final int DEVICE_OFFLINE = 20052;
    // PC-login answers (the SDK's DMRet 131xx codes)
    static final int PC_ARGUMENT = 13106;
    static final int PC_DENIED = 13107;
    static final int PC_UNBOUND = 13108;
    static final int PC_AUTHORIZED = 13109;
    static final int PC_OUT_OF_DATE = 13112;
    static final long PC_LOGIN_LIFE_MS = 300_000;

    public static final String IP = prop("ip", "127.0.0.13");
    public static final int PORT = Integer.parseInt(prop("port", "80"));
    static final int HTTPS_PORT = Integer.parseInt(prop("https.port", "443"));
    static final String HOST = "a.vendor.example";
    static final String UPDATE_HOST = "update.example";

    /** Share codes: code -> {stored text, expiry in ms}. */
    private static final Map<String, Object[]> TEMP = new ConcurrentHashMap<>();
    /** PC logins: id -> {platform, os type, expiry ms, approving device's BC or null}. */
    private static final Map<String, Object[]> PC_LOGINS = new ConcurrentHashMap<>();
    private static final List<Upload> UPLOADS = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> FEEDBACK = Collections.synchronizedList(new ArrayList<>());
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Thread owner;

    /** One received log upload: its form fields and the file's name and bytes. */
    public static final class Upload {
        public final Map<String, String> fields = new HashMap<>();
        public String fileName;
        public byte[] file;
    }

    static String prop(String key, String def) {
        return System.getProperty("airdisk.cloud." + key, def);
    }

    public static List<Upload> uploads() {
        return new ArrayList<>(UPLOADS);
    }

    /** The feedback texts received, oldest first. */
    public static List<String> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    public static String bcOf(AirDisk d) {
        return prop("bc", "AD" + d.mac.replace(":", "").toUpperCase() + "01");
    }

    /** The registered device with this P2P UID, or null. */
    public static AirDisk deviceByUid(String uid) {
        AirDisk d = AirDisk.get();
        return d.uid.equals(uid) ? d : null;
    }

    static AirDisk deviceByBc(String bc) {
        AirDisk d = AirDisk.get();
        return bcOf(d).equals(bc) ? d : null;
    }

    /** Reachable from the cloud: on, with remote access enabled. */
    static boolean online(AirDisk d) {
        return d.isOnline() && d.isRemoteEnabled();
    }

    /** Starts the server once per class loader; one of an earlier Robolectric sandbox is stopped first. */
    public static synchronized void start() {
        if (owner != null) {
            return;
        }
        String key = "airdisk-cloud@" + IP + ":" + PORT;
        AirDisk.stopEarlier(key);
        HttpServer http;
        HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress(IP, PORT), 0);
            https = HttpsServer.create(new InetSocketAddress(IP, HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(standin.baidu.Baidu.tls()));
        } catch (Exception e) {
            System.err.println("airdisk cloud: cannot listen on " + IP + ": " + e);
            return;
        }
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", Cloud::serve);
            s.setExecutor(Executors.newCachedThreadPool(r -> AirDisk.daemon(r, "airdisk-cloud-http")));
            s.start();
        }
        owner = AirDisk.daemon(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                http.stop(0);
                https.stop(0);
            }
        }, key);
        owner.start();
    }

    private static String code(int length) {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static JsonObject answer(int code, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_msg", code == OK ? "success" : "error " + code);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if ((path.equals("/ota/latestVersion") || path.startsWith("/upload/")) && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "https only".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/AirdiskHDD/")) {
                Object out = airdisk(path.substring(12), ex.getRequestMethod(), q, body);
                send(ex, 200, out instanceof JsonObject ? "application/json" : "text/plain",
                        out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ota/latestVersion")) {
                send(ex, 200, "application/json", latestVersion(q.get("version")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/ota/apk/")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (path.equals("/upload/UploadLogServlet") && "POST".equals(ex.getRequestMethod())) {
                int status = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                send(ex, status, "text/plain", (status == 200 ? "ok" : "bad request").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/feedback") && "POST".equals(ex.getRequestMethod()) && body.length > 0) {
                Files.write(new File(logs(), "feedback_" + FEEDBACK.size() + ".txt").toPath(), body);
                FEEDBACK.add(new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Object airdisk(String call, String method, Map<String, String> q, byte[] body) {
        JsonObject in = "POST".equals(method) && body.length > 0 && !call.startsWith("pcLogin")
                ? new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        JsonObject data = new JsonObject();
        switch (call) {
            case "getBCByUUID": {
                AirDisk d = deviceByUid(q.get("uuid"));
                if (d == null) {
                    return answer(NOT_AUTHORISED, null);
                }
                JsonObject bc = new JsonObject();
                bc.addProperty("BC", bcOf(d));
                data.add("BC", bc);
                return answer(OK, data);
            }
            case "getDeviceInfoByBC": {
                AirDisk d = deviceByBc(q.get("BC"));
                if (d == null) {
                    return answer(NOT_AUTHORISED, null);
                }
                data.addProperty("mac", d.mac);
                data.addProperty("device_name", d.name());
                data.addProperty("device_type", d.model);
                data.addProperty("online", online(d));
                return answer(OK, data);
            }
            case "getDeviceP2PInfoByBC": {
                AirDisk d = deviceByBc(q.get("BC"));
                if (d == null) {
                    return answer(NOT_AUTHORISED, null);
                }
                data.addProperty("dev_id", d.uid);
                return answer(OK, data);
            }
            case "setTempData": {
                String code = code(8);
                long life = in.has("expire") ? in.get("expire").getAsLong() : 1800;
                TEMP.put(code, new Object[]{in.get("data").getAsString(), System.currentTimeMillis() + life * 1000});
                data.addProperty("code", code);
                data.addProperty("exprect", life);
                return answer(OK, data);
            }
            case "getTempData": {
                Object[] t = TEMP.get(in.has("code") ? in.get("code").getAsString() : "");
                if (t == null || (Long) t[1] < System.currentTimeMillis()) {
                    return answer(CODE_EXPIRED, null);
                }
                data.addProperty("data", (String) t[0]);
                return answer(OK, data);
            }
            case "restartDeviceByBC": {
                AirDisk d = deviceByBc(q.get("BC"));
                if (d == null) {
                    return answer(NOT_AUTHORISED, null);
                }
                if (!online(d)) {
                    return answer(DEVICE_OFFLINE, null);
                }
                if (!d.passwordOk(in.has("password") ? in.get("password").getAsString() : "")) {
                    return answer(WRONG_PASSWORD, null);
                }
                d.reboot();
                return answer(OK, null);
            }
            case "pcLogin/new": {
                // What a PC client shows as its QR code: the URL the device fetches and approves.
                String id = code(16);
                PC_LOGINS.put(id, new Object[]{Integer.parseInt(q.getOrDefault("platform", "0")),
                        Integer.parseInt(q.getOrDefault("os", "0")), System.currentTimeMillis() + PC_LOGIN_LIFE_MS, null});
                return "http://" + HOST + "/AirdiskHDD/pcLogin?id=" + id;
            }
            case "pcLogin":
                return pcLogin(q.get("id"), "POST".equals(method) ? new String(body, StandardCharsets.UTF_8).trim() : null);
            default:
                return answer(404, null);
        }
    }

    /**
     * GET (authCode null): the PC's platform and OS, and whether a device approved it. POST: the
     * device approves with Base64 {"device_info":{bc, password, ...}}; bc and password must match.
     */
    private static JsonObject pcLogin(String id, String authCode) {
        Object[] p = id == null ? null : PC_LOGINS.get(id);
        if (p == null) {
            return answer(PC_ARGUMENT, null);
        }
        if ((Long) p[2] < System.currentTimeMillis()) {
            return answer(PC_OUT_OF_DATE, null);
        }
        if (authCode != null) {
            if (p[3] != null) {
                return answer(PC_AUTHORIZED, null);
            }
            JsonObject info;
            try {
                info = new JsonParser().parse(new String(Base64.getDecoder().decode(authCode), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("device_info");
            } catch (RuntimeException e) {
                return answer(PC_ARGUMENT, null);
            }
            AirDisk d = info == null || !info.has("bc") ? null : deviceByBc(info.get("bc").getAsString());
            if (d == null) {
                return answer(PC_UNBOUND, null);
            }
            if (!d.passwordOk(info.has("password") ? info.get("password").getAsString() : "")) {
                return answer(PC_DENIED, null);
            }
            p[3] = bcOf(d);
            return answer(OK, null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("platform", (Integer) p[0]);
        data.addProperty("os_type", (Integer) p[1]);
        data.addProperty("authorized_bc", (String) p[3]);
        return answer(OK, data);
    }

    private static JsonObject latestVersion(String current) {
        String latest = prop("version", "1.0.0");
        JsonObject note = new JsonObject();
        note.addProperty("description", "Version " + latest);
        JsonArray notes = new JsonArray();
        notes.add(note);
        JsonObject info = new JsonObject();
        info.addProperty("url", "http://" + UPDATE_HOST + "/ota/apk/AirDisk-" + latest + ".apk");
        info.addProperty("version", latest);
        info.add("description", notes);
        boolean newer = compare(latest, current == null ? "0" : current) > 0;
        JsonObject data = new JsonObject();
        data.addProperty("force", newer ? Integer.parseInt(prop("force", "0")) : 0);
        data.addProperty("status", newer ? 1 : 0);
        data.add("versionInfo", info);
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.add("data", data);
        return o;
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static byte[] apk() throws IOException {
        String path = prop("apk", null);
        if (path != null) {
            return Files.readAllBytes(new File(path).toPath());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(prop("version", "1.0.0").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Keeps a multipart/form-data upload: its fields, and its file in memory and in the logs folder. */
    private static int upload(String type, byte[] body) throws IOException {
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return 400;
        }
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        Upload up = new Upload();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                up.fileName = fileName;
                up.file = content;
            } else if (name != null) {
                up.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        if (up.file == null) {
            return 400;
        }
        Files.write(new File(logs(), UPLOADS.size() + "_" + up.fileName.replaceAll("[^\\w.-]", "_")).toPath(), up.file);
        UPLOADS.add(up);
        return 200;
    }

    private static File logs() {
        File dir = new File(prop("logs", new File(System.getProperty("java.io.tmpdir"), "airdisk-cloud-logs").getPath()));
        dir.mkdirs();
        return dir;
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
