/*
 * Writes a single file, or a folder tree found by recursion, into one zip stream. Entry names
 * start with src's own name, so the archive holds src itself rather than only its contents.
 */
package com.zenribex.airdiskhdd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    /**
     * Writes src (a file, or a folder with everything below it) into the zip file dest.
     */
    public static void zip(File src, File dest) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            add(out, src, src.getName());
        }
    }

    /**
     * A folder gets its own entry ending in "/" before its children. For example, folder "photos"
     * holding "a.jpg" yields "photos/" and then "photos/a.jpg". When listFiles returns null, only
     * the empty folder entry is written.
     */
    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, and the loop also stops on a zero-length read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        out.closeEntry();
    }
}
