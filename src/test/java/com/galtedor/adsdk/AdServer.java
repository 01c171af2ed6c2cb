package com.galtedor.adsdk;

import static org.junit.Assert.fail;


import com.galtedor.adsdk.a.AdUrlBuilder;

import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The stand-in ad server: a MockWebServer on loopback that the SDK's address setting points at.
 * A request gets the reply of the first registered key that its path and query contain.
 */
public class AdServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    /**
     * Synchronized because MockWebServer dispatches on its own threads while tests read from the
     * test thread. Iterating still needs the lock, as in count.
     */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Registration order decides which key wins when several match. Putting an existing key again
     * replaces its reply but keeps its place in the order.
     */
    private final Map<String, MockResponse> replies = Collections.synchronizedMap(new LinkedHashMap<String, MockResponse>());

    public AdServer() throws IOException {
        server.setDispatcher(this);
        server.start();
        // The SDK reads its server address from this property, so it must be set before any ad
        // loads. stop() clears it.
        System.setProperty(AdUrlBuilder.SERVER_PROPERTY, server.url("/").toString());
    }

    public AdServer reply(String key, int code, String body) {
        replies.put(key, new MockResponse().setResponseCode(code).setBody(body));
        return this;
    }

    /**
     * Serves a small PNG image at the path.
     */
    public AdServer image(String path) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x6 image, so tests can check that the decoded bitmap has width 8.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        replies.put(path, new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        return this;
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /**
     * How many requests so far had a path and query containing the text.
     */
    public int count(String text) {
        int n = 0;
        synchronized (paths) {
            for (String path : paths) {
                // Substring match, so one request can count toward several texts. For example,
                // "/imp?" matches every impression.
                n += path.contains(text) ? 1 : 0;
            }
        }
        return n;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // Recorded before matching, so requests answered with 404 are counted too.
        paths.add(request.getPath());
        synchronized (replies) {
            for (Map.Entry<String, MockResponse> entry : replies.entrySet()) {
                if (request.getPath().contains(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /**
     * Runs the main looper until the condition holds, for 5 s at most.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 10 ms sleep give the 5 s limit. The looper is idled first so posted
        // callbacks run before each check.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.shadowMainLooper().idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * The config of one position: API sources (mode 0) with the given platform position ids.
     */
    public static String config(String... platformPosIds) {
        StringBuilder data = new StringBuilder();
        for (String id : platformPosIds) {
            data.append(data.length() > 0 ? "," : "").append("{\"platform_app_id\":\"pa\",\"platform_pos_id\":\"")
                    .append(id).append("\",\"platform_media_id\":\"0\",\"mode\":0}");
        }
        // The config reply carries ret 1 and the API reply ret 0. The error tests expect other ret
        // values to be reported as errors.
        return "{\"ret\":1,\"data\":[" + data + "]}";
    }

    /**
     * The API reply for a position with the given ad items.
     */
    public static String ads(String posId, String... items) {
        // With no items the list is empty, which the native test expects to end in onNoAD.
        return "{\"ret\":0,\"data\":{\"" + posId + "\":{\"list\":[" + String.join(",", items) + "]}}}";
    }

    public void stop() throws IOException {
        server.shutdown();
        System.clearProperty(AdUrlBuilder.SERVER_PROPERTY);
    }
}
