/*
 * Reads bundled assets through the application's asset manager, either as one UTF-8 string or by
 * copying the raw bytes out to a file path. Both methods log and swallow I/O failures instead of
 * throwing, so callers see a failure only as a null string or a false result. Each method closes
 * every stream it opened in its finally block.
 */
package com.miui.zeus.utils.media;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.DigestUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AssetUtils {
    private static final String TAG = "AssetUtils";

    private AssetUtils() {}

    /**
     * Returns null if the asset cannot be opened or read. Lines are appended without their
     * separators, so an asset with the lines "a" and "b" comes back as "ab".
     */
    public static String readAsset(Context context, String path) {
        String content = null;
        InputStream is = null;
        BufferedReader br = null;
        try {
            is = context.getResources().getAssets().open(path);
            StringBuilder sb = new StringBuilder();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            content = sb.toString();
        } catch (IOException e) {
            Logger.warn(TAG, "Read asset file exception", e);
        } finally {
            IoUtils.closeQuietly(br);
            IoUtils.closeQuietly(is);
        }
        return content;
    }

    // Copies the asset to filePath unless an existing file there has the same digest.
    public static boolean extractAsset(Context context, String assetName, String filePath) {
        boolean success = false;
        InputStream assetInputStream = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            assetInputStream = context.getAssets().open(assetName);
            // The whole asset is buffered in memory because the same bytes are both digested and
            // written.
            byte[] assetBuffer = IoUtils.readBytes(assetInputStream);
            File file = new File(filePath);
            // Both digests stay null when no file exists yet, so the empty check below forces the
            // write.
            String oldDigest = null;
            String newDigest = null;
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                byte[] fileBuffer = IoUtils.readBytes(fileInputStream);
                oldDigest = DigestUtils.digest(fileBuffer);
                newDigest = DigestUtils.digest(assetBuffer);
            }
            if (TextUtils.isEmpty(oldDigest) || !oldDigest.equals(newDigest)) {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(assetBuffer);
                fileOutputStream.flush();
                // This is true only after a write, so an existing file that is already up to date
                // returns false, just as an error does.
                success = true;
            }
        } catch (Exception e) {
            Logger.warn(TAG, "Extract asset file exception", e);
        } finally {
            IoUtils.closeQuietly(assetInputStream);
            IoUtils.closeQuietly(fileInputStream);
            IoUtils.closeQuietly(fileOutputStream);
        }
        return success;
    }
}
