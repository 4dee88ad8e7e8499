/*
 * Checks HttpDispatcher against local servers that the JVM reaches through its HTTP proxy
 * settings. Each of the four request kinds must send its method, path, headers and form, and
 * rawDownload must return the raw body. A backend error and an unreachable backend must both
 * arrive in handleException with a code. Every call's result is waited on with get() before the
 * callback's fields are asserted.
 */
package com.vallaza.pokeshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallaza.pokeshare.exceptions.APIException;
import com.vallaza.pokeshare.net.HttpCallback;
import com.vallaza.pokeshare.net.HttpDispatcher;
import com.vallaza.pokeshare.net.RawCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HttpDispatcherTest extends AppHost {

    /**
     * Keeps what the latest callback delivered; one instance is reused, so each assertion sees the
     * newest result, and exception stays null unless a failure came.
     */
    static class Answer extends HttpCallback {
        JSONArray result;
        APIException exception;
        int code;

        @Override
        public void handleCallback(JSONArray result) {
            this.result = result;
        }

        @Override
        public void handleException(APIException exception, int code) {
            this.exception = exception;
            this.code = code;
        }
    }

    @Test
    public void requestsCarryTheirMethodHeadersAndFormAndRawDownloadsTheBody() throws Exception {
        // Answers each request with what it received.
        HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        echo.createContext("/", exchange -> {
            // The echo is a JSON array of method, path, X-Authentication, uuid and body; a missing
            // header becomes the text null.
            byte[] answer = new JSONArray(Arrays.asList(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    "" + exchange.getRequestHeaders().getFirst("X-Authentication"), "" + exchange.getRequestHeaders().getFirst("uuid"),
                    new String(exchange.getRequestBody().readAllBytes()))).toString().getBytes();
            // Sent in chunks, with no length given.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        echo.start();
        // Overrides the proxy that startBackend set, so in this test every request, whatever its
        // host, lands on this echo.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + echo.getAddress().getPort());
        HashMap<String, String> form = new HashMap<>();
        form.put("id", "16");
        try {
            Answer answer = new Answer();
            HttpDispatcher.unauthenticatedGetRequest("/a b", answer).get();
            // org.json writes a slash as \/, hence the escaped paths; the space in /a b arrives as
            // sent.
            assertEquals("[\"GET\",\"\\/a b\",\"null\",\"null\",\"\"]", answer.result.toString());
            HttpDispatcher.unauthenticatedPostRequest("/b", answer, form).get();
            // The form arrives encoded as id=16& with a trailing ampersand.
            assertEquals("[\"POST\",\"\\/b\",\"null\",\"null\",\"id=16&\"]", answer.result.toString());
            // The last two arguments arrive as the X-Authentication and uuid headers.
            HttpDispatcher.authenticatedGetRequest("/c", answer, "key", "user").get();
            assertEquals("[\"GET\",\"\\/c\",\"key\",\"user\",\"\"]", answer.result.toString());
            HttpDispatcher.authenticatedPostRequest("/d", answer, form, "key", "user").get();
            assertEquals("[\"POST\",\"\\/d\",\"key\",\"user\",\"id=16&\"]", answer.result.toString());
            assertNull(answer.exception);

            final byte[][] data = new byte[1][];
            // rawDownload takes a whole URL, not a path; through the proxy it still reaches the
            // echo, which sees the path /e.
            HttpDispatcher.rawDownload("http://backend.example/e", new RawCallback() {
                @Override
                public void onDownload(byte[] bytes) {
                    data[0] = bytes;
                }

                @Override
                public void onException(Exception e) {}
            }).get();
            assertEquals("[\"GET\",\"\\/e\",\"null\",\"null\",\"\"]", new String(data[0]));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void errorsReachTheCallback() throws Exception {
        Answer answer = new Answer();
        // With latitude missing, the backend answers 400 with endpoint error 1.
        HttpDispatcher.unauthenticatedGetRequest("/nearby?id=16&longitude=4.89", answer).get();
        assertEquals(400, answer.code);
        assertEquals(1, answer.exception.getEndpointError());
        assertEquals("Missing or malformed parameter: latitude", answer.exception.getDescription());

        // Once the backend is stopped, the dispatcher reports code 408.
        backend.stop(0);
        Answer unreachable = new Answer();
        HttpDispatcher.unauthenticatedGetRequest("/nearby?id=16&longitude=4.89&latitude=52.37", unreachable).get();
        assertEquals(408, unreachable.code);
    }
}
