/*
 * Limits request frequency through a lazily created singleton whose counters are reset by a
 * self-rescheduling main-looper Handler timer. Callers call countRequest once per request and then
 * read isAllowed. The first count starts the timer if no tick is pending. At each tick, the
 * current allowed state picks the next period's mode: flag 0 waits intervalMs and allows
 * maxCountNormal requests, while flag 1 waits blockDelayMs and allows maxCountBlocked.
 */
package com.galtedor.adsdk.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 请求频率限制
 * 1、每个周期内请求次数超过上限则不再允许请求，周期结束时计数重置
 * 2、若周期结束时处于不允许状态，下一周期使用更长的间隔和更低的次数上限
 */
public class AntiCheat {
    private int requestCount = 0;
    private int flag = 0;
    /**
     * Default period of one minute; setConfig replaces it with a value given in minutes.
     */
    private int intervalMs = 60000;
    private int maxCountNormal = 5;
    private int blockDelayMs = 300000;
    private int maxCountBlocked = 2;
    private boolean allowed = true;

    private static AntiCheat instance;

    private AntiCheat() {
    }

    public static AntiCheat getInstance() {
        if (instance == null) {
            instance = new AntiCheat();
        }
        return instance;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (isAllowed()) {
                    Log.i("AntiCheatUtils", "MSG mFlag = 0");
                    flag = 0;
                    handler.sendEmptyMessageDelayed(0, intervalMs);
                } else {
                    Log.i("AntiCheatUtils", "MSG mFlag = 1");
                    flag = 1;
                    handler.sendEmptyMessageDelayed(0, blockDelayMs);
                }
                // Count and permission reset at every tick in either mode, so a blocked caller is
                // always unblocked at the next period boundary.
                requestCount = 0;
                allowed = true;
            }
        }
    };

    public void countRequest() {
        requestCount++;
        if (flag == 0) {
            // With the default limit of 5, the sixth call in a period sets allowed to false.
            if (requestCount > maxCountNormal) {
                allowed = false;
            } else {
                allowed = true;
            }
        }
        if (flag == 1) {
            if (requestCount > maxCountBlocked) {
                allowed = false;
            } else {
                allowed = true;
            }
        }
        // The timer starts only when no tick is pending, so repeated calls never stack extra
        // ticks.
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, intervalMs);
        }
    }

    public void setConfig(int normalInterval,
                          int normalRequestCount,
                          int blockedInterval,
                          int blockedRequestCount) {
        // Arguments are minutes, so 2 becomes 120000 ms; values above 35791 overflow int. A tick
        // that is already pending keeps its old delay, and new values take effect at the next
        // scheduling.
        intervalMs = normalInterval * 60 * 1000;
        maxCountNormal = normalRequestCount;
        blockDelayMs = blockedInterval * 60 * 1000;
        maxCountBlocked = blockedRequestCount;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
