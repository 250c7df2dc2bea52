// Stands in for the Baidu netdisk account behind the xpan API: its files (a folder on this
// machine), sign-in tokens, registered devices and the transfer tasks between netdisk and device.
package standin.baidu;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class Pan {
    /** errno of a request whose token is unknown: "authorisation expired". */
    public static final int EXPIRED = -6;
    public static final int UPLOAD = 1;
    public static final int DOWNLOAD = 2;
    /** Task status as the app reads it. */
    public static final int WAITING = 1, RUNNING = 3, PAUSED = 4, DONE = 5, FAILED = 6;

    public final String user = Baidu.prop("user", "airdisk_user");
    public final File dir = new File(Baidu.prop("dir", new File(System.getProperty("java.io.tmpdir"), "airdisk-baidu").getPath()))
            .getAbsoluteFile().toPath().normalize().toFile();
    public final int vip = Integer.parseInt(Baidu.prop("vip", "0"));
    final long speed = Long.parseLong(Baidu.prop("speed", "4194304"));

    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Authorisation code -> the token it is exchanged for. */
    final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Device address -> device id, and the device ids bound to the account. */
    final Map<String, String> devices = new ConcurrentHashMap<>();
    final Set<String> bound = ConcurrentHashMap.newKeySet();
    /** The device disk the netdisk service sees (its monitor report), e.g. /tmp/mnt/disk1. */
    volatile String devicePath;
    private final Map<String, Long> ids = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1000);
    final List<Task> tasks = new CopyOnWriteArrayList<>();
    /** Free speed-up trials left, their length in seconds, and when the running one ends. */
    volatile int trials = 3;
    final int trialSeconds = 120;
    volatile long trialEnd;

    public static class Task {
        public final long id;
        public final int type;
        public final String name;
        public final boolean isDir;
        final File src;
        final File dst;
        public volatile long size;
        public volatile long done;
        public volatile long speed;
        public volatile int status = WAITING;
        private List<File> files;
        private int cur;
        private long off;

        Task(long id, int type, File src, File dst) {
            this.id = id;
            this.type = type;
            this.src = src;
            this.dst = dst;
            this.name = src.getName();
            this.isDir = src.isDirectory();
            this.size = sizeOf(src);
        }

        public int category() {
            return isDir ? 6 : Pan.category(name);
        }

        void reset() {
            files = null;
            cur = 0;
            off = 0;
            done = 0;
        }
    }

    Pan() {
        dir.mkdirs();
        Thread worker = new Thread(this::work, "airdisk-baidu-transfers");
        worker.setDaemon(true);
        worker.start();
    }

    public boolean valid(String token) {
        return token != null && tokens.contains(token);
    }

    /** The account's sign-ins expire: every token handed out so far stops working. */
    public void expire() {
        tokens.clear();
    }

    String issueToken() {
        String t = "121." + UUID.randomUUID().toString().replace("-", "");
        tokens.add(t);
        return t;
    }

    /** The file behind a netdisk path, or null outside the netdisk. */
    public File file(String path) {
        File f = new File(dir, path == null ? "" : path).toPath().normalize().toFile();
        return f.toPath().startsWith(dir.toPath()) ? f : null;
    }

    public String path(File f) {
        String rel = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return "/" + rel;
    }

    public long fsId(File f) {
        return ids.computeIfAbsent(path(f), p -> nextId.incrementAndGet());
    }

    /**
     * Only ids already handed out by fsId are found, that is, those of files listed or created
     * through the API; any other file gives null, whereas every file on Baidu's netdisk has an
     * fs_id.
     */
    public File byFsId(long id) {
        for (Map.Entry<String, Long> e : ids.entrySet()) {
            if (e.getValue() == id) {
                return file(e.getKey());
            }
        }
        return null;
    }

    /** A folder's entries, folders first, by "name", "time" or "size". */
    static List<File> list(File folder, String order, boolean desc) {
        File[] all = folder == null ? null : folder.listFiles();
        List<File> list = new ArrayList<>();
        for (File f : all == null ? new File[0] : all) {
            list.add(f);
        }
        Comparator<File> c = "time".equals(order) ? Comparator.comparingLong(File::lastModified)
                : "size".equals(order) ? Comparator.comparingLong(File::length) : Comparator.comparing(File::getName);
        list.sort(Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(desc ? c.reversed() : c));
        return list;
    }

    /** 1 video, 2 audio, 3 picture, 4 document, 5 application, 6 other, 7 torrent. */
    static int category(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String[][] kinds = {{"mp4", "mkv", "avi", "mov", "wmv", "flv", "rmvb", "3gp", "m4v", "ts"},
                {"mp3", "wav", "flac", "aac", "ape", "ogg", "m4a", "wma"},
                {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"},
                {"txt", "doc", "docx", "pdf", "xls", "xlsx", "ppt", "pptx", "md"}, {"apk", "exe", "ipa"}};
        for (int i = 0; i < kinds.length; i++) {
            for (String k : kinds[i]) {
                if (k.equals(ext)) {
                    return i + 1;
                }
            }
        }
        return "torrent".equals(ext) ? 7 : 6;
    }

    static long sizeOf(File f) {
        File[] children = f.listFiles();
        long n = f.isFile() ? f.length() : 0;
        for (File c : children == null ? new File[0] : children) {
            n += sizeOf(c);
        }
        return n;
    }

    /** Adds a transfer of src into the folder dstDir; the number of tasks added (0 or 1). */
    public int add(int type, File src, File dstDir) {
        if (src == null || !src.exists() || dstDir == null) {
            return 0;
        }
        tasks.add(new Task(nextId.incrementAndGet(), type, src, new File(dstDir, src.getName())));
        return 1;
    }

    public List<Task> tasks(int type) {
        return tasks.stream().filter(t -> t.type == type).collect(Collectors.toList());
    }

    /** action 1 pause, 2 resume, 3 delete, 4 retry. */
    public void operate(Task t, int action) {
        if (action == 1 && (t.status == RUNNING || t.status == WAITING)) {
            t.status = PAUSED;
        } else if (action == 2 && t.status == PAUSED) {
            t.status = WAITING;
        } else if (action == 3) {
            t.status = FAILED;
            tasks.remove(t);
        } else if (action == 4 && t.status == FAILED) {
            t.reset();
            t.status = WAITING;
        }
    }

    public Task task(long id) {
        for (Task t : tasks) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** One task at a time moves at the account's speed, doubled during a speed-up trial. */
    private void work() {
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            Task t = tasks.stream().filter(x -> x.status == RUNNING).findFirst()
                    .orElse(tasks.stream().filter(x -> x.status == WAITING).findFirst().orElse(null));
            if (t == null) {
                continue;
            }
            if (t.status == WAITING) {
                t.status = RUNNING;
            }
            long rate = System.currentTimeMillis() < trialEnd || vip == 2 ? speed * 2 : speed;
            try {
                step(t, rate / 10);
                t.speed = rate;
            } catch (IOException e) {
                t.status = FAILED;
            }
            if (t.status != RUNNING) {
                t.speed = 0;
            }
        }
    }

    private void step(Task t, long budget) throws IOException {
        if (t.files == null) {
            if (!t.src.exists()) {
                throw new IOException("gone: " + t.src);
            }
            t.files = new ArrayList<>();
            collect(t.src, t.files);
            t.size = sizeOf(t.src);
        }
        while (budget > 0 && t.cur < t.files.size() && t.status == RUNNING) {
            File s = t.files.get(t.cur);
            File d = new File(t.dst, t.src.toPath().relativize(s.toPath()).toString());
            if (s.isDirectory()) {
                d.mkdirs();
                t.cur++;
                continue;
            }
            d.getParentFile().mkdirs();
            try (RandomAccessFile in = new RandomAccessFile(s, "r"); RandomAccessFile out = new RandomAccessFile(d, "rw")) {
                if (t.off == 0) {
                    out.setLength(0);
                }
                in.seek(t.off);
                out.seek(t.off);
                byte[] buf = new byte[(int) Math.min(budget, 256 * 1024)];
                int n = in.read(buf);
                if (n <= 0) {
                    t.cur++;
                    t.off = 0;
                    continue;
                }
                out.write(buf, 0, n);
                t.off += n;
                t.done += n;
                budget -= n;
            }
        }
        if (t.cur >= t.files.size() && t.status == RUNNING) {
            t.done = t.size;
            t.status = DONE;
        }
    }

    private static void collect(File f, List<File> out) {
        out.add(f);
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            collect(c, out);
        }
    }
}
