/*
 * Stores crash texts as files under the app's files directory and later uploads each one as an
 * analytics event. saveCrash writes one file per crash, named by the current time in milliseconds,
 * after trimming older files. reportCrash runs on a background executor, reads every file, sends
 * it with app version, APK SHA-1 hash, a DeviceInfo system name, module name and debug flag, and
 * deletes each file once its upload step completes. The lazily created singleton also caches the
 * APK hash and the debug flag between calls.
 */
package com.miui.zeus.crash;

import analytics.client.api.EventManager;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.TaskExecutor;
import com.miui.zeus.utils.task.NamedTask;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;
import com.miui.zeus.utils.device.DeviceInfo;
import analytics.client.api.EventBuilder;
import analytics.client.api.EventBuilderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 数据统计Crash监控SDK运行时记录器与上报器
 */

public class CrashRecorder {

    private static final String TAG = "CrashMonitorRecorder";
    private static final String REPORT_TYPE = "systemadsolution_crash";
    private static final String KEY_EXCEPTION = "exception";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_TIME = "time";
    private static final String KEY_SHA1 = "sha1";
    private static final String KEY_MIUI_NAME = "miui_name";
    private static final String KEY_MODULE_NAME = "module_name";
    private static final String KEY_DEBUG = "debug";

    private static final String SYSTEM_AD_PACKAGE = "com.miui.systemAdSolution";

    /**
     * 最多记录文件数量
     */
    private static final int MAX_REPORT_FILES = 30;
    private static final String RECORDER_DIR = "crash/recorder/";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CrashRecorder instance;

    /**
     * Filled by the first successful hash; an empty or null value makes getApkSha1 hash the APK
     * again.
     */
    private String apkSha1Cache;
    private boolean debug;

    private CrashRecorder() {
    }

