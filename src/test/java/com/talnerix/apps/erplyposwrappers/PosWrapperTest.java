/*
 * Starts the app's screen through PosHost, offline or online, and checks what the host and the
 * page see: panel visibility, the URL and script loaded into the WebView, messages the bridge
 * posts back to the page, dialogs, logged lines and stored settings. Jobs the page starts are sent
 * as message strings with host.send, and their asynchronous results are waited for with
 * PosHost.await. PosHost.Page is installed as a Robolectric shadow through @Config. Tests that
 * need the account API point the pos.api.url system property at a local server and clear it in
 * finally so later tests do not inherit it.
 */
package com.talnerix.apps.erplyposwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talnerix.apps.erplyposwrappers.receiver.GeniusReceiver;
import com.talnerix.apps.erplyposwrappers.view.settingdialog.SettingDialogFragment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import posapi.PosApiServer;

/** The start of the app and the page bridge's jobs, each from where the host or the page starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosHost.Page.class)
public class PosWrapperTest {

    /**
     * True if any message logged under the tag contains the text as a substring; ShadowLog keeps
     * the log lines for the test to read.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void startHostsThePageAndStartsPaymentAndPrinting() {
        PosHost host = new PosHost(false);
        // Online start: the connectivity panel stays hidden.
        assertEquals(View.GONE, host.activity.findViewById(R.id.internet_check_body).getVisibility());
        assertEquals("https://pos.company.example", shadowOf(host.webView()).getLastLoadedUrl());
        assertNotNull(shadowOf(host.webView()).getJavascriptInterface("PosAndroidHandler"));
        // The first injected script must both define the bridge object and call its init.
        String bridge = PosHost.scripts.get(0);
        assertTrue(bridge.contains("window.POSBridge = {") && bridge.contains("POSBridge.init();"));
        assertTrue(bridge.contains("POSBridge.updateWrapperInfo({\"appVersion\":\"2.1.14\""));
        assertTrue(logged("GoMepsiSdk", "message config:setConfig"));
        assertTrue(logged("GoMepsiSdk", "message config:setPrintingConfig"));
        // Asks which receivers match an intent for the result action, proving GeniusReceiver was
        // registered during start.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(GeniusReceiver.RESULT_ID))
                .stream().anyMatch(receiver -> receiver instanceof GeniusReceiver));
    }

    @Test
    public void offlineShowsThePanelWhoseRetryLoadsOnceTheNetworkIsBack() {
        PosHost host = new PosHost(true);
        View panel = host.activity.findViewById(R.id.internet_check_body);
        View retry = host.activity.findViewById(R.id.btn_internetchk);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A retry while still offline neither hides the panel nor creates a WebView.
        retry.performClick();
        assertNull(host.webView());
        host.networkBack();
        // After the network returns, the same button hides the panel and creates the WebView.
        retry.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertNotNull(host.webView());
    }

    @Test
    public void leavingWhileOfflineClosesTheScreen() {
        PosHost host = new PosHost(true);
        // Runs the activity through the rest of its lifecycle while offline; the screen must end
        // destroyed.
        host.controller.pause().stop().destroy();
        assertTrue(host.activity.isDestroyed());
    }

    @Test
    public void linksToTheSameHostStayInThePageAndOthersOpenOutside() {
        PosHost host = new PosHost(false);
        WebView view = host.webView();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://pos.company.example/sales");
        assertEquals("https://pos.company.example/sales", shadowOf(view).getLastLoadedUrl());
        // A link to another host must leave the last loaded URL unchanged; an ACTION_VIEW intent
        // for it is started instead.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/");
        assertEquals("https://pos.company.example/sales", shadowOf(view).getLastLoadedUrl());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/", opened.getDataString());
    }

    @Test
    public void getFieldsPostsTheSettingsButton() throws Exception {
        PosHost host = new PosHost(false);
        host.send("{\"type\":\"config:getFields\"}");
        // The reply arrives asynchronously, so the test waits until the page has at least one
        // message.
        PosHost.await(() -> !PosHost.pageMessages().isEmpty());
        JSONObject message = new JSONObject(PosHost.pageMessages().get(0));
        assertEquals("config:setFields", message.getString("type"));
        // The settings button is expected as the third field, index 2, and is matched by its
        // localized name.
        JSONObject button = message.getJSONObject("payload").getJSONArray("fields").getJSONObject(2);
        assertEquals(host.activity.getString(R.string.pos_btn_settings_name), button.getString("name"));
        assertEquals("button", button.getString("type"));
    }

    @Test
    public void settingsButtonOpensTheSettingsDialog() throws Exception {
        // Port 0 lets the system pick a free port; its URL is set before the host starts.
        PosApiServer api = new PosApiServer(0); // the account API the dialog asks on opening
        System.setProperty("pos.api.url", api.accountApiUrl());
        try {
            PosHost host = new PosHost(false);
            host.send("{\"type\":\"config:pressButton\",\"payload\":\"" + host.activity.getString(R.string.pos_btn_settings_name) + "\"}");
            assertTrue(host.dialog() instanceof SettingDialogFragment);
        } finally {
            System.clearProperty("pos.api.url");
            api.close();
        }
    }

    @Test
    public void settingsDialogClosedBeforeItsRequestFailsLeavesTheAppRunning() throws Exception {
        // Backlog 1: the system queues the connection without any accept, so the request hangs
        // until the socket is closed.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // takes the request, never answers
            System.setProperty("pos.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/api/");
            PosHost host = new PosHost(false);
            host.send("{\"type\":\"config:pressButton\",\"payload\":\"" + host.activity.getString(R.string.pos_btn_settings_name) + "\"}");
            host.dialog().dismiss();
            // Lets the dismissal finish on the main looper before the request is made to fail.
            PosHost.idle();
            silent.close(); // the request fails after the dialog has gone
            // the presenter logs the failure once the dialog has taken it
            PosHost.await(() -> ShadowLog.getLogsForTag("SettingDialogPresenter").size() > 1);
        } finally {
            System.clearProperty("pos.api.url");
        }
    }

    @Test
    public void sentryReportTagsTheIssue() {
        PosHost host = new PosHost(false);
        // The payload is itself a JSON string, so the inner object is escaped twice, once for JSON
        // and once for Java.
        host.send("{\"type\":\"debug:reportSentry\",\"payload\":\"{\\\"issueID\\\":\\\"ISSUE-7\\\"}\"}");
        PosHost.await(() -> logged("GoSentry", "tag issueID=ISSUE-7"));
    }

    @Test
    public void messageWithoutTypeIsRefused() {
        PosHost host = new PosHost(false);
        host.send("{\"payload\":\"" + host.activity.getString(R.string.pos_btn_settings_name) + "\"}");
        // Nothing is awaited because nothing should arrive; a fixed settle gives wrong handling
        // time to show up.
        host.settle(200);
        assertTrue(logged("PosJavaScriptInterface", "missing request type"));
        assertNull(host.dialog());
        assertTrue(PosHost.pageMessages().isEmpty());
    }

    @Test
    public void wrapperDataStoresClientCodeAndSessionKeyButNotBlanks() {
        PosHost host = new PosHost(false);
        // Messages of this form are a name, a space and a JSON object instead of a typed JSON
        // message.
        host.send("onWrapperDataUpdated {\"clientCode\":\"123456\",\"sessionKey\":\"key-1\"}");
        // The second update changes the client code but carries an empty session key, which must
        // leave key-1 in place.
        host.send("onWrapperDataUpdated {\"clientCode\":\"654321\",\"sessionKey\":\"\"}");
        Map<?, ?> settings = (Map<?, ?>) PosHost.settings();
        assertEquals("654321", settings.get("pos_client_code"));
        assertEquals("key-1", settings.get("pos_session_key"));
    }
}
