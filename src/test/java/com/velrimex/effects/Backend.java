package com.velrimex.effects;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.rules.ExternalResource;

/**
 * The backend of a test: MockWebServer on base_url's address, answering each path (or path and
 * query, "/lookup?code=x") with the envelope set for it (update "1.2" unless a test says
 * otherwise) and keeping the requests.
 */
public class Backend extends ExternalResource {
    public MockWebServer server;
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public Backend() {
        reply("/app/update", "{\"version\":\"1.2\",\"forceUpdate\":false}");
    }

    public Backend reply(String path, String data) {
        replies.put(path, "{\"code\":0,\"msg\":\"success\",\"data\":" + data + "}");
        return this;
    }

    public Backend refuse(String path, String msg) {
        replies.put(path, "{\"code\":1,\"msg\":\"" + msg + "\",\"data\":null}");
        return this;
    }

    /** The last request to the path, or null. */
    public RecordedRequest request(String path) {
        RecordedRequest found = null;
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /** The last request's form body and query to the path, decoded ("" when none came). */
    public String params(String path) throws Exception {
        RecordedRequest r = request(path);
        return r == null ? "" : URLDecoder.decode(r.getBody().clone().readUtf8() + "&" + r.getRequestUrl().encodedQuery(), "UTF-8");
    }

    /** Runs the main looper, where replies arrive, until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Override
    protected void before() throws Throwable {
        // Another run may hold the port for a while: wait for it (2 min at most).
        for (int i = 0; server == null; i++) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request);
                    String body = replies.getOrDefault(request.getPath(), replies.get(request.getRequestUrl().encodedPath()));
                    return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
                }
            });
            try {
                server.start(InetAddress.getByName("127.0.0.1"), 8089);
            } catch (java.net.BindException e) {
                server = null;
                if (i == 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (Exception ignored) {
            // already shut down by the test
        }
    }
}
