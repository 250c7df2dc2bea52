/*
 * Backs up the phone's contacts to the device and restores them, with every job reporting through
 * the base class's start, progress and complete. A backup reads the phone's contact rows into Card
 * objects and writes them as vCard text. If the text's MD5 matches the newest backup on the
 * device, it stops; otherwise it streams the bytes up and logs a row with BackupCLogDBManager. A
 * recovery downloads a backup, parses it back into Cards and inserts them in batches of
 * ContentProviderOperations. Card is the shared model between the phone reader, the vCard writer,
 * the parser and the inserter.
 */
package com.zenribex.airdiskhdd.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.BackupCLogDBManager;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.airdiskhdd.model.ContactsConfig;
import com.zenribex.airdiskhdd.utils.ContactStaticValue;
import com.zenribex.airdiskhdd.utils.GetBakLocationTools;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.airdiskhdd.utils.TransTools;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMDelete;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStreamBackup;
import com.zenribex.dmsdk.model.DMStreamDownload;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contacts backup: the phone's contacts (names, numbers, e-mails) as one vCard 3.0 file
 * "contacts_<yyyyMMddHHmmss>_<count>.vcf" in the Contacts folder of this phone's backup folder on
 * the device; recovery reads such a file back into the phone's contacts.
 */
public class ContactsInfoImpl extends AbstractBackupInfo {
    /**
     * Group 1 is the 14-digit time that nameFormat() writes and parses, and group 2 is the contact
     * count; files whose names do not match are not listed as backups.
     */
    private static final Pattern NAME = Pattern.compile("contacts_(\\d{14})_(\\d+)\\.vcf");
    /**
     * Entries asked for per listing call; the offset moves on by this much each round.
     */
    private static final int PAGE = 100;

    public ContactsInfoImpl(Context context, BackupInfoListener listener) {
        super(context, listener);
    }

    /**
     * One contact in memory; its strings start as "" and readers pass values through nz, so none
     * is null. Each tels entry is {CELL|HOME|WORK|VOICE, number} and each emails entry is
     * {HOME|WORK|INTERNET, address}.
     */
    static final class Card {
        String fn = "";
        String given = "";
        String family = "";
        final List<String[]> tels = new ArrayList<>();
        final List<String[]> emails = new ArrayList<>();
    }

    @Override
    public boolean getBackupState() {
        // The setting row is keyed by the current device (BaseValue.mac); with no row the state
        // reads as off.
        BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
        return bean != null && bean.bakContacts == 1;
    }

    @Override
    public void setBackupState(boolean backupState) {
        BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
        // With no setting row for this device, the call changes nothing.
        if (bean != null) {
            bean.bakContacts = backupState ? 1 : 0;
            BackupSettingDB.getInstance().updateDiskMac(bean);
        }
    }

