/*
 * Application subclass that initializes the HyDJ SDK when the app process is created, prints
 * whether init completed or failed, and hands the application to the SDK's onTerminate on
 * termination.
 */
package org.cocos2dx.javascript;

import android.app.Application;

import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.InitCallback;

public class HyApplication extends Application {

    private static final String TAG = "OfflineSDKDemo";

    @Override
    public void onCreate() {
        super.onCreate();

        // Init receives this application with the app id and key and reports its outcome only
        // through this callback.
        HyDJ.init(this, "YOUR_APP_ID", "YOUR_APP_KEY",
                new InitCallback() {
                    @Override
                    public void onInitCompleted() {
                        System.out.println("========小米sdk==========onInitCompleted==========!");
                    }

                    @Override
                    public void onInitFail(String msg) {
                        System.out.println("========小米sdk==========onInitFail==========!");
                    }
                });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        HyDJ.getInstance().onTerminate(this);
    }


}
