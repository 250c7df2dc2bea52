/*
 * Checks that BakCLogDBHelper creates its database file under the directory and name it is given,
 * with a contact table whose bak_num and bak_time columns return an int and a long as stored.
 */
package com.zenribex.airdiskhdd.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BakCLogDBHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createsContactTableUnderTheGivenPath() {
        // The path ends in a slash because the last check joins dir and the file name with no
        // separator.
        String dir = tmp.getRoot().getAbsolutePath() + "/";
        SQLiteDatabase db = new BakCLogDBHelper(RuntimeEnvironment.getApplication(), dir, "c.db")
                .getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("bak_num", 12);
        // 1700000000000 is larger than Integer.MAX_VALUE (2147483647), so getLong must read the
        // full 64-bit value.
        v.put("bak_time", 1700000000000L);
        db.insert(BakCLogDBHelper.CONTACT_TABLE, null, v);
        try (Cursor c = db.rawQuery("SELECT bak_num, bak_time FROM contact", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(12, c.getInt(0));
            assertEquals(1700000000000L, c.getLong(1));
        }
        db.close();
        assertTrue(new File(dir + "c.db").isFile());
    }
}
