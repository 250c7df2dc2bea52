// Stands in for the Wi-Fi hard-disk device behind libDMSdk: its settings, its disk (a folder on
// this machine), its SDK session port and its HTTP file server.
package standin.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenribex.dmsdk.model.DMChangeBase;
import com.zenribex.dmsdk.model.DMDiskChangeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// The device is set by system properties [default]:
//   airdisk.device.ip         address on loopback [127.0.0.2] (127.0.0.1 means "remote device" to the app)
//   airdisk.device.name       Wi-Fi SSID, shown as the device name [AirDisk-5A01]
//   airdisk.device.model      model, one of the prefixes the app discovers [Q3X]
//   airdisk.device.mac        MAC address [84:5D:D7:00:5A:01]
//   airdisk.device.password   access password in plain text, "" for none [""]
//   airdisk.device.uid        P2P UID handed out as the remote key [AIRDISK + MAC digits + 0]
//   airdisk.device.disk       folder that is the device's disk [a new empty folder in java.io.tmpdir]
//   airdisk.device.disk.name  disk name; device paths are /tmp/mnt/<name>/... [disk1]
//   airdisk.device.port       SDK session port [13111]
//   airdisk.device.http.port  HTTP file server port [80]
//   airdisk.device.fw         firmware version [1.0.0]
//   airdisk.device.fw.new     newer firmware the device can install, "" for none [""]
//   airdisk.device.fw.force   the newer firmware is a mandatory update (connecting answers 10284) [false]
//   airdisk.device.fw.seconds how long installing firmware takes before the restart [3]
//   airdisk.device.battery    battery level 0..100 [100]
//   airdisk.device.reboot.seconds  how long a restart keeps the device off the network [5]
//   airdisk.device.safecode   safety code that resets a forgotten vault password [last 6 MAC digits]
//   airdisk.device.aps        Wi-Fi networks the device can join: ssid|encrypt|password|address;... [none]
//   airdisk.device.pc         a computer is on the USB port: with PC USB mode on, the disk is the computer's [false]
//   airdisk.device.wired      wired uplink (WAN) instead of Wi-Fi, read at each call: ip|netmask|gateway|dns1|dns2 [none]
//   airdisk.device.disk.fault what fails, read at each call: "repair" (the check), "format" (mounting after it) [none]
//   airdisk.device.scan.seconds  how long indexing the disk takes once smart classification is turned on [2]
//   airdisk.device.verysync.user / .password  login of the Verysync web console (port 8886) [admin / verysync]
// Tests change the device at run time with plugPc and diskChanged.
public class AirDisk {
    public static final String MNT = "/tmp/mnt/";
    static final String PRIVATE_VERSION = "2.0";
    /** Capability bits (DMSupportFunction): all features, paging bit 6 clear (= paging works). */
    static final int FUNCTIONS = 0x7FFFFFFF & ~(1 << 6) & ~(1 << 11) & ~(1 << 12);
    static final int FUNCTIONS2 = 0x7;

    private static AirDisk sInstance;

    public final String ip = prop("ip", "127.0.0.2");
    public final String model = prop("model", "Q3X");
    public final String mac = prop("mac", "84:5D:D7:00:5A:01");
    public final String uid = prop("uid", "AIRDISK" + mac.replace(":", "").toUpperCase() + "0");
    public final Disk disk = new Disk(prop("disk.name", "disk1"),
            new File(prop("disk", newFolder())));
    public final int port = Integer.parseInt(prop("port", "13111"));
    public final int httpPort = Integer.parseInt(prop("http.port", "80"));
    volatile String fw = prop("fw", "1.0.0");
    volatile String fwNew = prop("fw.new", "");
    final boolean fwForce = Boolean.parseBoolean(prop("fw.force", "false"));
    volatile boolean fwDownloaded;
    /** Progress 0..100 while firmware is being installed, -1 otherwise. */
    volatile int otaProgress = -1;

