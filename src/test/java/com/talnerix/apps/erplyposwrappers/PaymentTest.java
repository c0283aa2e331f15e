/*
 * Writes terminal settings that point at a loopback ServerSocket, starts the app through PosHost,
 * and sends payment page messages, checking each answer the app posts back. After the socket is
 * closed, it checks the failure path: a general:showError message plus a toast. Every reply lookup
 * counts the page messages before sending, so earlier answers can't match.
 */
package com.talnerix.apps.erplyposwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The page's payment messages through the payment service to the Go stand-in, a terminal on a local port, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosHost.Page.class)
public class PaymentTest {
    private PosHost host;

    /** Sends a message and waits for the first new page message of that type (and text). */
    private JSONObject reply(String message, String type, String... text) throws Exception {
        // Snapshots the message count before sending, so only messages posted after this send are
        // searched.
        int seen = PosHost.pageMessages().size();
        String match = "\"type\":\"" + type + "\"";
        host.send(message);
        // PosHost.await runs the main looper between checks and throws AssertionError after 10 s
        // without a match.
        PosHost.await(() -> PosHost.pageMessages().subList(seen, PosHost.pageMessages().size()).stream()
                .anyMatch(m -> m.contains(match) && (text.length == 0 || m.contains(text[0]))));
        List<String> fresh = PosHost.pageMessages().subList(seen, PosHost.pageMessages().size());
        // This line is only reached after await saw a matching message, so findFirst finds one.
        return new JSONObject(fresh.stream().filter(m -> m.contains(match) && (text.length == 0 || m.contains(text[0]))).findFirst().get());
    }

    @Test
    public void paymentMessagesReachTheTerminalAndAnswerThePage() throws Exception {
        // Port 0 lets the system pick a free port, bound to loopback only. try-with-resources
        // closes it before the error half of the test.
        try (ServerSocket terminal = new ServerSocket(0, 20, InetAddress.getLoopbackAddress())) {
            // commit writes synchronously, so the address and port are stored before PosHost
            // starts the activity.
            RuntimeEnvironment.getApplication().getSharedPreferences("wrapper_config", Context.MODE_PRIVATE).edit()
                    .putString("deviceIp", "127.0.0.1").putString("devicePort", String.valueOf(terminal.getLocalPort())).commit();
            host = new PosHost(false);
            JSONObject done = reply("{\"type\":\"payment:start\",\"requestID\":\"r1\",\"payload\":{\"amount\":\"12.50\"}}", "payment:done");
            assertEquals("r1", done.getString("requestID"));
            assertEquals("12.50", done.getJSONObject("payload").getString("amount"));
            assertTrue(PosHost.pageMessages().stream().anyMatch(m -> m.contains("Connecting to the terminal at 127.0.0.1:" + terminal.getLocalPort())));
            reply("{\"type\":\"config:pressButton\",\"payload\":\"paymentRecoveryBtn\"}", "payment:setMessage", "paymentRecoveryBtn: the terminal at");
        }
        // The server socket is closed by now, so this payment attempt fails. The error is expected
        // as a general:showError message.
        JSONObject error = reply("{\"type\":\"payment:start\",\"requestID\":\"r4\"}", "general:showError");
        assertEquals("error", error.getJSONObject("payload").getString("type"));
        // Runs the queued main-looper work so the toast is shown before it is read.
        PosHost.idle();
        assertEquals("error: while testing connection with terminal",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }
}