    private static SimpleDateFormat nameFormat() {
        // A new formatter per call keeps a SimpleDateFormat, which is not thread-safe, from being
        // shared. Locale.US keeps the digits ASCII so names still match the \d{14} pattern.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    }

    private DMStorage storage() {
        // Null when there is no backup disk; every caller checks for that first.
        return GetBakLocationTools.getBakStorage(DMSdk.getInstance().getStorageInfo());
    }

    @Override
    public int backup() throws Exception {
        // Called before any check, so the job is RUNNING and pause() takes effect even during the
        // early download.
        start();
        DMStorage storage = storage();
        if (storage == null) {
            return complete(false, 0, 0);
        }
        List<Card> cards = readPhoneContacts(mContext.getContentResolver());
        if (cards.isEmpty()) {
            // An empty list also covers a null cursor in readPhoneContacts.
            return complete(false, 16, 0);
        }
        StringBuilder text = new StringBuilder();
        for (Card card : cards) {
            text.append(toVCard(card));
        }
        byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
        List<ContactsConfig> old = getBackupInfoDscreptionList();
        // The list is sorted newest first, so only the latest backup is compared. Its download
        // reports through progress(). Any result other than success, including a stop, makes
        // download throw, and the exception leaves backup() without a completion code.
        if (!old.isEmpty() && MD5Tools.toMD5(text.toString()).equals(MD5Tools.toMD5(download(old.get(0).path)))) {
            return complete(false, 18, cards.size());
        }
        long now = System.currentTimeMillis();
        String dir = GetBakLocationTools.getContactsBakPath(storage);
        // With 3 cards the name is "contacts_" plus the 14-digit time plus "_3.vcf", which NAME
        // matches when listed.
        String path = dir + "/contacts_" + nameFormat().format(now) + "_" + cards.size() + ".vcf";
        DMStreamBackup task = new DMStreamBackup(new ByteArrayInputStream(data), MD5Tools.toMD5(path + now), dir, path,
                now, data.length, (uid, total, current) -> progress(current, total) ? -1 : 0);
        int ret = DMSdk.getInstance().streamBackupFile(task);
        if (ret == DMRet.ACTION_SUCCESS) {
            try {
                // This can throw IOException when the log folder cannot be created; that is only
                // printed, and the backup still counts as successful.
                new BackupCLogDBManager(mContext, TransTools.CONTACTS_DB_FOLDER_PATH, TransTools.C_BAKLOG_DBNAME)
                        .addContactRecord(cards.size(), now);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return complete(true, 0, cards.size());
        }
        // A cancel or pause-interrupt gives 17; any other failure gives 13.
        return isCancelled() || ret == -1 ? complete(false, 17, 0) : complete(false, 13, 0);
    }

    /** The contacts backups on the device, newest first. */
    @Override
    public List<ContactsConfig> getBackupInfoDscreptionList() throws Exception {
        DMStorage storage = storage();
        if (storage == null) {
            throw new IOException("no backup disk");
        }
        String dir = GetBakLocationTools.getContactsBakPath(storage);
        List<ContactsConfig> ret = new ArrayList<>();
        // Pages are read until one comes back empty.
        for (int offset = 0; ; offset += PAGE) {
            DMFilePage page = DMSdk.getInstance().getFileListByPage(dir, offset, PAGE, 0);
            // A missing Contacts folder means no backup has been made yet, so the result is an
            // empty list rather than an error.
            if (page != null && page.errorCode == DMRet.ERROR_FILE_IS_NOT_EXIST) {
                break;
            }
            // A null page or any other error code fails the whole listing, so no partial list is
            // returned.
            if (page == null || page.errorCode != 0) {
                throw new IOException("cannot list " + dir);
            }
            if (page.getFiles() == null || page.getFiles().isEmpty()) {
                break;
            }
            for (DMFile file : page.getFiles()) {
                Matcher m = NAME.matcher(file.mName);
                // Folders and names that do not match are skipped; a name whose time or count will
                // not parse skips only that file.
                if (!file.isDir && m.matches()) {
                    try {
                        long time = nameFormat().parse(m.group(1)).getTime();
                        ret.add(new ContactsConfig(file.mPath, file.mName, time, file.mSize, Integer.parseInt(m.group(2))));
                    } catch (ParseException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Newest first by the time in the file name, not the device's file time; backup() relies
        // on index 0 being the latest.
        Collections.sort(ret, (a, b) -> Long.compare(b.time, a.time));
        return ret;
    }

    private String download(String path) throws IOException {
        // The whole file is held in memory and decoded as UTF-8, the same charset backup() encodes
        // with.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int ret = DMSdk.getInstance().streamDownload(new DMStreamDownload(path, out,
                (uid, total, done) -> progress(done, total) ? -1 : 0));
        if (ret != DMRet.ACTION_SUCCESS) {
            throw new IOException("download " + path + ": " + ret);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** REPLACE deletes the phone's contacts first; COVER adds those whose name is not on the phone. */
    @Override
    public void recover(RecoverMode recoverMode, AbstractBackupInfoDscreption dscreption) throws InterruptedException {
        start();
        ContentResolver resolver = mContext.getContentResolver();
        // Counts contacts queued for insert; it is the total passed to every completion.
        int added = 0;
        try {
            List<Card> cards = parse(download(dscreption.path));
            Set<String> existing = new HashSet<>();
            if (recoverMode == RecoverMode.REPLACE) {
                // No selection, so every raw contact the resolver exposes is deleted before
                // inserting.
                resolver.delete(RawContacts.CONTENT_URI, null, null);
            } else {
                for (Card card : readPhoneContacts(resolver)) {
                    // Display names are the duplicate key for COVER.
                    existing.add(card.fn);
                }
            }
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            int inBatch = 0;
            for (int i = 0; i < cards.size(); i++) {
                // On a stop, the queued operations are applied first, so the contacts counted in
                // added are written, and then 17 is reported.
                if (progress(i, cards.size())) {
                    if (!ops.isEmpty()) {
                        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                    }
                    complete(false, 17, added);
                    return;
                }
                Card card = cards.get(i);
                // For COVER, existing.add is false for a name already on the phone and also for a
                // repeat inside the backup. With two cards named "Ann" and no "Ann" on the phone,
                // only the first is inserted.
                if (recoverMode == RecoverMode.REPLACE || existing.add(card.fn)) {
                    insertOps(card, ops);
                    added++;
                    // Batches are counted in contacts, not operations; one contact with 2 numbers
                    // and 1 e-mail adds 5 operations. The list is cleared only after it is
                    // applied, because back references are indexes into the current batch.
                    if (++inBatch == ContactStaticValue.ONE_BATCH_COUNT) {
                        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                        ops.clear();
                        inBatch = 0;
                    }
                }
            }
            if (!ops.isEmpty()) {
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            }
            // Reports the end as max of max; the returned stop flag no longer matters.
            progress(cards.size(), cards.size());
            complete(true, 22, added);
        } catch (Exception e) {
            e.printStackTrace();
            complete(false, 13, added);
        }
    }

    @Override
    public void delete(AbstractBackupInfoDscreption dscreption) throws Exception {
        start();
        // Success reports a total of 1; failure reports 24 with 0.
        int ret = DMSdk.getInstance().delete(new DMDelete(dscreption.path, (uid, total, done) -> progress(done, total) ? -1 : 0));
        if (ret == DMRet.ACTION_SUCCESS) {
            complete(true, 23, 1);
        } else {
            complete(false, 24, 0);
        }
    }

    // ---- phone contacts ----

    static List<Card> readPhoneContacts(ContentResolver resolver) {
        // Rows come ordered by contact id, and the map groups them per contact in first-seen
        // order.
        LinkedHashMap<Long, Card> cards = new LinkedHashMap<>();
        // Columns map to index 0 id, 1 MIME type, 2 DATA1, 3 DATA2, 4 DATA3. DATA1 is the display
        // name, number or address; for names DATA2 and DATA3 are given and family; for phones and
        // e-mails DATA2 is the type.
        Cursor c = resolver.query(Data.CONTENT_URI,
                new String[]{Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3},
                Data.MIMETYPE + " IN (?,?,?)",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE},
                Data.CONTACT_ID);
        if (c == null) {
            return new ArrayList<>();
        }
        try {
            while (c.moveToNext()) {
                Card card = cards.get(c.getLong(0));
                if (card == null) {
                    card = new Card();
                    cards.put(c.getLong(0), card);
                }
                String mime = c.getString(1);
                String data1 = nz(c.getString(2));
                // If a contact has several name rows, the last one read overwrites the earlier
                // ones.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    card.fn = data1;
                    card.given = nz(c.getString(3));
                    card.family = nz(c.getString(4));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    card.tels.add(new String[]{phoneType(c.getInt(3)), data1});
                } else {
                    card.emails.add(new String[]{c.getInt(3) == Email.TYPE_HOME ? "HOME" : c.getInt(3) == Email.TYPE_WORK ? "WORK" : "INTERNET", data1});
                }
            }
        } finally {
            c.close();
        }
        for (Card card : cards.values()) {
            if (card.fn.isEmpty()) {
                // A contact with no name takes its first number, else its first e-mail, else "". A
                // number-only contact "555" becomes fn "555", which then serves as its COVER key.
                card.fn = !card.tels.isEmpty() ? card.tels.get(0)[1] : !card.emails.isEmpty() ? card.emails.get(0)[1] : "";
            }
        }
        return new ArrayList<>(cards.values());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String phoneType(int type) {
        // Any other type becomes VOICE, and insertOps maps VOICE to TYPE_OTHER, so a fax number
        // comes back as "other".
        return type == Phone.TYPE_MOBILE ? "CELL" : type == Phone.TYPE_HOME ? "HOME" : type == Phone.TYPE_WORK ? "WORK" : "VOICE";
    }

    private static void insertOps(Card card, ArrayList<ContentProviderOperation> ops) {
        // Index of this contact's raw-contact insert within the batch; each data row below refers
        // back to it.
        int back = ops.size();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, card.fn)
                .withValue(StructuredName.GIVEN_NAME, card.given).withValue(StructuredName.FAMILY_NAME, card.family).build());
        for (String[] tel : card.tels) {
            int type = tel[0].equals("CELL") ? Phone.TYPE_MOBILE : tel[0].equals("HOME") ? Phone.TYPE_HOME
                    : tel[0].equals("WORK") ? Phone.TYPE_WORK : Phone.TYPE_OTHER;
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, tel[1]).withValue(Phone.TYPE, type).build());
        }
        for (String[] email : card.emails) {
            int type = email[0].equals("HOME") ? Email.TYPE_HOME : email[0].equals("WORK") ? Email.TYPE_WORK : Email.TYPE_OTHER;
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, back)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, email[1]).withValue(Email.TYPE, type).build());
        }
    }

    // ---- vCard 3.0 ----

    static String toVCard(Card card) {
        // Lines end with CRLF as vCard requires.
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        sb.append("FN:").append(esc(card.fn)).append("\r\n");
        // N is family;given;;; with the last three components left empty.
        sb.append("N:").append(esc(card.family)).append(';').append(esc(card.given)).append(";;;\r\n");
        for (String[] tel : card.tels) {
            sb.append("TEL;TYPE=").append(tel[0]).append(':').append(esc(tel[1])).append("\r\n");
        }
        for (String[] email : card.emails) {
            sb.append("EMAIL;TYPE=").append(email[0]).append(':').append(esc(email[1])).append("\r\n");
        }
        return sb.append("END:VCARD\r\n").toString();
    }

    private static String esc(String s) {
        // Backslashes are escaped first so the backslashes added for ';' and ',' are not doubled.
        // CR is dropped and LF becomes "\n": "a;b" becomes "a\;b".
        return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r", "").replace("\n", "\\n");
    }

    /**
     * A backslash yields the next character literally, except n or N, which becomes a newline.
     * "a\;b" gives "a;b", and a lone trailing backslash is kept.
     */
    private static String unesc(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    static List<Card> parse(String text) {
        List<Card> cards = new ArrayList<>();
        Card card = null;
        // Folded lines (a newline followed by a space or tab) are joined before splitting into
        // lines.
        for (String line : text.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // Only the key is upper-cased, so values keep their case.
            String key = line.substring(0, colon).toUpperCase(Locale.US);
            String value = line.substring(colon + 1);
            String prop = key.split(";")[0];
            // Drops parameters and any group prefix: "item1.TEL;TYPE=CELL" gives "TEL".
            prop = prop.substring(prop.lastIndexOf('.') + 1);
            if (prop.equals("BEGIN")) {
                card = new Card();
            } else if (card == null) {
                continue;
            } else if (prop.equals("END")) {
                cards.add(card);
                card = null;
            } else if (prop.equals("FN")) {
                card.fn = unesc(value);
            } else if (prop.equals("N")) {
                // Splits on semicolons that have no backslash before them and keeps empty parts.
                // "Doe;John;;;" gives family "Doe" and given "John".
                String[] parts = value.split("(?<!\\\\);", -1);
                card.family = unesc(parts[0]);
                card.given = parts.length > 1 ? unesc(parts[1]) : "";
            } else if (prop.equals("TEL")) {
                // Searches the whole key, so CELL wins over HOME when both appear; anything else
                // becomes VOICE.
                String type = key.contains("CELL") ? "CELL" : key.contains("HOME") ? "HOME" : key.contains("WORK") ? "WORK" : "VOICE";
                card.tels.add(new String[]{type, unesc(value)});
            } else if (prop.equals("EMAIL")) {
                String type = key.contains("HOME") ? "HOME" : key.contains("WORK") ? "WORK" : "INTERNET";
                card.emails.add(new String[]{type, unesc(value)});
            }
        }
        for (Card c : cards) {
            if (c.fn.isEmpty()) {
                // A card with no FN takes given and family: given "Ann" with an empty family gives
                // "Ann".
                c.fn = (c.given + " " + c.family).trim();
            }
        }
        return cards;
    }
}