    // Device state; the SDK stand-in reads and writes it, so a get returns what a set stored.
    volatile String ssid = prop("name", "AirDisk-5A01");
    volatile String wifiPassword = "";
    volatile String wifiEncrypt = "NONE";
    volatile int wifiChannel = 6;
    volatile String passwordMd5 = md5(prop("password", ""));
    volatile int battery = Integer.parseInt(prop("battery", "100"));
    volatile int charging;
    volatile boolean remoteEnabled = true;
    volatile String apSsid = "";
    volatile String apPassword = "";
    volatile String apMac = "";
    volatile int apChannel;
    volatile String apEncrypt = "NONE";
    volatile String apTkipAes = "";
    /** Networks in range, each {ssid, encrypt, password, address the device gets there}. */
    final List<String[]> aps = new ArrayList<>();
    final Set<String> rememberedAps = ConcurrentHashMap.newKeySet();
    volatile boolean apConnected;
    volatile String apIp = "";
    /** The disk was ejected or safely removed; it is back after a restart. */
    volatile boolean ejected;
    volatile int diskStatus = 4;
    volatile int diskRepair;
    volatile int mountPcDisabled;
    volatile boolean pcAttached = Boolean.parseBoolean(prop("pc", "false"));
    /** Client (uplink) mode starts off, as on a new device. */
    volatile int clientDisabled = 1;
    volatile int dbScanning;
    volatile int dbScanEnable = 1;
    volatile int sambaEnable;
    volatile String sambaPassword = "";
    volatile int btStatus;
    volatile int verysync;
    volatile int baidu;
    volatile String baiduToken = "0";
    volatile String baiduDeviceId = "";
    volatile String baiduRefreshToken = "";
    volatile int thunderStatus;
    volatile String thunderDir = disk.root + "/Thunder";
    volatile long thunderMaxDiskGB = 100;
    volatile long thunderMinAvailGB = 1;
    volatile long thunderMaxUpSpeed;
    volatile String vaultPwMd5 = "";
    volatile String vaultTips = "";
    final String safeCode = prop("safecode", mac.replace(":", "").substring(6));
    volatile int showHidden;
    volatile int sortType = 3;
    volatile int sortOrder;
    volatile long clockOffset;
    volatile String zone = "GMT+0:00";

    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The SDK stand-ins holding a session, told of the device's events. */
    final Set<ShadowDMSdk> watchers = ConcurrentHashMap.newKeySet();
    /** Ids of the files backed up to this device, also kept in the hidden file BACKUP_IDS of its disk. */
    final Set<String> backedUp = ConcurrentHashMap.newKeySet();
    static final String BACKUP_IDS = ".backup_ids";
    /** Open SDK sessions: session id -> {phone name, phone uuid, phone address}. */
    final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    volatile boolean online;
    private Thread owner;

    AirDisk() {
        for (String ap : prop("aps", "").split(";")) {
            if (!ap.trim().isEmpty()) {
                aps.add((ap.trim() + "||||").split("\\|", -1));
            }
        }
        try {
            backedUp.addAll(java.nio.file.Files.readAllLines(new File(disk.dir, BACKUP_IDS).toPath()));
        } catch (IOException e) {
            // nothing backed up yet
        }
    }

    synchronized void recordBackup(String id) {
        if (backedUp.add(id)) {
            try (java.io.FileWriter out = new java.io.FileWriter(new File(disk.dir, BACKUP_IDS), true)) {
                out.write(id + "\n");
            } catch (IOException e) {
                System.err.println("airdisk: cannot record backup " + id + ": " + e);
            }
        }
    }

    /** The disk is mounted on the computer at the USB port instead of on the device. */
    boolean onPc() {
        return pcAttached && mountPcDisabled == 0;
    }

    /** 1 = uplink over Wi-Fi, 0 = wired (a cable in the WAN port). */
    int connectMode() {
        return prop("wired", "").isEmpty() ? 1 : 0;
    }

    void tell(int status, DMChangeBase info) {
        for (ShadowDMSdk w : watchers) {
            w.deviceEvent(status, info);
        }
    }

    /**
     * The disk's state changes on the device and the sessions are told: initStatus 0 = a new disk
     * to initialise .. 4 = mounted (DMStorageInfo); repairStatus 1 = under repair, 2 = repaired, 3 = failed.
     */
    public void diskChanged(int initStatus, int repairStatus) {
        diskStatus = initStatus;
        diskRepair = repairStatus;
        tell(0, new DMDiskChangeInfo(onPc() ? 0 : 1, initStatus, repairStatus));
    }

    /** A computer is plugged into (or out of) the USB port; with PC USB mode on the disk moves. */
    public void plugPc(boolean plugged) {
        boolean was = onPc();
        pcAttached = plugged;
        if (onPc() != was) {
            diskChanged(diskStatus, 0);
        }
    }

