// Stands in for libDMSdk, the native library behind DMSdk's 141 natives, as a Robolectric shadow
// that talks to the AirDisk stand-in and calls DMSdk's Java callbacks as the real library does.
package standin.device;

import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.api.IDMSdk;
import com.zenribex.dmsdk.model.BaiduNasStorage;
import com.zenribex.dmsdk.model.ConnectMode;
import com.zenribex.dmsdk.model.DMAP;
import com.zenribex.dmsdk.model.DMAlbum;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMBTEnabled;
import com.zenribex.dmsdk.model.DMBaidu;
import com.zenribex.dmsdk.model.DMBaiduTaskList;
import com.zenribex.dmsdk.model.DMBindDevice;
import com.zenribex.dmsdk.model.DMBindInfo;
import com.zenribex.dmsdk.model.DMClientInfo;
import com.zenribex.dmsdk.model.DMChangeBase;
import com.zenribex.dmsdk.model.DMClients;
import com.zenribex.dmsdk.model.DMDbScanStatus;
import com.zenribex.dmsdk.model.DMDbScanStatusEnable;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMEncryptFileIsExit;
import com.zenribex.dmsdk.model.DMFWVersion;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMFilterBackupFiles;
import com.zenribex.dmsdk.model.DMFunctionlist;
import com.zenribex.dmsdk.model.DMIsEmptyVault;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMLoginVault;
import com.zenribex.dmsdk.model.DMOTA;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.DMOpenVault;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.zenribex.dmsdk.model.DMPCLoginInfo;
import com.zenribex.dmsdk.model.DMPower;
import com.zenribex.dmsdk.model.DMReboot;
import com.zenribex.dmsdk.model.DMRemoteAP;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMSambaInfo;
import com.zenribex.dmsdk.model.DMSetSambaInfo;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMThunderInfo;
import com.zenribex.dmsdk.model.DMToken;
import com.zenribex.dmsdk.model.DMUpgradeFWV2;
import com.zenribex.dmsdk.model.DMVaultPath;
import com.zenribex.dmsdk.model.DMVaultPwTips;
import com.zenribex.dmsdk.model.DMWifiSetting;
import com.zenribex.dmsdk.model.PrivateVersion;
import com.zenribex.dmsdk.model.WiredInfo;
import com.zenribex.dmsdk.util.DMFileTypeUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Finds the device, holds the session to it and runs each native on it; progress and events reach
// DMSdk's private callbacks during the blocking call. Natives it does not carry out return 10001.
@Implements(value = DMSdk.class, isInAndroidSdk = false)
public class ShadowDMSdk {
    static final String VERSION = "2.0.0";
    /** A call this stand-in does not carry out. */
    static final int UNSUPPORTED = DMRet.ERROR_INVALIDE_COMMAND;
    static final int NOT_FOUND = DMRet.ERROR_FILE_IS_NOT_EXIST;
    static final int SSID_NOT_FOUND = 10261;

    @RealObject
    private DMSdk sdk;
    private volatile Thread discovery;
    private final Map<String, DMDevice> found = new ConcurrentHashMap<>();
    private volatile AirDisk device;
    private volatile Socket session;
    private volatile String sessionId;
    private volatile boolean loggedIn;
    private volatile boolean vaultIn;
    private final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();

    /** Loading the library succeeds; the device on this machine is on from then on. */
    @Implementation
    protected static void __staticInitializer__() {
        AirDisk.get();
        standin.cloud.Cloud.start();
        standin.baidu.Baidu.start();
    }

    // ---- callbacks into DMSdk (private Java methods the library calls) ----

    private Object call(String method, Object... typeValuePairs) {
        ClassParameter<?>[] params = new ClassParameter<?>[typeValuePairs.length / 2];
        for (int i = 0; i < params.length; i++) {
            params[i] = ClassParameter.from((Class<?>) typeValuePairs[2 * i], typeValuePairs[2 * i + 1]);
        }
        return ReflectionHelpers.callInstanceMethod(sdk, method, params);
    }

    /** A device event (DMSdk.disk_changed ..) to DMSdk's listeners. */
    void deviceEvent(int status, DMChangeBase info) {
        call("onDeviceStateChangeCallBack", int.class, status, DMChangeBase.class, info);
    }

    private boolean progress(int type, int uid, long total, long done) {
        return !cancelled.remove(uid) && (Integer) call("onProgressCallBack", int.class, type, int.class, uid,
                long.class, total, long.class, done) == 0;
    }

    private boolean progress(int type, int uid, long total, long done, int doneNum, int totalNum) {
        return !cancelled.remove(uid) && (Integer) call("onProgressCallBack", int.class, type, int.class, uid,
                long.class, total, long.class, done, int.class, doneNum, int.class, totalNum) == 0;
    }

    // ---- session ----

    /** Runs a setting change on the logged-in device: 0, or err() without one. */
    private int set(Consumer<AirDisk> change) {
        AirDisk d = dev();
        if (d != null) {
            change.accept(d);
        }
        return d == null ? err() : 0;
    }

    private int get(ToIntFunction<AirDisk> value) {
        AirDisk d = dev();
        return d == null ? err() : value.applyAsInt(d);
    }

    /** The result built from the logged-in device, or the given error result without one. */
    private <T> T with(Function<AirDisk, T> result, T noSession) {
        AirDisk d = dev();
        return d == null ? noSession : result.apply(d);
    }

    /** The connected, logged-in device, or null. */
    private AirDisk dev() {
        return loggedIn && alive() ? device : null;
    }

    /** Error of a call without a logged-in session: link down, or session not (or no longer) valid. */
    private int err() {
        return alive() ? DMRet.ERROR_SESSTION_INVALID : DMRet.ERROR_NETWORK;
    }

    private boolean alive() {
        return device != null && sessionId != null && device.sessions.containsKey(sessionId);
    }

    private void closeSession() {
        try {
            if (session != null) {
                session.close();
            }
        } catch (IOException e) {
            // already closed
        }
        session = null;
        sessionId = null;
        if (device != null) {
            device.watchers.remove(this);
        }
        device = null;
        loggedIn = false;
        vaultIn = false;
    }

    // ---- A. service / discovery / session / login ----

    @Implementation
    protected int nativeStartService2(String ip, String cachePath, String[] prefix) {
        if (discovery == null) {
            discovery = new Thread(() -> discover(prefix), "DMSdk-discovery");
            discovery.setDaemon(true);
            discovery.start();
        }
        return 0;
    }

    /** Looks for devices once a second, reporting each one that appears (0) or goes (1). */
    private void discover(String[] prefix) {
        while (!Thread.currentThread().isInterrupted()) {
            AirDisk d = AirDisk.get();
            boolean visible = d.online && (prefix == null || Arrays.stream(prefix).anyMatch(d.model::startsWith));
            DMDevice known = found.get(d.mac);
            if (visible && (known == null || !known.getName().equals(d.ssid))) {
                DMDevice dm = new DMDevice(d.ssid, d.ip, d.mac, d.model);
                found.put(d.mac, dm);
                if (known == null) {
                    call("onDeviceListChangeCallBack", int.class, 0, DMDevice.class, dm);
                }
            } else if (!visible && known != null) {
                found.remove(d.mac);
                call("onDeviceListChangeCallBack", int.class, 1, DMDevice.class, known);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Implementation
    protected int nativeStartService(String ip) {
        return nativeStartService2(ip, "/", null);
    }

    @Implementation
    protected int nativeBindDevice(String id, String key) {
        return UNSUPPORTED;
    }

    @Implementation
    protected int nativeUnbindDevice(String id, String key) {
        return UNSUPPORTED;
    }

    @Implementation
    protected int nativeStopService() {
        Thread t = discovery;
        discovery = null;
        if (t != null) {
            t.interrupt();
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        found.clear();
        return 0;
    }

    @Implementation
    protected boolean nativeSetEnable(boolean flag) {
        AirDisk d = dev();
        if (d != null) {
            d.remoteEnabled = flag;
        }
        return d != null;
    }

    @Implementation
    protected DMBindDevice[] nativeGetBindDevices() {
        return new DMBindDevice[0];
    }

    @Implementation
    protected DMP2pKey nativeGetRemoteKey() {
        return with(d -> new DMP2pKey(0, d.remoteEnabled, d.uid), new DMP2pKey(err(), false, null));
    }

    /** Opens the session: TCP to ip:port (the device, or a tunnel to it) and the handshake. */
    @Implementation
    protected int nativeConnectDevice(String ip, String deviceName, String deviceImei, int port) {
        closeSession();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), 3000);
            s.setSoTimeout(3000);
            s.getOutputStream().write((deviceName + "\t" + deviceImei + "\n").getBytes(StandardCharsets.UTF_8));
            String[] hello = String.valueOf(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine()).split("\t");
            AirDisk d = AirDisk.get();
            if (hello.length < 2 || !hello[0].equals(d.mac)) {
                s.close();
                return DMRet.ERROR_NETWORK;
            }
            s.setSoTimeout(0);
            session = s;
            sessionId = hello[1];
            device = d;
            d.watchers.add(this);
            // Installing firmware (10285), or a mandatory newer firmware not yet installed (10284).
            return d.otaProgress >= 0 ? DMRet.ERROR_OTA_UPDATING : d.fwForce && !d.fwNew.isEmpty() ? DMRet.ERROR_OTA_FOCUS_UPDATE : 0;
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException e2) {
                // nothing open
            }
            return DMRet.ERROR_NETWORK;
        }
    }

