/*
 * Tests HTTPSender's callbacks and request bodies against the shared test server, a local
 * HttpServer and an address with nothing listening. send registers hooks that append each event to
 * calls, starts the sender and waits for success or failure, so each test can compare the whole
 * event order. Success gives start and then the body. An error status and a refused connection
 * both give start, io, failed. Two file parameters are posted as one multipart body, compared byte
 * for byte.
 */
package net.jalravan.traderbar.http;

import org.apache.http.client.ClientProtocolException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import net.jalravan.traderbar.TestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HTTPSenderTest {

    /**
     * Ordered log of callback events; JUnit makes a new test instance per method, so each test
     * starts with an empty list.
     */
    private final ArrayList<String> calls = new ArrayList<String>();

    /**
     * A plain request made with the Robolectric application as context.
     */
    private HTTPSender send(String url) {
        return send(new HTTPRequest(url, HTTPRequest.HTTP_REQUEST, RuntimeEnvironment.getApplication()));
    }

    private HTTPSender send(HTTPRequest request) {
        HTTPSender sender = new HTTPSender(request);
        sender.setOnStart(r -> calls.add("start"));
        sender.setOnErrorOccured(new HTTPRequest.OnErrorOccured() {
            public void onNoInternetFound(HTTPRequest r) {
                calls.add("no internet");
            }

            public void onClientProtocolException(HTTPRequest r, ClientProtocolException e) {
                calls.add("protocol");
            }

            public void onIOException(HTTPRequest r, IOException e) {
                calls.add("io");
            }
        });
        sender.setOnFinish(new HTTPRequest.OnFinish() {
            public void onSuccess(String response, HTTPRequest r) {
                calls.add("success " + response);
            }

            public void onFailed(HTTPRequest r) {
                calls.add("failed");
            }
        });
        sender.start();
        // Returns once a final event arrives; in the failing tests io comes first and the failed
        // that follows it ends the wait.
        TestSupport.waitFor(() -> calls.contains("failed") || calls.stream().anyMatch(c -> c.startsWith("success")));
        return sender;
    }

    @Test
    public void successGivesTheBody() throws Exception {
        HTTPSender sender = send(TestSupport.serverUrl() + "/quotes?s=MC.PA");
        assertEquals("start", calls.get(0));
        assertEquals("success S;MC.PA;LVMH;812.40;EUR;1.23;^FCHI\n", calls.get(1));
        assertEquals("S;MC.PA;LVMH;812.40;EUR;1.23;^FCHI\n", sender.getResponse());
    }

    @Test
    public void filesArePostedByteForByteInOneMultipartBody() throws Exception {
        // The bytes include values above 0x7F and a zero, so any text encoding or truncation of
        // file content would show in the comparison.
        byte[] bytes = {'a', (byte) 0xE9, (byte) 0xFF, 0};
        File first = File.createTempFile("first", ".bin");
        File second = File.createTempFile("second", ".bin");
        Files.write(first.toPath(), bytes);
        Files.write(second.toPath(), bytes);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port zero lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            // Keeps the raw request body for the comparison made after the server stops.
            exchange.getRequestBody().transferTo(received);
            // The length of three matches the "ok\n" body.
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("ok\n".getBytes());
            exchange.close();
        });
        server.start();
        try {
            HTTPRequest request = new HTTPRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/upload",
                    HTTPRequest.HTTP_REQUEST, RuntimeEnvironment.getApplication());
            request.addDataParameter("a", first.getPath());
            request.addDataParameter("b", second.getPath());
            send(request);
        } finally {
            server.stop(0);
        }
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Each file part is the boundary line, a Content-Disposition with the parameter name and
        // the file's base name, a blank line, the raw bytes and a CRLF, and the body ends with the
        // closing boundary. The match is exact, so any change in spacing or boundary fails it.
        for (String[] part : new String[][]{{"a", first.getName()}, {"b", second.getName()}}) {
            expected.write(("--*****\r\nContent-Disposition: form-data; name=\"" + part[0] + "\";filename=\""
                    + part[1] + "\"\r\n\r\n").getBytes());
            expected.write(bytes);
            expected.write("\r\n".getBytes());
        }
        expected.write("--*****--\r\n".getBytes());
        assertEquals(Arrays.asList("start", "success ok\n"), calls);
        assertArrayEquals(expected.toByteArray(), received.toByteArray());
    }

    @Test
    public void anErrorStatusFails() throws Exception {
        send(TestSupport.serverUrl() + "/quotes");
        // The request without an s parameter gets an error status, which reaches the hooks as io
        // and then failed.
        assertEquals(Arrays.asList("start", "io", "failed"), calls);
    }

    @Test
    public void noServerListeningFails() throws Exception {
        // Nothing listening gives the same io then failed order, rather than the no-internet hook.
        send(TestSupport.deadServerUrl() + "/quotes?s=MC.PA");
        assertEquals(Arrays.asList("start", "io", "failed"), calls);
    }
}
