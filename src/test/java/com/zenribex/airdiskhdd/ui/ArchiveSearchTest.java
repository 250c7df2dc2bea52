/*
 * Exercises archives stored on the device and file search, writing test files straight into the
 * device's disk folder before the app connects. The FilesTest helpers handle connecting, browsing
 * with open and row, select and type, while started waits for the next activity. One archive is
 * built with ZipOutputStream. The locked archive is written byte by byte by lockedZip, which
 * encrypts a single stored entry with the traditional PKWARE scheme through mix and crc. The
 * h2000dp qualifier sets a 2000 dp screen height for every test.
 */
package com.zenribex.airdiskhdd.ui;

import static com.zenribex.airdiskhdd.ui.FilesTest.button;
import static com.zenribex.airdiskhdd.ui.FilesTest.connect;
import static com.zenribex.airdiskhdd.ui.FilesTest.holds;
import static com.zenribex.airdiskhdd.ui.FilesTest.open;
import static com.zenribex.airdiskhdd.ui.FilesTest.put;
import static com.zenribex.airdiskhdd.ui.FilesTest.row;
import static com.zenribex.airdiskhdd.ui.FilesTest.select;
import static com.zenribex.airdiskhdd.ui.FilesTest.type;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.device.AirDisk;

/** Archives on the device (look inside, extract) and file search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ArchiveSearchTest {
    /**
     * The folder behind the device's disk; the tests reach files written here through the disk1
     * entry in the app.
     */
    private static final File DISK = AirDisk.get().disk.dir;

    @Test
    public void archiveListsAndExtractsSelectedEntry() throws Exception {
        // Two entries, one inside a subfolder, so extracting only the selected entry can be told
        // apart from extracting everything.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(DISK, "pack.zip")))) {
            z.putNextEntry(new ZipEntry("inner/a.txt"));
            z.write("entry a".getBytes());
            z.putNextEntry(new ZipEntry("b.txt"));
            z.write("entry b".getBytes());
        }
        Activity main = connect();
        open(main, "disk1", "pack.zip");
        row(main, "pack.zip").performClick();
        // Tapping a zip row must open ZipAllFileActivity, the archive browser.
        Activity zip = started();
        assertTrue(zip instanceof ZipAllFileActivity);
        assertTrue(AppRun.until(() -> row(zip, "inner") != null && row(zip, "b.txt") != null, 5000));
        open(zip, "inner", "a.txt");
        select(zip, "a.txt");
        zip.findViewById(R.id.tv_zip_extract_to).performClick();
        // The selected entry is extracted into the disk root by its bare name, without the inner
        // folder, and b.txt must not appear beside it.
        File out = new File(DISK, "a.txt");
        assertTrue(AppRun.until(() -> holds(out, "entry a"), 10000));
        assertTrue(!new File(DISK, "b.txt").exists());
    }

    @Test
    public void lockedArchiveAsksItsPassword() throws Exception {
        lockedZip(new File(DISK, "locked.zip"), "secret123", "note.txt", "hidden text".getBytes());
        Activity main = connect();
        open(main, "disk1", "locked.zip");
        row(main, "locked.zip").performClick();
        // An encrypted entry brings up a password dialog instead of the archive screen.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        type(ShadowDialog.getLatestDialog(), "wrongpass");
        button(R.id.udlg_btn_right);
        // After a wrong password the dialog stays open with its error note shown, and no screen
        // starts.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_errornote).getVisibility() == View.VISIBLE, 5000));
        assertNull(AppRun.next());
        type(ShadowDialog.getLatestDialog(), "secret123");
        // With the right password the archive screen opens and the entry can be extracted with its
        // plain content.
        button(R.id.udlg_btn_right);
        Activity zip = started();
        assertTrue(AppRun.until(() -> row(zip, "note.txt") != null, 5000));
        select(zip, "note.txt");
        zip.findViewById(R.id.tv_zip_extract_to).performClick();
        File out = new File(DISK, "note.txt");
        assertTrue(AppRun.until(() -> holds(out, "hidden text"), 10000));
    }

    @Test
    public void searchFindsByPartOfNameAndOpensFolder() throws Exception {
        put("Trips/HolidayPics/beach.txt", "sand");
        put("Docs/holiday-plan.txt", "plan");
        put("Docs/work.txt", "work");
        Activity main = connect();
        main.findViewById(R.id.main_search).performClick();
        Activity search = started();
        assertTrue(search instanceof FileSearchActivity);
        ((EditText) search.findViewById(R.id.files_search_edit)).setText("HOLI");
        search.findViewById(R.id.files_search_btn).performClick();
        assertTrue(AppRun.until(() -> row(search, "holiday-plan.txt") != null && row(search, "HolidayPics") != null, 5000));
        assertNull(row(search, "work.txt"));
        // Tapping a found folder closes search and shows that folder's content on the main screen.
        row(search, "HolidayPics").performClick();
        assertTrue(search.isFinishing());
        assertTrue(AppRun.until(() -> row(main, "beach.txt") != null, 5000));
    }

    private static Activity started() {
        Activity[] next = new Activity[1];
        // Waits up to 5 s for the next started activity; if none arrives the test fails.
        assertTrue(AppRun.until(() -> (next[0] = AppRun.next()) != null, 5000));
        return next[0];
    }

    /** A zip with one stored entry encrypted under pwd with the traditional PKWARE scheme. */
    private static void lockedZip(File f, String pwd, String name, byte[] data) throws Exception {
        // The CRC of the plain data is used in three places: its top byte is the encryption
        // header's check byte, and the whole value goes into both zip headers.
        CRC32 crc = new CRC32();
        crc.update(data);
        // The scheme's fixed starting keys, which each password byte then updates.
        int[] keys = {0x12345678, 0x23456789, 0x34567890};
        for (byte c : pwd.getBytes()) {
            mix(keys, c);
        }
        // A 12-byte encryption header comes before the data. Bytes 0 to 10 stay zero and byte 11
        // holds the CRC's top byte, which a reader compares after decrypting to test the password;
        // for example, a CRC of 0xA1B2C3D4 gives 0xA1.
        byte[] body = new byte[12 + data.length];
        body[11] = (byte) (crc.getValue() >>> 24);
        System.arraycopy(data, 0, body, 12, data.length);
        // Every header and data byte is XORed with a keystream byte taken from key 2; the keys are
        // then updated with the plain byte, which is also the byte decryption will see.
        for (int i = 0; i < body.length; i++) {
            int t = (keys[2] | 2) & 0xffff;
            byte plain = body[i];
            // t is 16 bits with bit 1 set; int overflow in t * (t ^ 1) still leaves the low 32
            // bits right, and only bits 8 to 15 survive the shift and the byte cast.
            body[i] ^= (byte) ((t * (t ^ 1)) >>> 8);
            mix(keys, plain);
        }
        byte[] n = name.getBytes();
        // Fixed fields take 30 + 46 + 22 = 98 bytes plus the name twice, so names of up to 51
        // bytes fit in 200 spare bytes.
        ByteBuffer b = ByteBuffer.allocate(200 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        // Local file header: version 20, flag 1 marks the entry encrypted, method 0 stores it
        // uncompressed, then time and date, the CRC, the compressed size including the 12-byte
        // header, the plain size, the name length and no extra field.
        b.putInt(0x04034b50).putShort((short) 20).putShort((short) 1).putShort((short) 0).putInt(0x00210000)
                .putInt((int) crc.getValue()).putInt(body.length).putInt(data.length)
                .putShort((short) n.length).putShort((short) 0).put(n).put(body);
        // Start of the central directory, needed by the end record.
        int cd = b.position();
        // Central directory header repeating the local fields; the two zero longs fill the extra
        // and comment lengths, disk number, internal and external attributes, and a local header
        // offset of 0, since the entry starts the file.
        b.putInt(0x02014b50).putShort((short) 20).putShort((short) 20).putShort((short) 1).putShort((short) 0)
                .putInt(0x00210000).putInt((int) crc.getValue()).putInt(body.length).putInt(data.length)
                .putShort((short) n.length).putLong(0).putLong(0).put(n);
        int end = b.position();
        // End record: disk numbers 0, one entry on this disk and one in total, directory size end
        // - cd, offset cd, and no comment.
        b.putInt(0x06054b50).putInt(0).putShort((short) 1).putShort((short) 1).putInt(end - cd).putInt(cd).putShort((short) 0);
        // Writes only the bytes put so far; the unused end of the 200-byte allowance is cut off.
        Files.write(f.toPath(), Arrays.copyOf(b.array(), b.position()));
    }

    /**
     * Key update of the scheme: key 0 takes one CRC step on the byte; key 1 adds key 0's low byte
     * and then takes a linear congruential step; key 2 takes a CRC step on key 1's top byte.
     */
    private static void mix(int[] keys, byte c) {
        keys[0] = crc(keys[0], c);
        keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
        keys[2] = crc(keys[2], (byte) (keys[1] >>> 24));
    }

    private static int crc(int crc, byte b) {
        // One byte step of the reflected CRC-32 with polynomial 0xEDB88320, without the initial
        // and final inversion, which is the form the key update uses.
        crc ^= b & 0xff;
        for (int k = 0; k < 8; k++) {
            crc = (crc >>> 1) ^ ((crc & 1) != 0 ? 0xEDB88320 : 0);
        }
        return crc;
    }
}