    private Thread scanner;

    /** Smart classification on: the disk is indexed for scan.seconds; off stops that. Start and end are told. */
    synchronized void dbScan(int enable) {
        boolean was = dbScanEnable == 1;
        dbScanEnable = enable;
        if (enable == 1 && !was) {
            dbScanning = 1;
            tell(3, null);
            scanner = daemon(() -> {
                try {
                    Thread.sleep(Integer.parseInt(prop("scan.seconds", "2")) * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                dbScanning = 0;
                tell(3, null);
            }, "airdisk-scan");
            scanner.start();
        } else if (enable != 1 && scanner != null) {
            scanner.interrupt();
            scanner = null;
            if (dbScanning == 1) {
                dbScanning = 0;
                tell(3, null);
            }
        }
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRemoteEnabled() {
        return remoteEnabled;
    }

    /** The device name (its Wi-Fi SSID). */
    public String name() {
        return ssid;
    }

    /** Restarts the device: it drops off the network for reboot.seconds; returns those seconds. */
    public int reboot() {
        int seconds = Integer.parseInt(prop("reboot.seconds", "5"));
        daemon(() -> {
            powerOff();
            try {
                Thread.sleep(seconds * 1000L);
            } catch (InterruptedException e) {
                // power back on now
            }
            powerOn();
        }, "airdisk-reboot").start();
        return seconds;
    }

    /** Installs the newer firmware: progress over fw.seconds, then the new version and a restart. */
    synchronized void installFirmware() {
        if (otaProgress >= 0 || fwNew.isEmpty()) {
            return;
        }
        otaProgress = 0;
        long step = Integer.parseInt(prop("fw.seconds", "3")) * 1000L / 20;
        daemon(() -> {
            for (int p = 0; p <= 100; p += 5) {
                otaProgress = p;
                try {
                    Thread.sleep(step);
                } catch (InterruptedException e) {
                    break;
                }
            }
            fw = fwNew;
            fwNew = "";
            fwDownloaded = false;
            otaProgress = -1;
            reboot();
        }, "airdisk-ota").start();
    }

    /** The device on this machine, powered on at first use. */
    public static synchronized AirDisk get() {
        if (sInstance == null) {
            sInstance = new AirDisk();
            sInstance.powerOn();
        }
        return sInstance;
    }

    private static String newFolder() {
        try {
            return java.nio.file.Files.createTempDirectory("airdisk-disk").toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String prop(String key, String def) {
        return System.getProperty("airdisk.device." + key, def);
    }

    static String md5(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Login and token carry the password as typed, set and modify its MD5 (IDMSdk); the device
     * keeps the MD5. A device without password lets everyone in.
     */
    public boolean passwordOk(String password) {
        return passwordMd5.isEmpty() || passwordMd5.equalsIgnoreCase(md5(password));
    }

    String issueToken() {
        // digits only: the app reads a URL's type from the text after its last dot, token included
        String t = String.format("%019d", UUID.randomUUID().getLeastSignificantBits() & Long.MAX_VALUE);
        tokens.add(t);
        return t;
    }

    /**
     * Opens the session port and the HTTP server. One owner thread per address holds them; a
     * device of an earlier Robolectric sandbox on the same address is shut down first.
     */
    public synchronized void powerOn() {
        if (online) {
            return;
        }
        ejected = false;
        String key = "airdisk-device@" + ip;
        stopEarlier(key);
        ServerSocket session = null;
        HttpServer http = null;
        try {
            session = new ServerSocket(port, 50, InetAddress.getByName(ip));
            ServerSocket ss = session;
            daemon(() -> accept(ss), "airdisk-session@" + ip).start();
        } catch (IOException e) {
            System.err.println("airdisk: cannot listen on " + ip + ":" + port + ": " + e);
        }
        try {
            http = HttpServer.create(new InetSocketAddress(ip, httpPort), 0);
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "airdisk-http")));
            http.start();
        } catch (IOException e) {
            System.err.println("airdisk: cannot listen on " + ip + ":" + httpPort + ": " + e);
        }
        HttpServer console = null;
        try {
            console = HttpServer.create(new InetSocketAddress(ip, 8886), 0);
            console.createContext("/", this::verysyncConsole);
            console.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "airdisk-verysync")));
            console.start();
        } catch (IOException e) {
            System.err.println("airdisk: cannot listen on " + ip + ":8886: " + e);
        }
        ServerSocket s = session;
        HttpServer h = http;
        HttpServer v = console;
        owner = daemon(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // power off
            }
            online = false;
            close(s);
            if (h != null) {
                h.stop(0);
            }
            if (v != null) {
                v.stop(0);
            }
            for (Socket c : sockets) {
                close(c);
            }
        }, key);
        owner.start();
        online = true;
    }

    /** Drops all sessions and stops serving; the discovery stand-in then reports the device gone. */
    public synchronized void powerOff() {
        if (owner != null) {
            owner.interrupt();
            try {
                owner.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            owner = null;
        }
    }

    /** A daemon thread; the stand-ins' servers run on these. */
    public static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /**
     * Stops the owner thread named key of an earlier Robolectric sandbox, which closes the
     * stand-in's servers it holds, so that this sandbox's stand-in can listen on the address.
     */
    public static void stopEarlier(String key) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (key.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Session handshake: the SDK sends "phone name TAB phone uuid", the device answers "MAC TAB
     * session id" and keeps the connection open; the session ends when it closes.
     */
    private void accept(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket c = ss.accept();
                daemon(() -> {
                    sockets.add(c);
                    String id = UUID.randomUUID().toString();
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                        String[] phone = (String.valueOf(in.readLine()) + "\t").split("\t", -1);
                        sessions.put(id, new String[]{phone[0], phone[1], c.getInetAddress().getHostAddress()});
                        c.getOutputStream().write((mac + "\t" + id + "\n").getBytes(StandardCharsets.UTF_8));
                        while (in.read() >= 0) {
                            // the SDK sends nothing more
                        }
                    } catch (IOException e) {
                        // session dropped
                    } finally {
                        sessions.remove(id);
                        sockets.remove(c);
                        close(c);
                    }
                }, "airdisk-session").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** The Verysync web console while the service is on: HTTP Basic auth, then its page. */
    private void verysyncConsole(HttpExchange ex) throws IOException {
        try {
            String login = prop("verysync.user", "admin") + ":" + prop("verysync.password", "verysync");
            String expected = "Basic " + java.util.Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8));
            int code = verysync != 1 ? 503 : expected.equals(ex.getRequestHeaders().getFirst("Authorization")) ? 200 : 401;
            if (code == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Verysync\"");
            }
            byte[] page = ("<html><body>Verysync on " + ssid + ": " + code + "</body></html>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(code, page.length);
            ex.getResponseBody().write(page);
        } finally {
            ex.close();
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /**
     * GET/HEAD http://ip:80//tmp/mnt/<disk>/<path>[?token=...]: the file's bytes, with Range. A
     * token, when given, must be one this device issued.
     */
    private void serve(HttpExchange ex) throws IOException {
        try {
            String token = null;
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                if (kv.startsWith("token=")) {
                    token = URLDecoder.decode(kv.substring(6), "UTF-8");
                }
            }
            // The app's paths start with "//", which URI would read as an authority.
            String raw = ex.getRequestURI().toString().replaceAll("[?#].*", "");
            File f;
            try {
                f = disk.file(URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8"));
            } catch (IllegalArgumentException e) {
                f = disk.file(raw);
            }
            if (token != null && !tokens.contains(token)) {
                ex.sendResponseHeaders(401, -1);
                return;
            }
            if (f == null || !f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            long len = f.length();
            long from = 0;
            long to = len - 1;
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            boolean partial = m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (partial) {
                if (m.group(1).isEmpty()) {
                    from = Math.max(0, len - Long.parseLong(m.group(2)));
                } else {
                    from = Long.parseLong(m.group(1));
                    to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
                }
                if (from >= len || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            }
            String type = URLConnection.guessContentTypeFromName(f.getName());
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            long count = to - from + 1;
            boolean body = !"HEAD".equals(ex.getRequestMethod()) && count > 0;
            if (!body) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(Math.max(count, 0)));
            }
            ex.sendResponseHeaders(partial ? 206 : 200, body ? count : -1);
            if (body) {
                try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
                    in.seek(from);
                    byte[] buf = new byte[64 * 1024];
                    for (int n; count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) {
                        out.write(buf, 0, n);
                    }
                }
            }
        } finally {
            ex.close();
        }
    }
}
