package com.talnerix.apps.erplyposwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import posapi.PosApiServer;

/** The settings screens, opened with the page's settings button, against the HTTP stand-in here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PosHost.Page.class)
public class SettingsTest {
    private PosApiServer api;
    private PosHost host;

    @Before
    public void openSettings() throws Exception {
        api = new PosApiServer(0);
        System.setProperty("pos.api.url", api.accountApiUrl());
        host = new PosHost(false);
        host.send("onWrapperDataUpdated {\"clientCode\":\"123456\",\"sessionKey\":\"key-1\"}");
        host.send("{\"type\":\"config:pressButton\",\"payload\":\"wrapperSettingsBtn\"}");
    }

    @After
    public void close() {
        System.clearProperty("pos.api.url");
        api.close();
    }

    private View view(int id) {
        return host.dialog().requireView().findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
        PosHost.idle();
    }

    @Test
    public void dialogStoresTheConfigurationServiceAndItsSectionsOpenAndClose() {
        PosHost.await(() -> ((Map<?, ?>) PosHost.settings()).containsKey("pos_new_base_url"));
        assertEquals("http://127.0.0.1:" + api.port() + "/", ((Map<?, ?>) PosHost.settings()).get("pos_new_base_url"));
        int[] titles = {R.id.title_general_setting, R.id.title_payment_setting, R.id.title_printer_setting};
        int[] bodies = {R.id.body_general_setting, R.id.body_payment_setting, R.id.body_printer_setting};
        for (int open = 0; open < 3; open++) {
            tap(titles[open]);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == open ? View.VISIBLE : View.GONE, view(bodies[i]).getVisibility());
            }
        }
        tap(titles[2]);
        assertEquals(View.GONE, view(bodies[2]).getVisibility());
        tap(R.id.btnCancelSetting);
        assertNull(host.dialog());
    }
}
