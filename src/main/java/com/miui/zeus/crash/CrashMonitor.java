/*
 * Installs itself as the process-wide default uncaught exception handler so fatal crashes are
 * saved to disk and later uploaded through CrashRecorder. init must be called once with a Context
 * and module name; it loads the persisted crash count, keeps the previously installed handler, and
 * schedules an upload of earlier saved crashes five seconds later. On a crash the stack trace is
 * prefixed with a header naming module, process, thread and debug state, and it is saved and
 * counted only when it contains a registered keyword, or always when none is registered. Control
 * then passes to the earlier handler, or the process is killed when there was none.
 */
package com.miui.zeus.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.CollectionUtils;
import com.miui.zeus.utils.device.DeviceInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据统计Crash监控SDK
 */

public class CrashMonitor implements Thread.UncaughtExceptionHandler {

    /**
     * Eagerly created single instance; the private constructor prevents others.
     */
    private static CrashMonitor INSTANCE = new CrashMonitor();

    private CrashMonitor() {
    }

    public static CrashMonitor getInstance() {
        return INSTANCE;
    }

    private static final String TAG = "CrashMonitor";

    private Context context;
    private String moduleName;
    private boolean initialized;

    /**
     * The handler that was installed before init; crashes are passed on to it so the usual crash
     * handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private int crashCount;
    /**
     * A synchronized set, so adds from any thread are safe, but iteration still needs the explicit
     * lock taken in handleCrash.
     */
    private Set<String> keywords = Collections.synchronizedSet(new HashSet<String>());

    private static final String PREFS_NAME = "crash_settings";
    private static final String KEY_CRASH_COUNT = "KEY_CRASH_COUNT";
    private SharedPreferences prefs;

    /**
     * Updates the in-memory count and persists it so getCrashCount reflects crashes from earlier
     * launches; prefs must already be set by init.
     */
    private void setCrashCount(int count) {
        crashCount = count;
        prefs.edit().putInt(KEY_CRASH_COUNT, crashCount).apply();
    }

    private String buildHeader(Thread thread) {
        String threadName = thread.getName();
        if (!TextUtils.isEmpty(threadName)) {
            // Digit runs collapse to X, e.g. "pool-3-thread-12" becomes "pool-X-thread-X", so
            // crashes on numbered threads produce the same header text.
            threadName = thread.getName().replaceAll("[0-9]+", "X");
        }
        return "ZEUS-FATAL-EXCEPTION: " + "Module[" + moduleName + "]" + " Process[" + DeviceInfo.getProcessName(context) + "]"
                + " Thread[" + threadName + "]" + " Debug[" + DeviceInfo.isDebug() + "]";
    }

    /**
     * Returns true only when the crash was counted and handed to CrashRecorder; a null throwable,
     * missing context or empty trace yields false.
     */
    private boolean handleCrash(String header, Throwable tr) {
        if (tr == null || context == null) {
            Logger.log(TAG, "tr or context is null");
            return false;
        }
        String exceptionStr = getStackTraceString(tr);
        if (TextUtils.isEmpty(exceptionStr)) {
            return false;
        }
        boolean hasMatch = false;
        // The header joins the trace before matching, so a keyword can also match module, process
        // or thread names.
        exceptionStr = header + "\n" + exceptionStr;
        if (!CollectionUtils.isEmpty(keywords)) {
            // Iterating a synchronizedSet requires holding its lock, otherwise a concurrent
            // addKeyword could throw during the loop.
            synchronized (keywords) {
                for (String keyword : keywords) {
                    if (exceptionStr.contains(keyword)) {
                        hasMatch = true;
                        break;
                    }
                }
            }
        } else {
            // With no keywords registered every crash counts.
            hasMatch = true;
        }
        if (hasMatch) {
            setCrashCount(crashCount + 1);
            CrashRecorder.getInstance().saveCrash(exceptionStr, context);
            return true;
        }
        return false;
    }

    private void scheduleCrashReport() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Posts to the main looper 5000 ms after init; CrashRecorder then moves the upload of
        // earlier saved crash files to a background executor.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CrashRecorder.getInstance().reportCrash(moduleName, context);
            }
        }, 5000);

    }

    /**
     * 添加异常关键字，堆栈中包含其中任一字符串才被记录
     */
    public CrashMonitor addKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            keywords.add(keyword);
        }
        return this;
    }

    /**
     * Null or empty lists are ignored; duplicates collapse in the set.
     */
    public CrashMonitor addKeywords(List<String> keywords) {
        if (!CollectionUtils.isEmpty(keywords)) {
            this.keywords.addAll(keywords);
        }
        return this;
    }

    /**
     * Forwards to the shared CrashRecorder, whose flag is included in each uploaded report.
     */
    public CrashMonitor setDebug(boolean debug) {
        CrashRecorder.getInstance().setDebug(debug);
        return this;
    }

    /**
     * 初始化Crash统计
     *
     * @param moduleName 模块名称
     */
    public void init(Context context, String moduleName) {
        // Only the first successful call has effect; later calls are ignored even with a different
        // context or module name.
        if (!initialized) {
            if (context == null) {
                throw new IllegalArgumentException("context can not null");
            }
            if (TextUtils.isEmpty(moduleName)) {
                throw new IllegalArgumentException("moduleName can not null");
            }
            this.context = context;
            this.initialized = true;
            this.moduleName = moduleName;
            // Captured before installing this instance, so the chain points at the earlier handler
            // rather than at itself.
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // prefs and crashCount are loaded before the handler is installed, so a crash right
            // after installation can already persist its count.
            this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            this.crashCount = prefs.getInt(KEY_CRASH_COUNT, 0);
            Thread.setDefaultUncaughtExceptionHandler(this);
            scheduleCrashReport();
        }
    }

    /**
     * Value held in memory, loaded at init and raised by each matching crash; 0 before init.
     */
    public int getCrashCount() {
        return crashCount;
    }

    public CrashMonitor addExcludedKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            keywords.add(keyword);
        }
        return this;
    }

    /**
     * Also writes 0 to storage, so the reset survives a restart; requires init to have run.
     */
    public void resetCrashCount() {
        setCrashCount(0);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable tr) {
        String header = buildHeader(thread);
        Logger.log(TAG, header, tr);
        // The pid is read before any crash handling so the kill branch targets this process.
        int pid = Process.myPid();
        handleCrash(header, tr);
        // Delegating to the earlier handler lets the platform finish its normal crash flow after
        // the crash was saved.
        if (defaultHandler != null) {
            Logger.log(TAG, header + ", HANDLE WITH DEFAULT HANDLER: " + defaultHandler + "!!!");
            defaultHandler.uncaughtException(thread, tr);
        } else {
            Logger.log(TAG, header + ", ERROR STATE: NO DEFAULT HANDLER, KILL SELF!!!");
            // With no earlier handler the process ends itself so it does not keep running after a
            // fatal exception.
            Process.killProcess(pid);
            System.exit(0);
        }
    }

    /**
     * Renders the full trace, including causes, into a string through an in-memory writer.
     */
    private String getStackTraceString(Throwable tr) {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        tr.printStackTrace(printWriter);
        printWriter.flush();
        return info.toString();
    }
}
