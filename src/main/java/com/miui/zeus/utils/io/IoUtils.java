package com.miui.zeus.utils.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
    private IoUtils() {}

    /**
     * Null is ignored. A close failure is swallowed, so cleanup in a finally block cannot replace
     * the exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do with a stream that fails to close
            }
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Only -1 ends the loop. Each pass writes just the len bytes read, not the whole buffer.
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
