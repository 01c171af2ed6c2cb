/*
 * Narrows an ad list for testing when a marker file named sdkdebugtest exists in the app's
 * external cache directory. The file's text is read as comma-separated SDK names. applyDebugFilter
 * then rebuilds the list in place, keeping only entries whose getSdkName matches one of those
 * names. Output order follows the order of names in the file, not the original list order, and a
 * name listed twice adds its matches twice. Without the file, the list is left untouched.
 */
package com.galtedor.adsdk.comm;

import android.content.Context;
import android.util.Log;

import com.galtedor.adsdk.model.AdInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class DebugUtil {
    private static DebugUtil instance;

    public static DebugUtil getInstance() {
        if (instance == null) {
            instance = new DebugUtil();
        }
        return instance;
    }

    /**
     * 读取指定文件的文本内容
     */
    @SuppressWarnings("resource")
    public static String readFileText(Context context, String filePath) {
        // Reads 1024-byte chunks with the default charset until read returns no bytes. On
        // IOException it returns the text gathered so far, which may be empty.
        String s;
        StringBuilder builder = new StringBuilder("");
        try {
            FileInputStream fis = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int len = fis.read(buffer);
            while (len > 0) {
                builder.append(new String(buffer, 0, len));
                buffer = new byte[1024];
                len = fis.read(buffer);
            }
            fis.close();
            s = builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            s = builder.toString();
        }
        return s;
    }

    /**
     * Returns false when getExternalCacheDir returns null, for example when external storage is
     * unavailable.
     */
    private boolean isDebugEnabled(Context context) {
        //noinspection SimplifiableIfStatement
        File externalCachePath = context.getExternalCacheDir();
        if (externalCachePath != null) {
            File file = new File(externalCachePath, "sdkdebugtest");
            return file.exists();
        }
        return false;
    }

    public void applyDebugFilter(Context context, List<AdInfo> adInfos) {
        boolean isDebug = isDebugEnabled(context);
        Log.i("DebugUtil", "is debug: " + isDebug);
        if (isDebug) {

            for (int i = 0; i < adInfos.size(); i++) {
                Log.i("DebugUtil", "begin: " + adInfos.get(i).getSdkName());
            }
            // Takes a snapshot of the entries before clearing, so they can be re-added in filtered
            // order.
            Object[] list = adInfos.toArray();
            adInfos.clear();
            String str = readFileText(context, context.getExternalCacheDir().getAbsolutePath() + File.separator + "sdkdebugtest");
            Log.i("DebugUtil", "is debug, str: " + str);
            // For a file containing "a, b", trimming yields the names "a" and "b", so an entry
            // named "c" is dropped.
            String[] sdkNames = str.split(",");
            for (int j = 0; j < sdkNames.length; j++) {
                String sdkname = sdkNames[j].trim();
                for (int k = 0; k < list.length; k++) {
                    AdInfo adInfo = (AdInfo) list[k];
                    // Matching is exact and case-sensitive. Every matching entry is added, so
                    // duplicates in the original list survive.
                    if (adInfo.getSdkName().equals(sdkname)) {
                        adInfos.add(adInfo);
                    }
                }
            }


            for (int i = 0; i < adInfos.size(); i++) {
                Log.i("DebugUtil", "end: " + adInfos.get(i).getSdkName());
            }
        }
    }
}
