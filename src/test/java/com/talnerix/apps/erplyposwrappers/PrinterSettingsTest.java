package com.talnerix.apps.erplyposwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

import posapi.PosApiServer;

/** The printer settings screen: discovery per brand, choosing a printer, test page and save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PosHost.Page.class, StandInPrinters.Bluetooth.class})
@GraphicsMode(NATIVE)
public class PrinterSettingsTest {
    private PosApiServer api;
    private PosHost host;

    @Before
    public void bluetoothOn() throws Exception {
        api = new PosApiServer(0);
        System.setProperty("pos.api.url", api.accountApiUrl());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN");
        StandInPrinters.Bluetooth.received.reset();
    }

    @After
    public void close() {
        System.clearProperty("pos.api.url");
        System.clearProperty("epos2.discovery");
        api.close();
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Opens the printer section of the settings dialog, picks the vendor and the connection. */
    private void open(String vendor, String connection) {
        host = new PosHost(false);
        host.send("onWrapperDataUpdated {\"clientCode\":\"123456\",\"sessionKey\":\"key-1\"}");
        host.send("{\"type\":\"config:pressButton\",\"payload\":\"wrapperSettingsBtn\"}");
        PosHost.await(() -> ((Map<?, ?>) PosHost.settings()).containsKey("pos_new_base_url"));
        view(R.id.title_printer_setting).performClick();
        choose(R.id.spnrVendorType, vendor);
        choose(R.id.spinner_connection_type, connection);
    }

    private View view(int id) {
        return host.dialog().requireView().findViewById(id);
    }

    /** Picks the item in the spinner, then lets a frame lay it out (which reports the choice). */
    private void choose(int spinner, String item) {
        Spinner choice = (Spinner) view(spinner);
        for (int i = 0; i < choice.getCount(); i++) {
            if (item.equals(choice.getItemAtPosition(i))) {
                choice.setSelection(i);
            }
        }
        frame();
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits until discovery lists the printer and the screen has chosen it (the first one). */
    private void awaitPrinter(String entry) {
        Spinner printers = (Spinner) view(R.id.spinner_available_printers);
        PosHost.await(() -> printers.getCount() > 0);
        frame();
        assertEquals(entry, printers.getSelectedItem());
        assertEquals(View.VISIBLE, view(R.id.settingSection).getVisibility());
    }

    private static Object setting(String key) {
        return ((Map<?, ?>) PosHost.settings()).get(key);
    }

    private static boolean sdkLogged(String text) {
        return ShadowLog.getLogsForTag("GoMepsiSdk").stream().anyMatch(log -> log.msg.contains(text));
    }

    private void testPage() {
        view(R.id.btn_print_test_page).performClick();
    }

    @Test
    public void starBluetoothPrinterOfUnknownModelGetsTheChosenModelAndSavesCharsPerLineAndGreyDepth() throws Exception {
        // an Epson printer was set before: its model name is no Star model
        RuntimeEnvironment.getApplication().getSharedPreferences("wrapper_config", Context.MODE_PRIVATE).edit()
                .putString("model", "TM-m30").commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device("00:11:62:00:00:01", "Star Micronics")));
        open("Star", "bluetooth");
        awaitPrinter("Star - BT:Star Micronics");
        assertEquals(View.VISIBLE, view(R.id.cmp_printer_models).getVisibility());
        assertEquals("printing-star", setting("printingProvider"));
        choose(R.id.spinner_printer_models, "mPOP");
        assertEquals("MPOP", setting("model"));
        assertEquals("36", ((TextView) view(R.id.edt_chars_per_line)).getText().toString());
        ((TextView) view(R.id.edt_chars_per_line)).setText("40");
        ((TextView) view(R.id.edt_print_grey_depth)).setText("80");
        view(R.id.btn_save_printer_settings).performClick();
        PosHost.await(() -> api.configuration("android-printer-setting") != null);
        JSONObject saved = new JSONObject(new JSONObject(api.configuration("android-printer-setting")).getString("value"))
                .getJSONObject("payload");
        assertEquals(40, saved.getInt("charsPerLine"));
        assertEquals(80, saved.getInt("greyDepth"));
        assertEquals("BT:Star Micronics", saved.getString("portName"));
        assertEquals("printing-star", saved.getString("printingProvider"));
    }

    @Test
    public void epsonLanPrinterIsFoundChosenAndPrintsTheTestPage() throws Exception {
        try (StandInPrinters.Tcp printer = new StandInPrinters.Tcp(0)) {
            String target = "TCP:127.0.0.1:" + printer.server.getLocalPort();
            System.setProperty("epos2.discovery", target + "=TM-m30");
            open("Epson", "ethernet");
            awaitPrinter("Epson - " + target + "|TM-m30");
            assertEquals(target, setting("targetEpson"));
            assertEquals("printing-epson", setting("printingProvider"));
            PosHost.await(() -> sdkLogged("printing service printing-epson"));
            testPage();
            PosHost.await(() -> printer.text().contains("\u001dVB"));
            assertTrue(printer.text().startsWith("\u001b@\u001dv0\u0000H\u0000")); // 576 dots wide
        }
    }

    @Test
    public void rongtaBondedPrinterIsListedChosenAndPrintsTheTestPage() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(
                device("00:11:22:33:44:55", "RP80"), device("00:11:22:33:44:66", "Headset")));
        open("Rongta", "bluetooth");
        awaitPrinter("Rongta - RP80");
        assertEquals(1, ((Spinner) view(R.id.spinner_available_printers)).getCount());
        assertEquals("00:11:22:33:44:55", setting("macAddress"));
        assertEquals("printing-rongta", setting("printingProvider"));
        testPage();
        PosHost.await(() -> StandInPrinters.Bluetooth.text().contains("*** TEST PAGE ***"));
    }

    @Test
    public void citizenBluetoothSearchFindsThePrinterNearby() throws Exception {
        open("Citizen", "bluetooth");
        BluetoothDevice printer = device("00:01:90:AA:BB:CC", "CT-S310");
        Spinner printers = (Spinner) view(R.id.spinner_available_printers);
        long end = System.currentTimeMillis() + 20000;
        while (printers.getCount() == 0 && System.currentTimeMillis() < end) { // the scan runs 10 s
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
            frame();
            Thread.sleep(300);
        }
        awaitPrinter("Citizen - CT-S310");
        assertEquals("00:01:90:AA:BB:CC", setting("macAddress"));
        assertEquals("printing-citizen", setting("printingProvider"));
    }
}
