package com.xiaomi.hy.dj;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the game-service SDK, which is not served: only what HyApplication calls. init
 * checks its id and key and answers through the callback; it grants no purchase of any kind.
 */
public class HyDJ {
    private static final String TAG = "HyDJ";
    private static final HyDJ INSTANCE = new HyDJ();

    private HyDJ() {
    }

    public static void init(Context context, String appId, String appKey, InitCallback callback) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callback.onInitFail("empty app id or app key");
            return;
        }
        Log.i(TAG, "init " + appId);
        callback.onInitCompleted();
    }

    public static HyDJ getInstance() {
        return INSTANCE;
    }

    public void onTerminate(Context context) {
        Log.i(TAG, "onTerminate " + context.getPackageName());
    }
}
