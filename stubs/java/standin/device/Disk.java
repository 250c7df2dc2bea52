// Stands in for the device's hard disk: a folder on this machine that the device mounts at
// /tmp/mnt/<name>, with the file operations the device runs on it.
package standin.device;

import com.zenribex.dmsdk.model.DMRet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class Disk {

    /** Progress of a running operation; returns false when the client asks to stop. */
    interface Progress {
        boolean step(long total, long done, int doneNum, int totalNum);
    }

    static final int STOPPED = -1;
    private static final long STEP = 1 << 20;

    public final String name;
    /** Device path of the disk, /tmp/mnt/<name>. */
    public final String root;
    /** The folder on this machine. */
    public final File dir;

    Disk(String name, File dir) {
        this.name = name;
        this.root = AirDisk.MNT + name;
        this.dir = dir.getAbsoluteFile().toPath().normalize().toFile();
        this.dir.mkdirs();
    }

    /** The file behind a device path, or null when the path is not on this disk. */
    public File file(String path) {
        if (path == null) {
            return null;
        }
        path = path.replaceAll("/+", "/").replaceAll("(.)/$", "$1");
        if (path.equals(root)) {
            return dir;
        }
        if (!path.startsWith(root + "/")) {
            return null;
        }
        Path p = dir.toPath().resolve(path.substring(root.length() + 1)).normalize();
        return p.startsWith(dir.toPath()) ? p.toFile() : null;
    }

    public String path(File f) {
        String rel = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return rel.isEmpty() ? root : root + "/" + rel;
    }

    static boolean hidden(File f) {
        return f.getName().startsWith(".");
    }

    /** Entries of a folder, folders first, in the order of DMFileSort's types 0..5. */
    List<File> list(File folder, boolean showHidden, int sort) {
        File[] all = folder.listFiles();
        List<File> ret = new ArrayList<>();
        for (File f : all == null ? new File[0] : all) {
            if (showHidden || !hidden(f)) {
                ret.add(f);
            }
        }
        ret.sort(order(sort));
        return ret;
    }

    static Comparator<File> order(int sort) {
        Comparator<File> key;
        if (sort == 2 || sort == 3) {
            key = Comparator.comparingLong(File::lastModified);
        } else if (sort == 4 || sort == 5) {
            key = Comparator.comparingLong(File::length);
        } else {
            key = Comparator.comparing(f -> f.getName().toLowerCase());
        }
        if (sort % 2 == 1) {
            key = key.reversed();
        }
        return Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(key);
    }

    /** Files (not folders) under from, recursively, that pass filter. */
    List<File> walk(File from, boolean showHidden, Predicate<File> filter) {
        List<File> ret = new ArrayList<>();
        for (File f : list(from, showHidden, 0)) {
            if (f.isDirectory()) {
                ret.addAll(walk(f, showHidden, filter));
            } else if (filter.test(f)) {
                ret.add(f);
            }
        }
        return ret;
    }

    static long size(File f) {
        long n = f.isDirectory() ? 0 : f.length();
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            n += size(c);
        }
        return n;
    }

    /** Target of a copy, move or transfer: into des when des is a folder, else des itself. */
    static File target(File src, File des) {
        return des.isDirectory() ? new File(des, src.getName()) : des;
    }

    /** Copies a file or folder tree to dst (which must not exist); a stopped copy leaves no dst. */
    int copy(File src, File dst, Progress p) {
        if (!src.exists()) {
            return DMRet.ERROR_FILE_IS_NOT_EXIST;
        }
        if (dst.exists() || dst.toPath().startsWith(src.toPath())) {
            return DMRet.ERROR_FILE_COPY;
        }
        long total = size(src);
        if (total > dst.getParentFile().getUsableSpace()) {
            return DMRet.ERROR_FILE_OUT_OF_SPACE;
        }
        long[] done = {0};
        try {
            if (!p.step(total, 0, 0, 1) || !copyTree(src, dst, total, done, p) || !p.step(total, total, 1, 1)) {
                deleteTree(dst); // stopped: the part copy goes
                return STOPPED;
            }
            return 0;
        } catch (IOException e) {
            return DMRet.ERROR_FILE_COPY;
        }
    }

    private boolean copyTree(File src, File dst, long total, long[] done, Progress p) throws IOException {
        if (src.isDirectory()) {
            if (!dst.mkdirs()) {
                throw new IOException("mkdir " + dst);
            }
            for (File c : list(src, true, 0)) {
                if (!copyTree(c, new File(dst, c.getName()), total, done, p)) {
                    return false;
                }
            }
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            if (!pipe(in, out, total, done, p)) {
                return false;
            }
        }
        dst.setLastModified(src.lastModified());
        return true;
    }

    /** Copies a stream, reporting each MiB; false when the client stopped it. */
    static boolean pipe(InputStream in, OutputStream out, long total, long[] done, Progress p) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long reported = done[0];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            done[0] += n;
            if (done[0] - reported >= STEP) {
                reported = done[0];
                if (!p.step(total, done[0], 0, 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Moves by renaming, or by copy and delete across file systems. */
    int move(File src, File dst, Progress p) {
        if (!src.exists()) {
            return DMRet.ERROR_FILE_IS_NOT_EXIST;
        }
        if (dst.exists()) {
            return DMRet.ERROR_FILE_COPY;
        }
        long total = size(src);
        if (src.renameTo(dst)) {
            return p.step(total, total, 1, 1) ? 0 : STOPPED;
        }
        int ret = copy(src, dst, p);
        return ret == 0 && !deleteTree(src) ? DMRet.ERROR_FILE_DELETE : ret;
    }

    /** Deletes the files and folders one by one, reporting bytes and count after each. */
    int delete(List<File> files, Progress p) {
        long total = 0;
        for (File f : files) {
            if (!f.exists()) {
                return DMRet.ERROR_FILE_IS_NOT_EXIST;
            }
            total += size(f);
        }
        long done = 0;
        if (!p.step(total, 0, 0, files.size())) {
            return STOPPED;
        }
        for (int i = 0; i < files.size(); i++) {
            done += size(files.get(i));
            if (!deleteTree(files.get(i))) {
                return DMRet.ERROR_FILE_DELETE;
            }
            if (!p.step(total, done, i + 1, files.size())) {
                return STOPPED;
            }
        }
        return 0;
    }

    static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            deleteTree(c);
        }
        return f.delete();
    }
}
