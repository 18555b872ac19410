package net.jalravan.traderbar.http;

import org.apache.http.client.ClientProtocolException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.jalravan.traderbar.TestSupport;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HTTPSenderTest {

    private final ArrayList<String> calls = new ArrayList<String>();

    private void send(String url) {
        HTTPRequest request = new HTTPRequest(url, HTTPRequest.HTTP_REQUEST, RuntimeEnvironment.getApplication());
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
        TestSupport.waitFor(() -> calls.contains("failed") || calls.stream().anyMatch(c -> c.startsWith("success")));
    }

    @Test
    public void successGivesTheBody() throws Exception {
        send(TestSupport.serverUrl() + "/quotes?s=MC.PA");
        assertEquals("start", calls.get(0));
        assertEquals("success S;MC.PA;LVMH;812.40;EUR;1.23;^FCHI\n", calls.get(1));
    }

    @Test
    public void anErrorStatusFails() throws Exception {
        send(TestSupport.serverUrl() + "/quotes");
        assertEquals(Arrays.asList("start", "io", "failed"), calls);
    }

    @Test
    public void noServerListeningFails() throws Exception {
        send(TestSupport.deadServerUrl() + "/quotes?s=MC.PA");
        assertEquals(Arrays.asList("start", "io", "failed"), calls);
    }
}
