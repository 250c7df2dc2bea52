/*
 * Copies the log lines of this app's own process into a file on a background thread. getInstance
 * keeps one handler tied to the application context, and start() launches the thread once for each
 * handler. The thread runs "logcat -v time", keeps only the lines whose pid field matches this
 * process, and writes them to PATH_LOGCAT.
 */
package com.zenribex.airdiskhdd;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Records this process's logcat output into PATH_LOGCAT, the file the error report zips.
 */
public class RecordLogHandler {
    /**
     * Set by start(); it stays null until the first start().
     */
    public static String PATH_LOGCAT;
    private static final long MAX_SIZE = 4 * 1024 * 1024;
    private static RecordLogHandler sInstance;
    private final Context mApp;
    private final File mDir;
    private Thread mRecorder;

    private RecordLogHandler(Context app) {
        mApp = app;
        // getExternalFilesDir can return null (no external storage), in which case internal app
        // storage is used.
        File base = app.getExternalFilesDir(null);
        mDir = new File(base != null ? base : app.getFilesDir(), "log");
    }

    /** One recorder per application instance. */
    public static synchronized RecordLogHandler getInstance(Context context) {
        // A new handler is made when the application context differs from the stored one.
        if (sInstance == null || sInstance.mApp != context.getApplicationContext()) {
            sInstance = new RecordLogHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Starts the recorder once. The file is emptied when it has grown past MAX_SIZE.
     */
    public synchronized void start() {
        // A second call returns at once, so only one logcat reader runs for each handler.
        if (mRecorder != null) {
            return;
        }
        mDir.mkdirs();
        File file = new File(mDir, "logcat.log");
        PATH_LOGCAT = file.getAbsolutePath();
        mRecorder = new Thread(() -> record(file), "RecordLogHandler");
        // Daemon, so the endless read loop does not keep the VM from exiting.
        mRecorder.setDaemon(true);
        mRecorder.start();
    }

    private void record(File file) {
        java.lang.Process proc = null;
        // The size is checked only when the file is opened: under 4 MiB it is appended to,
        // otherwise it is truncated. A 5 MiB file therefore starts empty, but the file can grow
        // past the limit while the thread runs.
        try (OutputStream out = new FileOutputStream(file, file.length() < MAX_SIZE)) {
            try {
                proc = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
                String pid = String.valueOf(Process.myPid());
                // Matches the "-v time" prefix "date time L/tag( pid): " and captures the pid.
                Pattern pidField = Pattern.compile("^\\S+ \\S+ [VDIWEFA]/.*?\\(\\s*(\\d+)\\): ");
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher m = pidField.matcher(line);
                    if (m.find() && pid.equals(m.group(1))) {
                        out.write((line + "\n").getBytes());
                        // Each line is flushed so the file is current whenever it is read.
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // A failed exec or read leaves a note in the file instead of nothing.
                out.write(("logcat unavailable: " + e + "\n").getBytes());
            }
        } catch (IOException ignored) {
        } finally {
            if (proc != null) {
                // Stops the logcat child, which would otherwise outlive the reader.
                proc.destroy();
            }
        }
    }
}