    @Implementation
    protected int nativeDisConnectDevice() {
        closeSession();
        return 0;
    }

    @Implementation
    protected int nativeGetDeviceConnectState(String ip) {
        return alive() ? 0 : DMRet.ERROR_NETWORK;
    }

    @Implementation
    protected String nativeGetVersion() {
        return VERSION;
    }

    @Implementation
    protected PrivateVersion nativeGetPrivateVersion() {
        return with(d -> new PrivateVersion(0, AirDisk.PRIVATE_VERSION), new PrivateVersion(err(), null));
    }

    @Implementation
    protected DMDevice[] nativeGetDevices() {
        return found.values().toArray(new DMDevice[0]);
    }

    @Implementation
    protected DMClients nativeGetConnectedClient() {
        AirDisk d = dev();
        if (d == null) {
            return new DMClients(err(), 0, (DMClientInfo[]) null);
        }
        List<DMClientInfo> clients = new ArrayList<>();
        for (String[] c : d.sessions.values()) {
            clients.add(new DMClientInfo(c[0], c[2], c[1]));
        }
        return new DMClients(0, clients.size(), clients.toArray(new DMClientInfo[0]));
    }

    @Implementation
    protected int nativeGetInternetStatus() {
        return get(d -> d.apConnected ? 0 : DMRet.ERROR_NETWORK);
    }

    @Implementation
    protected int nativeLogin(int type, String username, String password) {
        return UNSUPPORTED;
    }

    @Implementation
    protected int nativeLogout() {
        return UNSUPPORTED;
    }

    @Implementation
    protected int nativeRegister(int type, String username, String password) {
        return UNSUPPORTED;
    }

    @Implementation
    protected DMFunctionlist nativeGetSupportFunction() {
        return dev() == null ? new DMFunctionlist(0, 0) : new DMFunctionlist(AirDisk.FUNCTIONS, AirDisk.FUNCTIONS2);
    }

    @Implementation
    protected DMToken nativeGetToken(String appName, String password, String deviceName, String deviceImei) {
        return alive() && device.passwordOk(password) ? new DMToken(true, device.issueToken()) : new DMToken(false, null);
    }

    @Implementation
    protected int nativeLoginDevice(String appName, String password, String deviceName, String deviceImei) {
        if (!alive()) {
            return DMRet.ERROR_NETWORK;
        }
        loggedIn = device.passwordOk(password);
        return loggedIn ? 0 : DMRet.ERROR_UNAUTHORIZED;
    }

    // ---- B. device admin ----

    @Implementation
    protected int nativeGetPasswordState() {
        return get(d -> d.passwordMd5.isEmpty() ? 0 : 1);
    }

    @Implementation
    protected int nativeSetPassword(String password) {
        return set(d -> d.passwordMd5 = password == null ? "" : password);
    }

