/*
 * Drives the wrapper's settings dialog through a Robolectric activity host, with a local
 * PosApiServer playing the configuration service. Every test starts from the same setup: the
 * server on a free port, its URL passed to the app through a system property, wrapper data with a
 * client code and session key, and then the settings button press that opens the dialog. Helpers
 * click views in the open dialog and idle the looper. Results are read from the web view, the
 * latest toast, the app's settings map and the records the server kept.
 */
package com.talnerix.apps.erplyposwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.Permission;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import posapi.PosApiServer;

/** The settings screens, opened with the page's settings button, against the HTTP stand-in here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosHost.Page.class)
public class SettingsTest {
    private PosApiServer api;
    private PosHost host;

    @Before
    public void openSettings() throws Exception {
        // Port 0 lets the server bind any free port, so its URL has to be read back through
        // accountApiUrl and port.
        api = new PosApiServer(0);
        // The property is set before the host is created, so anything the app reads while starting
        // already sees this server.
        System.setProperty("pos.api.url", api.accountApiUrl());
        host = new PosHost(false);
        // The client code 123456 sent here reappears in the log archive name that
        // sendLogsReloadClearCacheAndExit checks.
        host.send("onWrapperDataUpdated {\"clientCode\":\"123456\",\"sessionKey\":\"key-1\"}");
        host.send("{\"type\":\"config:pressButton\",\"payload\":\"wrapperSettingsBtn\"}");
    }

    @After
    public void close() {
        // Clearing the property keeps this test's port from reaching the next test, which starts a
        // server on a different port.
        System.clearProperty("pos.api.url");
        api.close();
    }

    private View view(int id) {
        // Only valid while the dialog is open; when dialog() is null after a close, this call
        // fails.
        return host.dialog().requireView().findViewById(id);
    }

    private void tap(int id) {
        // Idling after the click runs the work the click posted, so the assertions that follow see
        // its effects.
        view(id).performClick();
        PosHost.idle();
    }

    private void reopen() {
        host.send("{\"type\":\"config:pressButton\",\"payload\":\"wrapperSettingsBtn\"}");
    }

    private void awaitBaseUrl() {
        // The base URL is stored once the dialog has contacted the service; tests wait for it
        // before touching the service.
        PosHost.await(() -> ((Map<?, ?>) PosHost.settings()).containsKey("pos_new_base_url"));
    }

    /** The payload of the setting last PUT to the configuration service under that name, or null. */
    private JSONObject kept(String name) throws Exception {
        // The record's "value" is itself a JSON string. For example, a value of
        // {"payload":{"pos_endpoint":"x"}} is parsed a second time to yield {"pos_endpoint":"x"}.
        String record = api.configuration(name);
        return record == null ? null : new JSONObject(new JSONObject(record).getString("value")).getJSONObject("payload");
    }

    private void awaitKept(String name, String key, String value) {
        PosHost.await(() -> {
            try {
                // Saving is asynchronous, so this is polled; a missing record keeps the wait going
                // instead of failing.
                return kept(name) != null && value.equals(kept(name).getString(key));
            } catch (Exception e) {
                // The lambda can't throw checked exceptions, so a JSON failure is rethrown as an
                // assertion failure.
                throw new AssertionError(e);
            }
        });
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private String loaded() {
        return shadowOf(host.webView()).getLastLoadedUrl();
    }

    @Test
    public void dialogStoresTheConfigurationServiceAndItsSectionsOpenAndClose() {
        awaitBaseUrl();
        // The stored base URL is the loopback address with the server's own port and a trailing
        // slash.
        assertEquals("http://127.0.0.1:" + api.port() + "/", ((Map<?, ?>) PosHost.settings()).get("pos_new_base_url"));
        int[] titles = {R.id.title_general_setting, R.id.title_payment_setting, R.id.title_printer_setting};
        int[] bodies = {R.id.body_general_setting, R.id.body_payment_setting, R.id.body_printer_setting};
        // The sections act as an accordion: opening one title shows its body and hides the other
        // two.
        for (int open = 0; open < 3; open++) {
            tap(titles[open]);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == open ? View.VISIBLE : View.GONE, view(bodies[i]).getVisibility());
            }
        }
        // Tapping the title that is already open closes it, which leaves no section visible.
        tap(titles[2]);
        assertEquals(View.GONE, view(bodies[2]).getVisibility());
        tap(R.id.btnCancelSetting);
        assertNull(host.dialog());
    }

    @Test
    public void eachEnvironmentIsSavedAndSentAsTheGeneralSetting() throws Exception {
        awaitBaseUrl();
        // The radio for the endpoint currently loaded is disabled, so it can't be picked again.
        assertFalse(view(R.id.rdo_epos).isEnabled()); // the endpoint in use
        int[] radios = {R.id.rdo_possb, R.id.rdo_posdev, R.id.rdo_epos};
        int[] endpoints = {R.string.param_pos_endpoint_sb, R.string.param_pos_endpoint_dev, R.string.param_pos_endpoint_default};
        // For each environment, the choice loads its URL, closes the dialog, PUTs the general
        // setting and updates the local settings map. After reopening, the radio just picked is
        // the disabled one.
        for (int i = 0; i < 3; i++) {
            String endpoint = host.activity.getString(endpoints[i]);
            tap(radios[i]);
            assertEquals(endpoint, loaded());
            assertNull(host.dialog());
            awaitKept("android-general-setting", "pos_endpoint", endpoint);
            assertEquals(endpoint, ((Map<?, ?>) PosHost.settings()).get("pos_endpoint"));
            reopen();
            assertFalse(view(radios[i]).isEnabled());
        }
        tap(R.id.rdo_posreview);
        assertEquals(View.VISIBLE, view(R.id.body_commit_hash).getVisibility());
        tap(R.id.set_commit_hash);
        // An empty commit hash is refused with a toast and loads nothing.
        assertEquals("Commit-hash can not be empty.", toast());
        ((TextView) view(R.id.edt_commit_hash)).setText("abc123");
        tap(R.id.set_commit_hash);
        // With hash abc123, the URL loaded is the review endpoint followed by "/abc123/".
        String review = host.activity.getString(R.string.param_pos_endpoint_review) + "/abc123/";
        assertEquals(review, loaded());
        awaitKept("android-general-setting", "pos_endpoint", review);
        reopen();
        // Change shows the commit-hash field again once the review endpoint is in use.
        tap(R.id.btnChange);
        assertEquals(View.VISIBLE, view(R.id.body_commit_hash).getVisibility());
        tap(R.id.rdo_cloudfront);
        ((TextView) view(R.id.edt_cloudfront)).setText("v2");
        tap(R.id.set_cloudfront);
        // Tag v2 gives the cloud endpoint followed by "/v2/index.html", and the tag itself is kept
        // under "tag".
        String cloud = host.activity.getString(R.string.param_pos_endpoint_cloud) + "/v2/index.html";
        assertEquals(cloud, loaded());
        awaitKept("android-general-setting", "pos_endpoint", cloud);
        assertEquals("v2", ((Map<?, ?>) PosHost.settings()).get("tag"));
    }

    @Test
    public void sendLogsReloadClearCacheAndExit() {
        tap(R.id.btnSendLogs);
        assertEquals("Logs are sent", toast());
        // The log archive is named after the client code sent in the setup.
        assertTrue(new File(host.activity.getCacheDir(), "logs-123456.zip").isFile());
        tap(R.id.bnt_restart);
        assertEquals(1, shadowOf(host.webView()).getReloadInvocations());
        assertNull(host.dialog());
        reopen();
        tap(R.id.btn_clrcash);
        assertTrue(shadowOf(host.webView()).wasClearCacheCalled());
        // Clear cache reloads as well, so the count goes from 1 to 2.
        assertEquals(2, shadowOf(host.webView()).getReloadInvocations());
        reopen();
        // A one-element array lets the anonymous class write the exit code; -1 stays only if exit
        // was never attempted.
        int[] status = {-1};
        // The previous manager is kept so that the finally block can restore it whatever the tap
        // does.
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // keeps the test JVM alive through System.exit
            // Every other permission is allowed, so only exit is blocked.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // The refusal from checkExit is thrown out of the click itself.
            tap(R.id.btn_exit);
        } catch (SecurityException exitRefused) {
            // as System.exit(0) would end the process
        } finally {
            System.setSecurityManager(none);
        }
        assertEquals(0, status[0]);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void paymentFieldsLoadTestTheTerminalAndAreSaved() throws Exception {
        // The dialog is closed first so that the preferences written next are read when it opens
        // again.
        tap(R.id.btnCancelSetting);
        RuntimeEnvironment.getApplication().getSharedPreferences("wrapper_config", Context.MODE_PRIVATE).edit()
                .putString("deviceIp", "127.0.0.1").putString("merchantKey", "key-9").putString("merchantName", "Shop")
                .putString("merchantSiteID", "site-1").commit();
        reopen();
        awaitBaseUrl();
        assertEquals("127.0.0.1", ((TextView) view(R.id.edt_terminal_ip)).getText().toString());
        assertEquals("Shop", ((TextView) view(R.id.edit_merchantName)).getText().toString());
        // A loopback listener stands in for the payment terminal; the test only needs the app to
        // connect to it.
        try (ServerSocket terminal = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // the screen fixes the port at 8080 (8443 secure): the terminal here takes a free port, stored as devicePort
            RuntimeEnvironment.getApplication().getSharedPreferences("wrapper_config", Context.MODE_PRIVATE).edit()
                    .putString("devicePort", String.valueOf(terminal.getLocalPort())).commit();
            tap(R.id.bnt_test_payment_terminal);
            assertEquals("Connection succeeded!", toast());
            // accept confirms the app really connected; if no connection comes within 2 s, the
            // SocketTimeoutException fails the test.
            terminal.setSoTimeout(2000);
            terminal.accept().close();
        }
        // The listener is closed by now, so the same test reports no connection.
        tap(R.id.bnt_test_payment_terminal);
        assertEquals("No connection with terminal", toast());
        ((TextView) view(R.id.edit_merchantKey)).setText("");
        tap(R.id.btnSavePaymentSetting);
        assertEquals("Merchant key: Required!", toast());
        ((TextView) view(R.id.edit_merchantKey)).setText("key-10");
        // Turning on the secure connection makes the saved port 8443 instead of 8080.
        tap(R.id.secureDeviceConnection);
        tap(R.id.btnSavePaymentSetting);
        assertEquals("Save Payment Setting", toast());
        awaitKept("android-payment-setting", "merchantKey", "key-10");
        JSONObject saved = kept("android-payment-setting");
        assertEquals("127.0.0.1", saved.getString("deviceIPOrHost"));
        assertEquals("8443", saved.getString("devicePort"));
        assertTrue(saved.getBoolean("secureDeviceConnection"));
        assertEquals("key-10", ((Map<?, ?>) PosHost.settings()).get("merchantKey"));
    }
}
