// Stands in for the device's archive reader: lists and opens zip entries, also those encrypted
// with the traditional PKWARE password scheme, which java.util.zip refuses.
package standin.device;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * Finds the end-of-central-directory record by scanning backward from the end of the file, then
 * builds one Entry from each central-directory record. Each entry's data is read later, on demand,
 * by reopening the file at its local header. Entries with flag bit 0 set are decrypted with the
 * traditional PKWARE key stream. A password is taken to fit when the twelfth header byte matches
 * the CRC's high byte, or the DOS time's second byte when flag bit 3 is set. open then inflates
 * method 8 entries as raw deflate and returns all other entries unchanged.
 */
final class ZipArchive {
    static final class Entry {
        String name;
        int flag;
        int method;
        int dosTime;
        long crc;
        long csize;
        long size;
        long offset;

        boolean isDirectory() {
            return name.endsWith("/");
        }

        long time() {
            int d = dosTime >>> 16;
            int t = dosTime & 0xffff;
            LocalDateTime dt = LocalDateTime.of(((d >> 9) & 0x7f) + 1980, Math.max(1, (d >> 5) & 0xf), Math.max(1, d & 0x1f),
                    (t >> 11) & 0x1f, (t >> 5) & 0x3f, Math.min(59, (t & 0x1f) * 2));
            return dt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
    }

    final List<Entry> entries = new ArrayList<>();
    private final File file;

    /** Reads the central directory at the end of the file. */
    ZipArchive(File file) throws IOException {
        this.file = file;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            int tail = (int) Math.min(raf.length(), 0xffff + 22);
            ByteBuffer b = read(raf, raf.length() - tail, tail);
            int end = tail - 22;
            while (end >= 0 && b.getInt(end) != 0x06054b50) {
                end--;
            }
            if (end < 0) {
                throw new ZipException("not a zip archive");
            }
            int count = b.getShort(end + 10) & 0xffff;
            ByteBuffer cd = read(raf, b.getInt(end + 16) & 0xffffffffL, b.getInt(end + 12));
            for (int p = 0, i = 0; i < count; i++) {
                if (cd.getInt(p) != 0x02014b50) {
                    throw new ZipException("bad central directory");
                }
                Entry e = new Entry();
                e.flag = cd.getShort(p + 8) & 0xffff;
                e.method = cd.getShort(p + 10) & 0xffff;
                e.dosTime = cd.getInt(p + 12);
                e.crc = cd.getInt(p + 16) & 0xffffffffL;
                e.csize = cd.getInt(p + 20) & 0xffffffffL;
                e.size = cd.getInt(p + 24) & 0xffffffffL;
                int nlen = cd.getShort(p + 28) & 0xffff;
                e.offset = cd.getInt(p + 42) & 0xffffffffL;
                byte[] name = new byte[nlen];
                cd.position(p + 46);
                cd.get(name);
                e.name = new String(name, StandardCharsets.UTF_8);
                entries.add(e);
                p += 46 + nlen + (cd.getShort(p + 30) & 0xffff) + (cd.getShort(p + 32) & 0xffff);
            }
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long at, int len) throws IOException {
        byte[] buf = new byte[len];
        raf.seek(at);
        raf.readFully(buf);
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
    }

    boolean encrypted() {
        return entries.stream().anyMatch(e -> (e.flag & 1) != 0);
    }

    /** Whether pwd opens every encrypted entry (the check byte of each entry's header). */
    boolean opens(String pwd) throws IOException {
        for (Entry e : entries) {
            if ((e.flag & 1) != 0 && (pwd == null || raw(e, pwd) == null)) {
                return false;
            }
        }
        return true;
    }

    /** The entry's bytes; null when the password does not fit. */
    InputStream open(Entry e, String pwd) throws IOException {
        byte[] data = raw(e, pwd);
        if (data == null) {
            return null;
        }
        InputStream in = new ByteArrayInputStream(data);
        return e.method == 8 ? new InflaterInputStream(in, new Inflater(true)) : in;
    }

    /** The stored (compressed) bytes of an entry, decrypted with pwd when it is encrypted. */
    private byte[] raw(Entry e, String pwd) throws IOException {
        byte[] data;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            ByteBuffer local = read(raf, e.offset, 30);
            long start = e.offset + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
            data = read(raf, start, (int) e.csize).array();
        }
        if ((e.flag & 1) == 0) {
            return data;
        }
        if (pwd == null || data.length < 12) {
            return null;
        }
        int[] keys = {0x12345678, 0x23456789, 0x34567890};
        for (byte c : pwd.getBytes(StandardCharsets.UTF_8)) {
            update(keys, c);
        }
        for (int i = 0; i < data.length; i++) {
            int t = (keys[2] | 2) & 0xffff;
            data[i] ^= (byte) ((t * (t ^ 1)) >>> 8);
            update(keys, data[i]);
        }
        int check = (e.flag & 8) != 0 ? (e.dosTime >>> 8) & 0xff : (int) (e.crc >>> 24);
        if ((data[11] & 0xff) != check) {
            return null;
        }
        byte[] plain = new byte[data.length - 12];
        System.arraycopy(data, 12, plain, 0, plain.length);
        return plain;
    }

    private static void update(int[] keys, byte c) {
        keys[0] = crc(keys[0], c);
        keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
        keys[2] = crc(keys[2], (byte) (keys[1] >>> 24));
    }

    private static int crc(int crc, byte b) {
        crc ^= b & 0xff;
        for (int k = 0; k < 8; k++) {
            crc = (crc >>> 1) ^ ((crc & 1) != 0 ? 0xEDB88320 : 0);
        }
        return crc;
    }
}