    @Implementation
    protected int nativeModifyPassword(String oldPwd, String newPwd) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        if (!d.passwordMd5.isEmpty() && !d.passwordMd5.equalsIgnoreCase(oldPwd)) {
            return DMRet.ERROR_UNAUTHORIZED;
        }
        d.passwordMd5 = newPwd == null ? "" : newPwd;
        return 0;
    }

    /** Sets the device clock from local time "yyyy-MM-dd HH:mm:ss" in zone "GMT+8:00". */
    @Implementation
    protected int nativeSyncTime(String time_str, String zone_str) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone(zone_str));
            d.clockOffset = f.parse(time_str).getTime() - System.currentTimeMillis();
            d.zone = zone_str;
            return 0;
        } catch (Exception e) {
            return DMRet.ERROR_CMD_PARAMETER;
        }
    }

    /** Restarts the device: it drops off the network for rebootTime seconds. */
    @Implementation
    protected DMReboot nativeRebootAirDisk() {
        AirDisk d = dev();
        if (d == null) {
            return new DMReboot(err(), 0);
        }
        return new DMReboot(0, d.reboot());
    }

    // ---- C. file browse / file ops / search ----

    private DMFile dmFile(AirDisk d, File f) {
        return new DMFile(f.getName(), d.disk.path(f), f.isDirectory() ? 1 : 0, Disk.hidden(f) ? 1 : 0,
                f.isDirectory() ? 0 : f.length(), f.lastModified());
    }

    /** One page of entries; offset -1 means all of them. A page past the end has no files. */
    private DMFilePage page(AirDisk d, List<File> all, int offset, int count) {
        long totalSize = 0;
        for (File f : all) {
            totalSize += f.isDirectory() ? 0 : f.length();
        }
        int from = offset < 0 ? 0 : Math.min(offset, all.size());
        int to = offset < 0 ? all.size() : Math.min(all.size(), from + Math.max(count, 0));
        DMFile[] files = all.subList(from, to).stream().map(f -> dmFile(d, f)).toArray(DMFile[]::new);
        int totalPage = count > 0 ? (all.size() + count - 1) / count : 1;
        return new DMFilePage(files.length, all.size(), totalPage, count, totalSize, files);
    }

    private File dir(AirDisk d, String path) {
        File f = d.disk.file(path);
        return f != null && f.isDirectory() ? f : null;
    }

    @Implementation
    protected DMFilePage nativeGetFileListByPage(String path, int Offset, int count, int sort_type) {
        AirDisk d = dev();
        File dir = d == null ? null : dir(d, path);
        if (dir == null) {
            return new DMFilePage(d == null ? err() : NOT_FOUND);
        }
        return page(d, d.disk.list(dir, d.showHidden == 1, sort_type), Offset, count);
    }

    @Implementation
    protected int nativeCreateDir(String path) {
        AirDisk d = dev();
        File f = d == null ? null : d.disk.file(path);
        if (f == null) {
            return d == null ? err() : NOT_FOUND;
        }
        if (f.exists()) {
            return DMRet.ERROR_MKDIR;
        }
        if (!f.getParentFile().isDirectory()) {
            return NOT_FOUND;
        }
        return f.mkdir() ? 0 : DMRet.ERROR_CREATE_FILE;
    }

    @Implementation
    protected int nativeRename(String src, String des) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        File from = d.disk.file(src);
        File to = d.disk.file(des);
        if (from == null || !from.exists() || to == null) {
            return NOT_FOUND;
        }
        return !to.exists() && from.renameTo(to) ? 0 : DMRet.ERROR_RENAME;
    }

    private int delete(String[] paths, int uid, boolean counted) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        List<File> files = new ArrayList<>();
        for (String p : paths) {
            File f = d.disk.file(p);
            if (f == null || f.equals(d.disk.dir)) {
                return NOT_FOUND;
            }
            files.add(f);
        }
        return d.disk.delete(files, (total, done, doneNum, totalNum) -> counted
                ? progress(3, uid, total, done, doneNum, totalNum) : progress(3, uid, total, done));
    }

    @Implementation
    protected int nativeDeleteWithCallBack(String srcPath, int uid) {
        return delete(new String[]{srcPath}, uid, false);
    }

    @Implementation
    protected int nativeMultiDelete(String[] srcPaths, int uid) {
        return delete(srcPaths, uid, true);
    }

    @Implementation
    protected int nativeDelTaskCancel(int uid) {
        cancelled.add(uid);
        return 0;
    }

    private int copyOrMove(String srcPath, String desPath, int uid, boolean move) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        File src = d.disk.file(srcPath);
        File des = d.disk.file(desPath);
        if (src == null || des == null) {
            return NOT_FOUND;
        }
        Disk.Progress p = (total, done, doneNum, totalNum) -> progress(2, uid, total, done);
        File target = Disk.target(src, des);
        return move ? d.disk.move(src, target, p) : d.disk.copy(src, target, p);
    }

    @Implementation
    protected int nativeCopy(String srcPath, String desPath, int uid) {
        return copyOrMove(srcPath, desPath, uid, false);
    }

    @Implementation
    protected int nativeCopyTaskCancel(int uid) {
        cancelled.add(uid);
        return 0;
    }

    @Implementation
    protected int nativeMove(int uid, String srcPath, String desPath) {
        return copyOrMove(srcPath, desPath, uid, true);
    }

    @Implementation
    protected int nativeMoveTaskCancel(int uid) {
        cancelled.add(uid);
        return 0;
    }

    @Implementation
    protected int nativeIsExisted(String path) {
        AirDisk d = dev();
        File f = d == null ? null : d.disk.file(path);
        return d == null ? err() : f != null && f.exists() ? 0 : NOT_FOUND;
    }

    /** Names containing searchText under path ("/": all disks); hits go out 20 at a time, state 2 ends. */
    @Implementation
    protected int nativeSearch(String searchText, String path, int uid) {
        AirDisk d = dev();
        File from = d == null ? null : "/".equals(path) ? d.disk.dir : dir(d, path);
        if (from == null) {
            return d == null ? err() : NOT_FOUND;
        }
        List<DMFile> batch = new ArrayList<>();
        search(d, from, searchText.toLowerCase(), uid, batch);
        call("onSeachCallBack", int.class, uid, int.class, 2, DMFile[].class, batch.toArray(new DMFile[0]));
        return 0;
    }

    private void search(AirDisk d, File dir, String text, int uid, List<DMFile> batch) {
        for (File f : d.disk.list(dir, d.showHidden == 1, 0)) {
            if (f.getName().toLowerCase().contains(text)) {
                batch.add(dmFile(d, f));
                if (batch.size() == 20) {
                    call("onSeachCallBack", int.class, uid, int.class, 1, DMFile[].class, batch.toArray(new DMFile[0]));
                    batch.clear();
                }
            }
            if (f.isDirectory()) {
                search(d, f, text, uid, batch);
            }
        }
    }

    @Implementation
    protected int nativeGetFileSortType() {
        return get(d -> d.sortType);
    }

    @Implementation
    protected int nativeSetFileSortType(int type) {
        return set(d -> d.sortType = type);
    }

    @Implementation
    protected int nativeGetFileSortOrder() {
        return get(d -> d.sortOrder);
    }

    @Implementation
    protected int nativeSetFileSortOrder(int order) {
        return set(d -> d.sortOrder = order);
    }

    @Implementation
    protected int nativeGetShowHideFiles() {
        return get(d -> d.showHidden);
    }

    @Implementation
    protected int nativeSetShowHideFiles(int visible) {
        return set(d -> d.showHidden = visible);
    }

    @Implementation
    protected int nativeSetFileHide(String path, int visible) {
        return UNSUPPORTED;
    }

    // ---- D. media category / album ----

    /** Native category codes: 1 video, 2 music, 3 picture, 4 book, other 0. */
    private static DMFileCategoryType category(int type) {
        switch (type) {
            case 1:
                return DMFileCategoryType.E_VIDEO_CATEGORY;
            case 2:
                return DMFileCategoryType.E_MUSIC_CATEGORY;
            case 3:
                return DMFileCategoryType.E_PICTURE_CATEGORY;
            case 4:
                return DMFileCategoryType.E_BOOK_CATEGORY;
            default:
                return DMFileCategoryType.E_OTHER_CATEGORY;
        }
    }

    private static boolean isType(File f, int type) {
        return !f.isDirectory() && DMFileTypeUtil.getFileCategoryTypeByName(f.getName()) == category(type);
    }

    /** Files of a category on the whole disk (from == null) or directly in one folder. */
    private DMFilePage typed(int type, String path, int offset, int count, int sort) {
        AirDisk d = dev();
        File from = d == null || path == null ? null : dir(d, path);
        if (d == null || (path != null && from == null)) {
            return new DMFilePage(d == null ? err() : NOT_FOUND);
        }
        List<File> all = from == null ? d.disk.walk(d.disk.dir, d.showHidden == 1, f -> isType(f, type))
                : d.disk.list(from, d.showHidden == 1, sort);
        all.removeIf(f -> !isType(f, type));
        all.sort(Disk.order(sort));
        return page(d, all, offset, count);
    }

    @Implementation
    protected DMFilePage nativeGetFileListByTypeAndPage(int type, int startOffset, int count, int mSortType) {
        return typed(type, null, startOffset, count, mSortType);
    }

    @Implementation
    protected DMFilePage nativeGetFileListInDirByType(int type, String path, int offset) {
        return typed(type, path, offset, Integer.MAX_VALUE, 0);
    }

    @Implementation
    protected DMFilePage nativeGetFileListInDirByTypeAndPage(int type, String path, int startOffset, int count, int mSortType) {
        return typed(type, path, startOffset, count, mSortType);
    }

    /** Folders holding files of a category, each with its count, size, newest date and 4 previews. */
    private DMAlbum albums(int type, int offset, int count, int sort) {
        AirDisk d = dev();
        if (d == null) {
            return new DMAlbum(err());
        }
        Map<File, List<File>> byDir = new LinkedHashMap<>();
        for (File f : d.disk.walk(d.disk.dir, d.showHidden == 1, f -> isType(f, type))) {
            byDir.computeIfAbsent(f.getParentFile(), k -> new ArrayList<>()).add(f);
        }
        List<File> dirs = new ArrayList<>(byDir.keySet());
        dirs.sort(Disk.order(sort));
        int from = offset < 0 ? 0 : Math.min(offset, dirs.size());
        int to = offset < 0 ? dirs.size() : Math.min(dirs.size(), from + Math.max(count, 0));
        long totalSize = 0;
        List<DMAlbumInfo> infos = new ArrayList<>();
        for (int i = 0; i < dirs.size(); i++) {
            List<File> files = byDir.get(dirs.get(i));
            files.sort(Disk.order(3));
            long size = files.stream().mapToLong(File::length).sum();
            totalSize += size;
            if (i >= from && i < to) {
                DMFile[] preview = files.stream().limit(4).map(f -> dmFile(d, f)).toArray(DMFile[]::new);
                infos.add(new DMAlbumInfo(files.size(), Disk.hidden(dirs.get(i)) ? 1 : 0, size, files.get(0).lastModified(),
                        dirs.get(i).getName(), d.disk.path(dirs.get(i)), preview));
            }
        }
        int totalPage = count > 0 ? (dirs.size() + count - 1) / count : 1;
        return new DMAlbum(0, infos.size(), dirs.size(), totalPage, count, totalSize, infos.toArray(new DMAlbumInfo[0]));
    }

    @Implementation
    protected DMAlbum nativeGetAlbumList() {
        return albums(3, -1, 0, 0);
    }

    @Implementation
    protected DMAlbum nativeGetAlbumListByPage(int type, int startOffset, int count, int mSortType) {
        return albums(type, startOffset, count, mSortType);
    }

    @Implementation
    protected DMFilePage nativeGetDirListByType(int type) {
        AirDisk d = dev();
        if (d == null) {
            return new DMFilePage(err());
        }
        List<File> dirs = new ArrayList<>();
        for (File f : d.disk.walk(d.disk.dir, d.showHidden == 1, f -> isType(f, type))) {
            if (!dirs.contains(f.getParentFile())) {
                dirs.add(f.getParentFile());
            }
        }
        return page(d, dirs, -1, 0);
    }

    @Implementation
    protected int nativeDeleteFileListInDirByType(int type, String path) {
        AirDisk d = dev();
        File dir = d == null ? null : dir(d, path);
        if (dir == null) {
            return d == null ? err() : NOT_FOUND;
        }
        List<File> files = d.disk.list(dir, true, 0);
        files.removeIf(f -> !isType(f, type));
        return d.disk.delete(files, (total, done, doneNum, totalNum) -> true);
    }

    @Implementation
    protected int nativeSetAlbumHide(String path, int visible) {
        return UNSUPPORTED;
    }

    // ---- E. archive (zip); entries show as <archive path>/<entry path> ----

    private static String entryDir(String path) {
        String p = path == null ? "" : path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? "" : p + "/";
    }

    /** The entries directly under path inside the archive, folders first. */
    @Implementation
    protected DMFilePage nativeGetCompressedFileList(String curpath, String archive, String path, String pwd) {
        AirDisk d = dev();
        File zip = d == null ? null : d.disk.file(archive);
        if (zip == null || !zip.isFile()) {
            return new DMFilePage(d == null ? err() : NOT_FOUND);
        }
        String prefix = entryDir(path);
        Map<String, DMFile> children = new LinkedHashMap<>();
        long totalSize = 0;
        try {
            ZipArchive z = new ZipArchive(zip);
            if (!z.opens(pwd)) {
                return new DMFilePage(DMRet.ERROR_UNAUTHORIZED);
            }
            for (ZipArchive.Entry e : z.entries) {
                String rest = e.name.startsWith(prefix) ? e.name.substring(prefix.length()) : "";
                if (rest.isEmpty()) {
                    continue;
                }
                boolean isDir = rest.indexOf('/') >= 0;
                String name = isDir ? rest.substring(0, rest.indexOf('/')) : rest;
                totalSize += isDir ? 0 : e.size;
                children.putIfAbsent(name, new DMFile(name, archive + "/" + prefix + name, isDir ? 1 : 0, 0,
                        isDir ? 0 : e.size, e.time()));
            }
        } catch (IOException e) {
            return new DMFilePage(DMRet.ERROR_GET_FILE_LIST);
        }
        DMFile[] files = children.values().stream().sorted(Comparator.comparing((DMFile f) -> !f.isDir)
                .thenComparing(f -> f.mName.toLowerCase())).toArray(DMFile[]::new);
        return new DMFilePage(files.length, files.length, 1, files.length, totalSize, files);
    }

    /**
     * Extracts the chosen entries (paths inside the archive, folders with their contents; none
     * = all) into desPath, each under its own name; an encrypted archive needs its password.
     */
    @Implementation
    protected int nativeDecompressionFile(String archivePath, String desPath, String pwd, String[] files, int uid) {
        AirDisk d = dev();
        File zip = d == null ? null : d.disk.file(archivePath);
        File des = d == null ? null : dir(d, desPath);
        if (zip == null || !zip.isFile() || des == null) {
            return d == null ? err() : NOT_FOUND;
        }
        String[] chosen = files == null || files.length == 0 ? new String[]{""} : files;
        try {
            ZipArchive z = new ZipArchive(zip);
            if (!z.opens(pwd)) {
                return DMRet.ERROR_UNAUTHORIZED;
            }
            Map<ZipArchive.Entry, String> picked = new LinkedHashMap<>();
            for (ZipArchive.Entry e : z.entries) {
                for (String c : chosen) {
                    String sel = c.replaceAll("^/+|/+$", "");
                    String name = e.name.replaceAll("/+$", "");
                    if (sel.isEmpty() || name.equals(sel) || name.startsWith(sel + "/")) {
                        picked.put(e, name.substring(sel.lastIndexOf('/') + 1));
                    }
                }
            }
            long total = picked.keySet().stream().mapToLong(e -> e.size).sum();
            long[] done = {0};
            int[] num = {0};
            Disk.Progress p = (t, dn, a, b) -> progress(3, uid, t, dn, num[0], picked.size());
            if (!p.step(total, 0, 0, picked.size())) {
                return Disk.STOPPED;
            }
            for (Map.Entry<ZipArchive.Entry, String> e : picked.entrySet()) {
                File out = new File(des, e.getValue());
                if (e.getKey().isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (InputStream in = z.open(e.getKey(), pwd); OutputStream o = new FileOutputStream(out)) {
                        if (!Disk.pipe(in, o, total, done, p)) {
                            return Disk.STOPPED;
                        }
                    }
                }
                num[0]++;
                if (!p.step(total, done[0], num[0], picked.size())) {
                    return Disk.STOPPED;
                }
            }
            return 0;
        } catch (IOException e) {
            return DMRet.ERROR_FILE_COPY;
        }
    }

    /** Zips the given device files and folders into desPath; no password support. */
    @Implementation
    protected int nativeCompressFile(String desPath, String pwd, String[] files, int uid) {
        AirDisk d = dev();
        File zip = d == null ? null : d.disk.file(desPath);
        if (zip == null || zip.exists() || !zip.getParentFile().isDirectory()) {
            return d == null ? err() : zip != null && zip.exists() ? DMRet.ERROR_CREATE_FILE : NOT_FOUND;
        }
        if (pwd != null) {
            return UNSUPPORTED;
        }
        Map<File, String> entries = new LinkedHashMap<>();
        for (String path : files) {
            File f = d.disk.file(path);
            if (f == null || !f.exists()) {
                return NOT_FOUND;
            }
            collect(f, f.getName(), entries);
        }
        long total = entries.keySet().stream().mapToLong(f -> f.isDirectory() ? 0 : f.length()).sum();
        long[] done = {0};
        int[] num = {0};
        String[] current = {""};
        Disk.Progress p = (t, dn, a, b) -> !cancelled.remove(uid) && (Integer) call("onProgressCallBack", int.class, 3,
                int.class, uid, long.class, dn, long.class, t, int.class, num[0], int.class, entries.size(), String.class, current[0]) == 0;
        boolean stopped = false;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<File, String> e : entries.entrySet()) {
                current[0] = e.getKey().getName();
                ZipEntry entry = new ZipEntry(e.getKey().isDirectory() ? e.getValue() + "/" : e.getValue());
                entry.setTime(e.getKey().lastModified());
                out.putNextEntry(entry);
                if (!e.getKey().isDirectory()) {
                    try (InputStream in = new FileInputStream(e.getKey())) {
                        stopped = !Disk.pipe(in, out, total, done, p);
                    }
                }
                out.closeEntry();
                num[0]++;
                if (stopped || !p.step(total, done[0], num[0], entries.size())) {
                    stopped = true;
                    break;
                }
            }
        } catch (IOException e) {
            zip.delete();
            return DMRet.ERROR_CREATE_FILE;
        }
        if (stopped) {
            zip.delete();
        }
        return stopped ? Disk.STOPPED : 0;
    }

    private static void collect(File f, String name, Map<File, String> entries) {
        entries.put(f, name);
        File[] children = f.listFiles();
        for (File c : children == null ? new File[0] : children) {
            collect(c, name + "/" + c.getName(), entries);
        }
    }

    @Implementation
    protected int nativeDecTaskCancel(int uid) {
        cancelled.add(uid);
        return 0;
    }

    // ---- F. transfer phone <-> device (type 0 = to phone, 1 = to device) ----

    private int transfer(InputStream in, OutputStream out, long total, int type, int uid) throws IOException {
        long[] done = {0};
        Disk.Progress p = (t, dn, a, b) -> progress(type, uid, t, dn);
        if (!p.step(total, 0, 0, 1) || !Disk.pipe(in, out, total, done, p) || !p.step(total, done[0], 1, 1)) {
            return Disk.STOPPED;
        }
        return 0;
    }

    /** Device file -> phone path (into it when it is a folder); a stopped download leaves no part file. */
    @Implementation
    protected int nativeDownload(String srcPath, String desPath, int uid) {
        AirDisk d = dev();
        File src = d == null ? null : d.disk.file(srcPath);
        if (src == null || !src.isFile()) {
            return d == null ? err() : NOT_FOUND;
        }
        File des = Disk.target(src, new File(desPath));
        int ret;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(des)) {
            ret = transfer(in, out, src.length(), 0, uid);
        } catch (IOException e) {
            return DMRet.ERROR_FILE_DOWNLOAD;
        }
        if (ret == Disk.STOPPED) {
            des.delete();
        }
        return ret;
    }

    @Implementation
    protected int nativeStreamDownload(String srcPath, OutputStream destinationOutput, int uid) {
        AirDisk d = dev();
        File src = d == null ? null : d.disk.file(srcPath);
        if (src == null || !src.isFile()) {
            return d == null ? err() : NOT_FOUND;
        }
        try (InputStream in = new FileInputStream(src)) {
            return transfer(in, destinationOutput, src.length(), 0, uid);
        } catch (IOException e) {
            return DMRet.ERROR_FILE_DOWNLOAD;
        }
    }

    /** Writes a stream into a device path (into it when it is a folder, named name). */
    private int receive(InputStream in, String desPath, String name, long size, long modtime, int uid) {
        AirDisk d = dev();
        File des = d == null ? null : d.disk.file(desPath);
        if (des == null) {
            return d == null ? err() : NOT_FOUND;
        }
        des = des.isDirectory() ? new File(des, name) : des;
        if (!des.getParentFile().isDirectory()) {
            return NOT_FOUND;
        }
        if (size > des.getParentFile().getUsableSpace()) {
            return DMRet.ERROR_FILE_OUT_OF_SPACE;
        }
        int ret;
        try (OutputStream out = new FileOutputStream(des)) {
            ret = transfer(in, out, size, 1, uid);
        } catch (IOException e) {
            ret = DMRet.ERROR_FILE_UPLOAD;
        }
        if (ret != 0) {
            des.delete();
        } else if (modtime > 0) {
            des.setLastModified(modtime);
        }
        return ret;
    }

    @Implementation
    protected int nativeUpload(String srcPath, String desPath, int uid) {
        File src = new File(srcPath);
        try (InputStream in = new FileInputStream(src)) {
            return receive(in, desPath, src.getName(), src.length(), src.lastModified(), uid);
        } catch (IOException e) {
            return NOT_FOUND;
        }
    }

    @Implementation
    protected int nativeStreamUpload(InputStream sourceInput, String desPath, int uid, long size, long modtime) {
        String name = desPath.substring(desPath.lastIndexOf('/') + 1);
        return receive(sourceInput, desPath, name, size, modtime, uid);
    }

    // ---- G. storage / disk / db-scan ----

    @Implementation
    protected DMStorageInfo nativeGetStorageInfo() {
        AirDisk d = dev();
        if (d == null) {
            return new DMStorageInfo(err());
        }
        try {
            FileStore store = Files.getFileStore(d.disk.dir.toPath());
            // sizes in KB: every caller multiplies them by 1024
            DMStorage storage = new DMStorage(d.disk.name, d.disk.root, 0, store.getTotalSpace() / 1024, store.getUsableSpace() / 1024,
                    store.type(), store.isReadOnly() ? 0 : 1);
            return new DMStorageInfo(d.onPc() ? 0 : 1, d.diskStatus, d.diskRepair,
                    d.ejected || d.onPc() ? null : new DMStorage[]{storage});
        } catch (IOException e) {
            return new DMStorageInfo(DMRet.ERROR_GET_DISK_INFO);
        }
    }

    @Implementation
    protected int nativeSyncSystem() {
        return dev() == null ? err() : 0;
    }

    @Implementation
    protected int naticeSafetyUnmountDisk() {
        return set(d -> d.ejected = true);
    }

    @Implementation
    protected int nativeGetSafetyUnmountDisk() {
        return get(d -> d.ejected ? 1 : 0);
    }

    @Implementation
    protected int nativeSetDiskEject(String path) {
        AirDisk d = dev();
        File f = d == null ? null : dir(d, path);
        if (f != null) {
            d.ejected = true;
        }
        return d == null ? err() : f == null ? NOT_FOUND : 0;
    }

    /** Disk state event (status 0); mountPc 1 = mounted on the device. */
    private void diskEvent(AirDisk d, int initStatus, int repairStatus) {
        d.diskChanged(initStatus, repairStatus);
    }

    /** Wipes the disk in the background, reporting initialising, mounting and mounted. */
    @Implementation
    protected int nativeFormatDisk() {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        Thread t = new Thread(() -> {
            diskEvent(d, DMStorageInfo.CODE_DISK_STATUS_INITING, 0);
            File[] all = d.disk.dir.listFiles();
            for (File f : all == null ? new File[0] : all) {
                Disk.deleteTree(f);
            }
            d.vaultPwMd5 = "";
            d.backedUp.clear();
            diskEvent(d, DMStorageInfo.CODE_DISK_STATUS_MOUNTING, 0);
            diskEvent(d, "format".equals(AirDisk.prop("disk.fault", "")) ? DMStorageInfo.CODE_DISK_STATUS_MOUNT_FAIL
                    : DMStorageInfo.CODE_DISK_STATUS_MOUNTED, 0);
        }, "airdisk-format");
        t.setDaemon(true);
        t.start();
        return 0;
    }

    /** A folder on this machine needs no repair: the check ends at once with "fixed" (2), or fails (disk.fault). */
    @Implementation
    protected int nativeFixDisk(String path, int uid) {
        AirDisk d = dev();
        File f = d == null ? null : dir(d, path);
        if (f == null) {
            return d == null ? err() : NOT_FOUND;
        }
        if ("repair".equals(AirDisk.prop("disk.fault", ""))) {
            return DMRet.ERROR_SERVER_FS;
        }
        diskEvent(d, DMStorageInfo.CODE_DISK_STATUS_MOUNTED, 2);
        return 0;
    }

    @Implementation
    protected int nativeGetMountPcEnable() {
        return get(d -> d.mountPcDisabled);
    }

    @Implementation
    protected int nativeSetMountPcEnable(int disable) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        boolean wasOnPc = d.onPc();
        d.mountPcDisabled = disable;
        if (d.onPc() != wasOnPc) {
            // the disk moves between the device and the computer at the USB port
            d.diskChanged(d.diskStatus, 0);
        }
        return 0;
    }

    @Implementation
    protected DMDbScanStatus nativeGetDbScanStatus() {
        return with(d -> new DMDbScanStatus(0, d.dbScanning), new DMDbScanStatus(err(), 0));
    }

    @Implementation
    protected DMDbScanStatusEnable nativeGetDbScanEnable() {
        return with(d -> new DMDbScanStatusEnable(0, d.dbScanEnable), new DMDbScanStatusEnable(err(), 0));
    }

    @Implementation
    protected int nativeSetDbScanEnable(char status) {
        return set(d -> d.dbScan(status));
    }

    // ---- H. wifi / network / power ----

    @Implementation
    protected DMWifiSetting nativeGetWifiSetting() {
        AirDisk d = dev();
        if (d == null) {
            return new DMWifiSetting(err());
        }
        String net = d.ip.substring(0, d.ip.indexOf('.'));
        return new DMWifiSetting(0, 0, d.wifiPassword.length(), d.wifiChannel, d.ssid, d.wifiPassword, d.wifiEncrypt,
                "", d.mac, d.ip, "255.0.0.0", net + ".255.255.255");
    }

    @Implementation
    protected int nativeSetDeviceWifiSeting(DMWifiSetting setting) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        if (setting.getSsid() == null || setting.getSsid().isEmpty()) {
            return DMRet.ERROR_CMD_PARAMETER;
        }
        d.ssid = setting.getSsid();
        d.wifiEncrypt = setting.getEncrypt() == null ? "NONE" : setting.getEncrypt();
        d.wifiPassword = "NONE".equalsIgnoreCase(d.wifiEncrypt) || setting.getWifiPassword() == null ? "" : setting.getWifiPassword();
        if (setting.getChannel() > 0) {
            d.wifiChannel = setting.getChannel();
        }
        return 0;
    }

    @Implementation
    protected DMPower nativeGetPowerInfo() {
        return with(d -> new DMPower(0, d.charging, d.battery), new DMPower(err(), 0, 0));
    }

    /** Networks in range; channel 1, 6, 11, ... and signal weaker down the list. */
    @Implementation
    protected DMAP[] nativeGetRemoteAPList() {
        AirDisk d = dev();
        if (d == null) {
            return null;
        }
        DMAP[] ret = new DMAP[d.aps.size()];
        for (int i = 0; i < ret.length; i++) {
            String[] ap = d.aps.get(i);
            String encrypt = ap[1].isEmpty() ? "NONE" : ap[1];
            ret[i] = new DMAP(ap[0], String.format("02:00:00:00:00:%02X", i + 1), 1 + (5 * i) % 11, encrypt,
                    "NONE".equals(encrypt) ? "" : "AES", -40 - 5 * i, d.rememberedAps.contains(ap[0]) ? 1 : 0, "");
        }
        return ret;
    }

    private String[] ap(AirDisk d, String ssid) {
        return d.aps.stream().filter(a -> a[0].equals(ssid)).findFirst().orElse(null);
    }

    /** Joins an uplink network; the result shows in nativeGetRemoteAP (connected or not). */
    @Implementation
    protected int nativeSetRemoteAP(DMRemoteAP remoteAP) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        String[] ap = ap(d, remoteAP.getSsid());
        String password = remoteAP.getPassword() == null ? "" : remoteAP.getPassword();
        d.apSsid = remoteAP.getSsid();
        d.apPassword = password;
        d.apMac = remoteAP.getMac() == null ? "" : remoteAP.getMac();
        d.apChannel = remoteAP.getChannel();
        d.apEncrypt = remoteAP.getEncrypt() == null ? "NONE" : remoteAP.getEncrypt();
        d.apTkipAes = remoteAP.getTkipAes() == null ? "" : remoteAP.getTkipAes();
        d.rememberedAps.add(d.apSsid);
        d.apConnected = ap != null && (ap[1].isEmpty() || "NONE".equalsIgnoreCase(ap[1]) || ap[2].equals(password));
        d.apIp = d.apConnected ? ap[3] : "";
        return 0;
    }

    @Implementation
    protected int nativeAddHiddenAP(String ssid, String password) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        if (ap(d, ssid) == null) {
            return SSID_NOT_FOUND;
        }
        DMRemoteAP ap = new DMRemoteAP();
        ap.setSsid(ssid);
        ap.setPassword(password);
        return nativeSetRemoteAP(ap);
    }

    @Implementation
    protected int nativeForgetRemoteAp(String mac, String ssid) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        d.rememberedAps.remove(ssid);
        if (ssid != null && ssid.equals(d.apSsid)) {
            d.apSsid = "";
            d.apConnected = false;
            d.apIp = "";
        }
        return 0;
    }

    @Implementation
    protected DMRemoteAP nativeGetRemoteAP() {
        AirDisk d = dev();
        if (d == null) {
            DMRemoteAP ap = new DMRemoteAP();
            ap.errorCode = err();
            return ap;
        }
        DMRemoteAP ap = new DMRemoteAP(0, d.apSsid, d.apMac, d.apChannel, d.apEncrypt, d.apTkipAes, d.apIp, d.apConnected);
        ap.setPassword(d.apPassword);
        return ap;
    }

    @Implementation
    protected int nativeGetClientStatus() {
        return get(d -> d.clientDisabled);
    }

    @Implementation
    protected int nativeSetClientStatus(int disable) {
        return set(d -> d.clientDisabled = disable);
    }

    @Implementation
    protected ConnectMode nativeGetConnectMode() {
        return with(d -> new ConnectMode(0, d.connectMode()), new ConnectMode(err(), 0));
    }

    /** The wired uplink of airdisk.device.wired (0 = cable in, 0 = internet ok); none without it. */
    @Implementation
    protected WiredInfo nativeGetWiredInfo() {
        AirDisk d = dev();
        String[] w = (AirDisk.prop("wired", "") + "||||").split("\\|", -1);
        return new WiredInfo(d == null ? err() : 0, 0, w[0], w[1], w[2], w[3], w[4], 0, 0, d == null ? "" : d.mac, 0);
    }

    @Implementation
    protected int nativeSetWiredInfo(int dhcp) {
        return UNSUPPORTED;
    }

    // ---- I. vault: the hidden folder .vault of the disk, behind its own password ----

    private File vaultDir(AirDisk d) {
        File v = new File(d.disk.dir, ".vault");
        v.mkdirs();
        return v;
    }

    /** 0 when vault calls may run: logged in, vault set up and its password given. */
    private int vaultState(AirDisk d) {
        return d == null ? err() : d.vaultPwMd5.isEmpty() ? DMRet.ERROR_VAULT_NO_READY : vaultIn ? 0 : DMRet.ERROR_VAULT_TOKEN;
    }

    private File inVault(AirDisk d, String path) {
        File f = d.disk.file(path);
        return f != null && f.exists() && f.toPath().startsWith(vaultDir(d).toPath()) ? f : null;
    }

    @Implementation
    protected boolean nativeVaultResetBySafeCode(String pin) {
        AirDisk d = dev();
        if (d == null || !d.safeCode.equals(pin)) {
            return false;
        }
        Disk.deleteTree(vaultDir(d)); // the reset empties the vault
        d.vaultPwMd5 = "";
        d.vaultTips = "";
        vaultIn = false;
        return true;
    }

    @Implementation
    protected int nativeEncryptTaskCancel(int uid) {
        cancelled.add(uid);
        return 0;
    }

    @Implementation
    protected DMIsEmptyVault nativeIsEmptyVault() {
        return with(d -> new DMIsEmptyVault(0, d.disk.list(vaultDir(d), true, 0).isEmpty()), new DMIsEmptyVault(err(), true));
    }

    /** Turns the vault off; its files stay on the disk. */
    @Implementation
    protected int nativeCloseVault(String password) {
        AirDisk d = dev();
        int state = d == null ? err() : d.vaultPwMd5.isEmpty() ? DMRet.ERROR_VAULT_NO_READY
                : d.vaultPwMd5.equalsIgnoreCase(password) ? 0 : DMRet.ERROR_VAULT_PASSWORD;
        if (state == 0) {
            d.vaultPwMd5 = "";
            vaultIn = false;
        }
        return state;
    }

    @Implementation
    protected int nativeReSetVaultSetting(String oldPassword, String password, String tips) {
        AirDisk d = dev();
        int state = d == null ? err() : d.vaultPwMd5.isEmpty() ? DMRet.ERROR_VAULT_NO_READY
                : d.vaultPwMd5.equalsIgnoreCase(oldPassword) ? 0 : DMRet.ERROR_VAULT_PASSWORD;
        if (state == 0) {
            d.vaultPwMd5 = password;
            d.vaultTips = tips == null ? "" : tips;
        }
        return state;
    }

    /** isOpen: the vault has been set up. */
    @Implementation
    protected DMIsOpeningVault nativeIsOpeningVault() {
        AirDisk d = dev();
        return new DMIsOpeningVault(d == null ? err() : 0, d != null && !d.vaultPwMd5.isEmpty());
    }

    @Implementation
    protected DMVaultPwTips nativeGetPwTips() {
        return with(d -> new DMVaultPwTips(0, d.vaultTips), new DMVaultPwTips(err(), null));
    }

    @Implementation
    protected DMVaultPath nativeGetVaultPath() {
        return with(d -> new DMVaultPath(0, d.disk.path(vaultDir(d))), new DMVaultPath(err(), null));
    }

    /** Moves a disk file or folder into the vault; progress type 4. */
    @Implementation
    protected int nativeEncryptFile(String srcPath, int uid) {
        AirDisk d = dev();
        int state = vaultState(d);
        File src = state != 0 ? null : d.disk.file(srcPath);
        if (src == null || src.toPath().startsWith(vaultDir(d).toPath())) {
            return state != 0 ? state : NOT_FOUND;
        }
        return d.disk.move(src, new File(vaultDir(d), src.getName()), (t, dn, a, b) -> progress(4, uid, t, dn));
    }

    /** Moves a vault entry out to desPath (into it when it is a folder); progress type 4. */
    @Implementation
    protected int nativeDecryptFile(String srcPath, String desPath, int uid) {
        AirDisk d = dev();
        int state = vaultState(d);
        File src = state != 0 ? null : inVault(d, srcPath);
        File des = state != 0 ? null : d.disk.file(desPath);
        if (src == null || des == null) {
            return state != 0 ? state : NOT_FOUND;
        }
        return d.disk.move(src, Disk.target(src, des), (t, dn, a, b) -> progress(4, uid, t, dn));
    }

    /** Sets the vault up with this password (or opens it with the one set) and hands a token. */
    @Implementation
    protected DMOpenVault nativeOpenVault(String password, String tips) {
        AirDisk d = dev();
        if (d == null || password == null || password.isEmpty()) {
            return new DMOpenVault(d == null ? err() : DMRet.ERROR_CMD_PARAMETER, null);
        }
        if (d.vaultPwMd5.isEmpty()) {
            d.vaultPwMd5 = password;
            d.vaultTips = tips == null ? "" : tips;
        } else if (!d.vaultPwMd5.equalsIgnoreCase(password)) {
            return new DMOpenVault(DMRet.ERROR_VAULT_PASSWORD, null);
        }
        vaultIn = true;
        return new DMOpenVault(0, d.issueToken());
    }

    @Implementation
    protected DMLoginVault nativeLoginVault(String password) {
        AirDisk d = dev();
        int state = d == null ? err() : d.vaultPwMd5.isEmpty() ? DMRet.ERROR_VAULT_NO_READY
                : d.vaultPwMd5.equalsIgnoreCase(password) ? 0 : DMRet.ERROR_VAULT_PASSWORD;
        vaultIn = state == 0;
        return new DMLoginVault(state, state == 0 ? d.issueToken() : null);
    }

    @Implementation
    protected int nativeLogoutVault() {
        vaultIn = false;
        return 0;
    }

    @Implementation
    protected int nativeEncryptFileDelete1(String srcPath) {
        return nativeEncryptFileDelete(new String[]{srcPath}, 0);
    }

    @Implementation
    protected int nativeEncryptFileDelete(String[] srcPath, int uid) {
        AirDisk d = dev();
        int state = vaultState(d);
        List<File> files = new ArrayList<>();
        for (String p : state != 0 ? new String[0] : srcPath) {
            File f = inVault(d, p);
            if (f == null || f.equals(vaultDir(d))) {
                return NOT_FOUND;
            }
            files.add(f);
        }
        return state != 0 ? state : d.disk.delete(files, (t, dn, a, b) -> uid == 0 || progress(3, uid, t, dn, a, b));
    }

    @Implementation
    protected DMFilePage nativeGetEncryptFileListByPage(String rootpath, int startIndex, int count, int sortType) {
        AirDisk d = dev();
        int state = vaultState(d);
        File dir = state != 0 ? null : inVault(d, rootpath);
        if (dir == null || !dir.isDirectory()) {
            return new DMFilePage(state != 0 ? state : NOT_FOUND);
        }
        return page(d, d.disk.list(dir, true, sortType), startIndex, count);
    }

    /** Whether the vault already holds an entry of the same name as srcPath. */
    @Implementation
    protected DMEncryptFileIsExit nativeEncryptFileIsExits(String srcPath) {
        AirDisk d = dev();
        int state = vaultState(d);
        String name = srcPath.substring(srcPath.lastIndexOf('/') + 1);
        return new DMEncryptFileIsExit(state, state == 0 && new File(vaultDir(d), name).exists());
    }

    // ---- J. backup ----

    /** The disk is bound for backup; its id is made from the device MAC and the disk name. */
    @Implementation
    protected DMBindInfo nativeGetBindInfo() {
        AirDisk d = dev();
        if (d == null) {
            return new DMBindInfo(err(), null, 0, 0);
        }
        return new DMBindInfo(0, d.mac.replace(":", "") + "-" + d.disk.name, 2, d.disk.dir.getTotalSpace());
    }

    @Implementation
    protected int nativeBindBackupDisk(String id) {
        return UNSUPPORTED;
    }

    @Implementation
    protected int nativeIsFileBackUped(String fileUuid) {
        return get(d -> d.backedUp.contains(fileUuid) ? 0 : NOT_FOUND);
    }

    /** Copies the phone file filePath into the device folder fileDir and records fileUuid. */
    @Implementation
    protected int nativeBackup(String fileUuid, String fileDir, String filePath, int uid) {
        File src = new File(filePath);
        try (InputStream in = new FileInputStream(src)) {
            return backup(fileUuid, in, fileDir, src.getName(), src.length(), src.lastModified(), uid);
        } catch (IOException e) {
            return NOT_FOUND;
        }
    }

    @Implementation
    protected int nativeStreamBackup(InputStream sourceStream, int uid, String fileUuid, long fileSize, long modifyTime, String fileDir, String filePath) {
        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
        return backup(fileUuid, sourceStream, fileDir, name, fileSize, modifyTime, uid);
    }

    /**
     * Writes a backup into fileDir (made when missing); it never replaces a file there: a taken
     * name gets "(n)" before its extension.
     */
    private int backup(String fileUuid, InputStream in, String fileDir, String name, long size, long modtime, int uid) {
        AirDisk d = dev();
        File dir = d == null ? null : d.disk.file(fileDir);
        if (dir == null) {
            return d == null ? err() : NOT_FOUND;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return DMRet.ERROR_MKDIR;
        }
        int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
        File des = new File(dir, name);
        for (int n = 1; des.exists(); n++) {
            des = new File(dir, name.substring(0, dot) + "(" + n + ")" + name.substring(dot));
        }
        int ret = receive(in, d.disk.path(des), des.getName(), size, modtime, uid);
        if (ret == 0) {
            d.recordBackup(fileUuid);
        }
        return ret;
    }

    @Implementation
    protected DMFilterBackupFiles nativefilterBackupFiles(String[] files) {
        AirDisk d = dev();
        if (d == null) {
            return new DMFilterBackupFiles(err(), null);
        }
        return new DMFilterBackupFiles(0, Arrays.stream(files).filter(f -> !d.backedUp.contains(f)).toArray(String[]::new));
    }

    // ---- K. OTA / firmware: the device may hold a newer firmware (airdisk.device.fw.new) ----

    static final long FW_SIZE = 24L << 20;

    /** The device at ip (127.0.0.1: through the tunnel), reachable without a session. */
    private static AirDisk byIp(String ip) {
        AirDisk d = AirDisk.get();
        return d.isOnline() && ip != null && (ip.equals(d.ip) || ip.startsWith("127.0.0.1")) ? d : null;
    }

    /** Reports the device's install progress to report until it ends; false when report stops it. */
    private static boolean follow(AirDisk d, ToIntFunction<Integer> report) {
        for (int p; (p = d.otaProgress) >= 0; ) {
            if (report.applyAsInt(p) == -1) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return report.applyAsInt(100) != -1;
    }

    private volatile boolean fwDownloadCancelled;

    /** The device fetches the newer firmware; progress through onFwDownloadProgressChange. */
    @Implementation
    protected int nativeDownloadFW() {
        AirDisk d = dev();
        if (d == null || d.fwNew.isEmpty()) {
            return d == null ? err() : DMRet.ERROR_REQUEST;
        }
        fwDownloadCancelled = false;
        for (long done = 0; done <= FW_SIZE; done += FW_SIZE / 10) {
            if (fwDownloadCancelled) {
                return DMRet.ERROR_REQUEST;
            }
            call("onFwDownloadProgressChange", long.class, FW_SIZE, long.class, done);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return DMRet.ERROR_REQUEST;
            }
        }
        d.fwDownloaded = true;
        return 0;
    }

    @Implementation
    protected int nativeCancelDownloadFW() {
        fwDownloadCancelled = true;
        return 0;
    }

    /** Installs the downloaded firmware; progress through onFwUpgradeCallBack until it ends. */
    @Implementation
    protected int nativeUpgradeFW(int uid) {
        AirDisk d = dev();
        if (d == null || !d.fwDownloaded) {
            return d == null ? err() : DMRet.ERROR_REQUEST;
        }
        d.installFirmware();
        return follow(d, p -> (Integer) call("onFwUpgradeCallBack", int.class, uid, long.class, 100L, long.class, (long) p)) ? 0 : DMRet.ERROR_REQUEST;
    }

    /** Fetches and installs the newer firmware: (0, 0) none, 10285 one is already installing. */
    @Implementation
    protected DMUpgradeFWV2 nativeUpgradeFWV2(int uid, String ip) {
        AirDisk d = byIp(ip);
        if (d == null || d.fwNew.isEmpty() || d.otaProgress >= 0) {
            return new DMUpgradeFWV2(d == null ? DMRet.ERROR_NETWORK : d.otaProgress >= 0 ? DMRet.ERROR_OTA_UPDATING : 0, 0);
        }
        d.installFirmware();
        boolean followed = follow(d, p -> (Integer) call("onFwUpgradeCallBack", int.class, uid, long.class, 100L, long.class, (long) p));
        return new DMUpgradeFWV2(followed ? 0 : DMRet.ERROR_REQUEST, 1);
    }

    /** Follows a running install, calling the listener itself; 0 when it has ended. */
    @Implementation
    protected int nativeOTAV2Progress(IDMSdk.FwUpgradeListener listenter, String ip) {
        AirDisk d = AirDisk.get();
        return follow(d, p -> listenter.onProgressChange(100, p)) ? 0 : DMRet.ERROR_REQUEST;
    }

    @Implementation
    protected DMOTA nativeCheckNewFw() {
        return with(d -> d.fwNew.isEmpty() ? new DMOTA(0, 0, 0, d.model, d.fw, 0, "")
                        : new DMOTA(0, d.fwDownloaded ? 1 : 2, Integer.parseInt(AirDisk.prop("reboot.seconds", "5")), d.model, d.fwNew, FW_SIZE, "Firmware " + d.fwNew),
                new DMOTA(err(), 0, 0, null, null, 0, null));
    }

    @Implementation
    protected DMOTAV2 nativeCheckNewFwV2(int language, String ip) {
        AirDisk d = byIp(ip);
        if (d == null) {
            return new DMOTAV2(DMRet.ERROR_NETWORK, 0, false, null, null, null, 0);
        }
        boolean newer = !d.fwNew.isEmpty();
        return new DMOTAV2(0, newer ? 1 : 0, newer && d.fwForce, d.model, newer ? d.fwNew : d.fw, newer ? "Firmware " + d.fwNew : "", newer ? FW_SIZE : 0);
    }

    @Implementation
    protected int nativeGetVersionFlag() {
        return dev() == null ? err() : 0;
    }

    @Implementation
    protected DMFWVersion nativeGetFWVersion() {
        return with(d -> new DMFWVersion(0, d.fw), new DMFWVersion(err(), null));
    }

    // ---- L. samba: user admin, the device password unless Samba has its own ----

    @Implementation
    protected int nativeSetSambaInfo(DMSetSambaInfo info) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        d.sambaEnable = info.enable;
        if (info.password != null) {
            d.sambaPassword = info.password;
        }
        return 0;
    }

    @Implementation
    protected DMSambaInfo nativeGetSambaInfo() {
        AirDisk d = dev();
        if (d == null) {
            return new DMSambaInfo(err(), null, null, 0, null, 0, 0, 0);
        }
        return new DMSambaInfo(0, "admin", d.sambaPassword, 445, d.disk.root, d.sambaEnable, d.passwordMd5.isEmpty() ? 1 : 0, d.sambaEnable);
    }

    // ---- M. PC-login authorisation (the device asks the vendor cloud stand-in) ----

    @Implementation
    protected int nativePcAuthLoginInit(String appId, String appKey) {
        return dev() == null ? err() : 0;
    }

    /** Approves the PC login at authUrl (from the PC's QR code) with authCode; the cloud's answer. */
    @Implementation
    protected int nativePcAuthLogin(String authUrl, String authCode) {
        if (dev() == null) {
            return err();
        }
        JsonObject o = cloud(authUrl, authCode);
        return o == null ? DMRet.ERROR_PC_AUTH_SERVER_TIMEOUT : o.get("error_code").getAsInt();
    }

    @Implementation
    protected DMPCLoginInfo nativeGetPcLoginInfo(String authUrl) {
        JsonObject o = dev() == null ? null : cloud(authUrl, null);
        if (o == null || o.get("error_code").getAsInt() != 0) {
            return new DMPCLoginInfo(o == null ? DMRet.ERROR_PC_AUTH_ARGUMENT : o.get("error_code").getAsInt(), 0, 0);
        }
        JsonObject data = o.getAsJsonObject("data");
        return new DMPCLoginInfo(0, data.get("platform").getAsInt(), data.get("os_type").getAsInt());
    }

    /** GET url, or POST body to it; the JSON answer, or null if it is not an http URL or unreachable. */
    private static JsonObject cloud(String url, String body) {
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // ---- N. device-side services ----

    @Implementation
    protected int nativeGetVerysyncEnabled() {
        return get(d -> d.verysync);
    }

    @Implementation
    protected int nativeSetVerysyncEnabled(int status) {
        return set(d -> d.verysync = status);
    }

    @Implementation
    protected int nativeGetBaiduNetDiskEnabled() {
        return get(d -> d.baidu);
    }

    @Implementation
    protected int nativeSetBaiduNetDiskEnabled(int enabled) {
        return set(d -> d.baidu = enabled);
    }

    @Implementation
    protected String nativeGetBaiduNetDiskAccessToken() {
        AirDisk d = dev();
        return d == null ? "0" : d.baiduToken;
    }

    @Implementation
    protected String nativeGetBaiduNetDiskDeviceId() {
        AirDisk d = dev();
        return d == null ? "" : d.baiduDeviceId;
    }

    @Implementation
    protected int nativeSetBaiduNetDiskAccessTokenAndDeviceId(String access_token, String device_id) {
        return nativeSetBaiduNetDiskAccessTokenAndDeviceIdAndRefreshToken(access_token, device_id, null);
    }

    @Implementation
    protected int nativeSetBaiduNetDiskAccessTokenAndDeviceIdAndRefreshToken(String access_token, String device_id, String strRefreshToken) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        d.baiduToken = access_token == null || access_token.isEmpty() ? "0" : access_token;
        d.baiduDeviceId = device_id == null ? "" : device_id;
        if (strRefreshToken != null) {
            d.baiduRefreshToken = strRefreshToken;
        }
        return 0;
    }

    @Implementation
    protected BaiduNasStorage nativeGetDeviceQuota() {
        AirDisk d = dev();
        if (d == null) {
            return new BaiduNasStorage(err(), null, 0, 0);
        }
        long total = d.disk.dir.getTotalSpace();
        return new BaiduNasStorage(0, d.disk.root, total, total - d.disk.dir.getUsableSpace());
    }

    /** The netdisk account the device's netdisk service is signed in with, or null. */
    private static standin.baidu.Pan pan(AirDisk d) {
        standin.baidu.Pan pan = standin.baidu.Baidu.get().pan;
        return d != null && d.baidu == 1 && pan.valid(d.baiduToken) ? pan : null;
    }

    /** A disk path as the netdisk service gives it (from the disk's root), or a full device path. */
    private static File diskFile(AirDisk d, String path) {
        return d.disk.file(path != null && path.startsWith(AirDisk.MNT) ? path : d.disk.root + "/" + path);
    }

    /** Device -> netdisk: each disk path in srcPaths into the netdisk folder desPath. */
    @Implementation
    protected int nativeBaiduUpload(String desPath, String[] srcPaths) {
        AirDisk d = dev();
        standin.baidu.Pan pan = pan(d);
        if (pan == null) {
            return d == null ? err() : standin.baidu.Pan.EXPIRED;
        }
        int added = 0;
        for (String p : srcPaths) {
            added += pan.add(standin.baidu.Pan.UPLOAD, diskFile(d, p), pan.file(desPath));
        }
        return added == srcPaths.length ? 0 : NOT_FOUND;
    }

    /** Netdisk -> device: each netdisk file into the disk folder desPath. */
    @Implementation
    protected int nativeBaiduDownload(String desPath, List<DMBaidu.DMBaiduFile> srcPaths) {
        AirDisk d = dev();
        standin.baidu.Pan pan = pan(d);
        if (pan == null) {
            return d == null ? err() : standin.baidu.Pan.EXPIRED;
        }
        int added = 0;
        for (DMBaidu.DMBaiduFile f : srcPaths) {
            added += pan.add(standin.baidu.Pan.DOWNLOAD, f.getPath() != null ? pan.file(f.getPath()) : pan.byFsId(f.getFs_id()), diskFile(d, desPath));
        }
        return added == srcPaths.size() ? 0 : NOT_FOUND;
    }

    /** The device's netdisk transfers of type 1 (upload) or 2 (download). */
    @Implementation
    protected List<DMBaiduTaskList> nativeGetBaiduTaskList(int type) {
        List<DMBaiduTaskList> list = new ArrayList<>();
        standin.baidu.Pan pan = pan(dev());
        for (standin.baidu.Pan.Task t : pan == null ? Collections.<standin.baidu.Pan.Task>emptyList() : pan.tasks(type)) {
            list.add(new DMBaiduTaskList(0, String.valueOf(t.id), t.name, t.category(), t.isDir ? "1" : "0", t.size, t.done, t.speed, String.valueOf(t.status)));
        }
        return list;
    }

    /** get_action 1 pause, 2 resume, 3 delete, 4 retry, on each listed task. */
    @Implementation
    protected int nativeOperateBaiduTask(char get_type, char get_action, List<DMBaiduTaskList> vales) {
        AirDisk d = dev();
        standin.baidu.Pan pan = pan(d);
        if (pan == null) {
            return d == null ? err() : standin.baidu.Pan.EXPIRED;
        }
        for (DMBaiduTaskList v : vales) {
            standin.baidu.Pan.Task t = pan.task(Long.parseLong(v.getId()));
            if (t != null && t.type == get_type) {
                pan.operate(t, get_action);
            }
        }
        return 0;
    }

    @Implementation
    protected DMBTEnabled nativeGetBTEnabled() {
        return with(d -> new DMBTEnabled(0, d.btStatus), new DMBTEnabled(err(), 0));
    }

    @Implementation
    protected int nativeSetBTEnabled(int status) {
        return set(d -> d.btStatus = status);
    }

    @Implementation
    protected DMThunderInfo nativeGetThunderInfo() {
        AirDisk d = dev();
        if (d == null) {
            return new DMThunderInfo(err());
        }
        return new DMThunderInfo(0, d.thunderStatus, "", d.fw, d.thunderDir, d.uid, "", d.thunderMaxDiskGB, d.thunderMinAvailGB, d.thunderMaxUpSpeed);
    }

    @Implementation
    protected int nativeSetThunderInfo(DMThunderInfo info) {
        AirDisk d = dev();
        if (d == null) {
            return err();
        }
        d.thunderStatus = info.getStatus();
        if (info.getDownloadDir() != null) {
            d.thunderDir = info.getDownloadDir();
        }
        d.thunderMaxUpSpeed = info.getMaxUpSpeed();
        d.thunderMaxDiskGB = info.getMaxDiskUsageGB();
        return 0;
    }
}
