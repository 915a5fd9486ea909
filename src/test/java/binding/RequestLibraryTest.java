/*
 * Tests the request builders and HttpClientHolder against a local MockWebServer. They cover GET
 * with query and headers, form and multipart POST, PUT, DELETE and HEAD, raw file upload, text
 * bodies, argument checks, cancel by tag, a per-call read timeout, and server errors. Synchronous
 * calls use execute. Asynchronous calls go through Recorder, which waits for a callback and checks
 * that it ran on the main thread. Each test queues one response per request, and takeRequest
 * returns them in sending order.
 */
package binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.example.swbindingsdk.http.OkhttpRequestUtil;

@RunWith(RobolectricTestRunner.class)
public class RequestLibraryTest {

    /**
     * There is one server per test instance. It is started by the first url call and shut down in
     * tearDown.
     */
    private final MockWebServer server = new MockWebServer();

    /** Records what the library calls back, and on which thread. */
    static class Recorder extends Callback<String> {
        /**
         * body is set only by onResponse and error only by onError. thread is set by both, so it
         * marks that some callback arrived.
         */
        String body;
        Exception error;
        Thread thread;

        @Override
        public String parseResponse(Response response, int id) throws Exception {
            // The body is read as a string here, on the calling thread, before onResponse is
            // delivered.
            return response.body().string();
        }

        @Override
        public void onResponse(String response, int id) {
            body = response;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            error = e;
            thread = Thread.currentThread();
        }