    public static CrashRecorder getInstance() {
        if (instance == null) {
            synchronized (CrashRecorder.class) {
                if (instance == null) {
                    instance = new CrashRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * 获取记录器文件目录
     */
    private File getRecorderDir(Context context) {
        // Resolves to crash/recorder/ inside the app's private files directory, creating missing
        // parent folders.
        File crashDir = new File(context.getFilesDir(), RECORDER_DIR);
        if (!crashDir.exists()) {
            crashDir.mkdirs();
        }
        FileUtils.ensureDirectory(crashDir);
        return crashDir;
    }

    /***
     * 删除超出数量的旧文件
     */
    private void trimOldFiles(File crashDir) {
        File[] files = crashDir.listFiles();
        // Sorting newest first leaves the oldest files at indexes 30 and above; e.g. 33 files lose
        // their 3 oldest.
        if (files.length > MAX_REPORT_FILES) {
            // 按修改时间从新到旧排序
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    long time1 = file1.lastModified();
                    long time2 = file2.lastModified();
                    // Arguments are swapped relative to ascending order so newer modification
                    // times sort first.
                    return Long.valueOf(time2).compareTo(time1);
                }
            });
            for (int i = MAX_REPORT_FILES; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * 发送统计上报
     */
    private void sendReport(String exceptionStr, String timeStr, String moduleName, Context context) {
        // A missing text or time skips the upload silently; the caller still deletes the file.
        if (TextUtils.isEmpty(exceptionStr) || context == null || TextUtils.isEmpty(timeStr)) {
            return;
        }
        EventBuilder builder = EventBuilderFactory.create(REPORT_TYPE);
        builder.addParam(KEY_EXCEPTION, exceptionStr);
        builder.addParam(KEY_VERSION, DeviceInfo.getVersion(context));
        builder.addParam(KEY_PACKAGE_NAME, SYSTEM_AD_PACKAGE);
        builder.addParam(KEY_TIME, timeStr);

        // May be null when the APK file is missing or hashing fails; the event is sent anyway.
        builder.addParam(KEY_SHA1, getApkSha1(context));

        builder.addParam(KEY_MIUI_NAME, DeviceInfo.getMiuiName());
        builder.addParam(KEY_MODULE_NAME, moduleName);
        builder.addParam(KEY_DEBUG, String.valueOf(debug));
        // Sends through the tracker of the same report type, so every crash event shares one
        // category.
        EventManager.getInstance(context).getTracker(REPORT_TYPE).track(SYSTEM_AD_PACKAGE, builder);
    }

    private String getApkSha1(Context context) {
        if (!TextUtils.isEmpty(apkSha1Cache)) {
            return apkSha1Cache;
        }
        // The installed APK path, so the hash identifies the exact build that crashed.
        final String path = context.getPackageResourcePath();
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024 * 512];
            MessageDigest digester = MessageDigest.getInstance("SHA-1");
            // Reads in 512 KB chunks so a large APK is never loaded whole into memory.
            for (int len = 0; (len = fis.read(buffer)) != -1; ) {
                digester.update(buffer, 0, len);
            }
            byte[] digest = digester.digest();
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                byte b = digest[i];
                // Each byte becomes two lowercase hex digits, high nibble first; e.g. 0xA3 gives
                // (0xA0 >> 4) = 10 → 'a' and 3 → '3', so a 20-byte SHA-1 yields 40 characters.
                builder.append(hexDigits[(b & 0xf0) >> 4]);
                builder.append(hexDigits[b & 0xf]);
            }
            return apkSha1Cache = builder.toString();
        } catch (Exception e) {
            Logger.log(TAG, "getApkSHA1", e);
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * 删除上报文件
     */
    private void deleteReportFile(String fileName, Context context) {
        if (context == null) {
            return;
        }
        // File names are bare timestamps, so the path is rebuilt under the same recorder folder.
        File reportFile = new File(context.getFilesDir(), RECORDER_DIR + fileName);
        FileUtils.deleteFile(reportFile);
    }

    /**
     * 上报异常文件
     */
    private void reportExceptionFiles(String moduleName, Context context) {
        if (context == null) {
            return;
        }
        File crashDir = new File(context.getFilesDir(), RECORDER_DIR);
        if (!crashDir.exists()) {
            return;
        }
        File[] files = crashDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                // The file name is the save time in milliseconds and is sent as the report's time
                // field.
                String time = file.getName();
                try {
                    String exceptionStr = FileUtils.readText(file);
                    sendReport(exceptionStr, time, moduleName, context);
                    // Reached only when reading and sending did not throw; otherwise the file
                    // stays and is retried on the next report.
                    deleteReportFile(time, context);
                } catch (Exception e) {
                    Logger.log(TAG, "handleExceptionFiles");
                }
            }
        }
    }

    public void reportCrash(final String moduleName, final Context context) {
        // Runs off the calling thread; any exception is logged so a failed upload never reaches
        // the caller.
        TaskExecutor.EXECUTOR.execute(new NamedTask(TAG, "reportCrash") {

            @Override
            public void execute() {
                try {
                    reportExceptionFiles(moduleName, context);
                } catch (Exception e) {
                    Logger.log(TAG, "reportCrash");
                }

            }
        });

    }

    public void setDebug(boolean debug) {
        // OR-ed with the build's debug state, so false cannot turn the flag off on a debug build.
        this.debug = debug || DeviceInfo.isDebug();
    }

    public void saveCrash(String exception, Context context) {
        if (TextUtils.isEmpty(exception)) {
            return;
        }
        File crashDir = getRecorderDir(context);
        // Milliseconds since the epoch become the file name and later the report's time value.
        String time = String.valueOf(System.currentTimeMillis());
        File exceptionFile = new File(crashDir, time);
        //保存crash日志之前先删除之前保存的多余的日志
        trimOldFiles(crashDir);

        // Each saved text ends with a dashed separator line after the trace.
        StringBuilder builder = new StringBuilder(exception);
        builder.append("----------------------------------------------\n");
        RandomAccessFile randomFile = null;
        try {
            // Because trimming runs before this write, the folder can hold up to MAX_REPORT_FILES
            // plus one files afterwards.
            randomFile = new RandomAccessFile(exceptionFile, "rw");
            randomFile.write(builder.toString().getBytes());
        } catch (Exception e) {
            Logger.log(TAG, "saveCrash", e);
        } finally {
            IoUtils.closeQuietly(randomFile);
        }

    }
}