        /**
         * Polls up to 100 times at 50 ms, about 5 s in all. It idles the main looper each time so
         * that callbacks posted there can run. If no callback arrived, thread stays null and the
         * final assertion fails.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 100 && thread == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertSame(Looper.getMainLooper().getThread(), thread);
        }
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    private File file(String text) throws IOException {
        File file = File.createTempFile("upload", ".txt");
        // getBytes uses the platform charset, which is enough for these ASCII texts.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void getAppendsParamsAndDeliversOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        Recorder recorder = new Recorder();
        GetBuilder get = HttpClientHolder.get().withHeaders(new LinkedHashMap<>(Collections.singletonMap("X-Q", "a")));
        // params is set directly on the field rather than through a builder method.
        get.params = Collections.singletonMap("q", "a b");
        // Headers come in by three routes: withHeaders, withHeader and addHeader. All three must
        // reach the request.
        get.withHeader("X-R", "b").setUrl(url("/a")).addHeader("X-T", "1").build().enqueue(recorder);
        recorder.await();
        assertEquals("ok", recorder.body);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // The parameter is appended as a query string, with its space encoded as %20.
        assertEquals("/a?q=a%20b", request.getPath());
        assertEquals("a b 1", request.getHeader("X-Q") + " " + request.getHeader("X-R") + " " + request.getHeader("X-T"));
    }

    @Test
    public void formPostIsMultipartOnlyWithFiles() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // With no files, the body is URL-encoded form data, and "v w" is sent as v%20w.
        HttpClientHolder.post().params(Collections.singletonMap("k", "v w")).setUrl(url("/form")).build().execute();
        RecordedRequest form = server.takeRequest();
        assertEquals("POST", form.getMethod());
        assertEquals("k=v%20w", form.getBody().readUtf8());

        // Adding a file switches the same builder to multipart, which carries both the file part
        // and the plain field part.
        HttpClientHolder.post().params(Collections.singletonMap("k", "v")).addFile("f", "a.txt", file("content"))
                .setUrl(url("/files")).build().execute();
        RecordedRequest multipart = server.takeRequest();
        assertTrue(multipart.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = multipart.getBody().readUtf8();
        assertTrue(body.contains("filename=\"a.txt\"") && body.contains("content") && body.contains("name=\"k\""));
    }

    @Test
    public void otherMethodsSendTheirBodies() throws Exception {
        // Six responses are queued, one for each of the six synchronous requests below.
        for (int i = 0; i < 6; i++) {
            server.enqueue(new MockResponse());
        }
        new PostRequestBuilder("PUT").setBody(RequestBody.create(MediaType.parse("application/json"), "{}"))
                .setUrl(url("/put")).build().execute();
        new PostRequestBuilder("DELETE").setContent("gone").setUrl(url("/delete")).build().execute();
        // A DELETE with no content still goes out, with an empty body.
        new PostRequestBuilder("DELETE").setUrl(url("/delete")).build().execute();
        new HeadRequestBuilder().setUrl(url("/head")).build().execute();
        ((FileUploadBuilder) new FileUploadBuilder().setFile(file("bytes")).setUrl(url("/upload"))).build().execute();
        // Only the URL and the content "hello" are given, with null and 0 for the rest.
        new TextRequest(url("/text"), null, null, null, "hello", null, 0).build().execute();

        RecordedRequest put = server.takeRequest();
        assertEquals("PUT {}", put.getMethod() + " " + put.getBody().readUtf8());
        RecordedRequest delete = server.takeRequest();
        assertEquals("DELETE gone", delete.getMethod() + " " + delete.getBody().readUtf8());
        assertTrue(delete.getHeader("Content-Type").startsWith("text/plain"));
        RecordedRequest bare = server.takeRequest();
        assertEquals("DELETE ", bare.getMethod() + " " + bare.getBody().readUtf8());
        RecordedRequest head = server.takeRequest();
        assertEquals("HEAD", head.getMethod());
        // HEAD sends no body at all.
        assertEquals(0, head.getBodySize());
        RecordedRequest upload = server.takeRequest();
        assertEquals("POST bytes", upload.getMethod() + " " + upload.getBody().readUtf8());
        // The upload posts the raw file bytes as application/octet-stream, not as multipart.
        assertEquals("application/octet-stream", upload.getHeader("Content-Type"));
        RecordedRequest text = server.takeRequest();
        assertEquals("hello", text.getBody().readUtf8());
        assertTrue(text.getHeader("Content-Type").startsWith("text/plain"));
    }

    @Test
    public void missingUrlOrFileIsRejected() {
        try {
            // build checks its inputs. A missing file, and below a missing URL, both throw
            // IllegalArgumentException before any request is made.
            new FileUploadBuilder().setUrl(url("/upload")).build();
            fail("no file");
        } catch (IllegalArgumentException expected) {
        }
        try {
            HttpClientHolder.get().build();
            fail("no url");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void cancelByTagReachesOnError() throws Exception {
        // Delaying the headers by 2 s keeps the call in flight while it is cancelled.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(2, TimeUnit.SECONDS));
        Recorder recorder = new Recorder();
        HttpClientHolder.get().setUrl(url("/slow")).setTag("screen").build().enqueue(recorder);
        // takeRequest blocks until the server has the request, so the cancel cannot come before
        // the call starts.
        server.takeRequest();
        OkhttpRequestUtil.cancel("screen");
        recorder.await();
        assertNull(recorder.body);
        // A cancelled call ends in onError with an IOException, and onResponse never runs.
        assertTrue(recorder.error instanceof IOException);
    }

    @Test(expected = SocketTimeoutException.class)
    public void perCallReadTimeout() throws Exception {
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(2, TimeUnit.SECONDS));
        // A 200 ms read timeout on this call is shorter than the 2 s delay, so execute throws
        // SocketTimeoutException.
        HttpClientHolder.get().setUrl(url("/slow")).build().setReadTimeout(200).execute();
    }

    @Test
    public void serverErrorGoesToOnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        Recorder recorder = new Recorder();
        HttpClientHolder.get().setUrl(url("/fail")).build().enqueue(recorder);
        recorder.await();
        assertNull(recorder.body);
        // A 500 is sent to onError with the status in the message, not to parseResponse.
        assertTrue(recorder.error.getMessage().contains("500"));
    }
}
