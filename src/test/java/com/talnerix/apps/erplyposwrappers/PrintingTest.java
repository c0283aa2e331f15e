package com.talnerix.apps.erplyposwrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Receipts, the cash drawer and the printing fields, from the page to each brand's printer here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PosHost.Page.class, StandInPrinters.Bluetooth.class})
@GraphicsMode(NATIVE)
public class PrintingTest {
    private static final String RECEIPT = "{\"type\":\"printing:patchScript\",\"payload\":{\"patchScript\":"
            + "[{\"text\":\"Coffee 2.50\"},{\"type\":\"line\"},{\"text\":\"Total 2.50\",\"align\":\"center\"}]}}";
    private static final String DRAWER = "{\"type\":\"printing:openCashDrawer\"}";
    private static final String FIELDS = "{\"type\":\"config:getPrintingFields\"}";

    /** Starts the app with this printer in its stored settings (name, value, ...). */
    private static PosHost start(String... settings) {
        SharedPreferences.Editor stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("wrapper_config", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < settings.length; i += 2) {
            stored.putString(settings[i], settings[i + 1]);
        }
        stored.commit();
        return new PosHost(false);
    }

    private static JSONObject lastPageMessage() throws Exception {
        List<String> messages = PosHost.pageMessages();
        return new JSONObject(messages.get(messages.size() - 1));
    }

    /** The page gets the settings button as the printing fields. */
    private static void awaitPrintingFields(PosHost host) throws Exception {
        host.send(FIELDS);
        PosHost.await(() -> PosHost.pageMessages().stream().anyMatch(m -> m.contains("config:setPrintingFields")));
        JSONObject fields = lastPageMessage();
        assertEquals("config:setPrintingFields", fields.getString("type"));
        assertEquals("wrapperSettingsBtn", fields.getJSONObject("payload").getJSONArray("fields").getJSONObject(2).getString("name"));
    }

    @Test
    public void starPrintsTheReceiptOpensTheDrawerAndPostsTheFields() throws Exception {
        try (StandInPrinters.Star printer = new StandInPrinters.Star()) {
            PosHost host = start("printerBrand", "Star", "printingProvider", "printing-star", "model", "TSP650II",
                    "modelName", "TSP650II", "portName", "TCP:127.0.0.1", "connectionType", "ethernet");
            host.send(RECEIPT);
            PosHost.await(() -> printer.text().contains("Total 2.50"));
            assertTrue(printer.text().contains("Coffee 2.50\n" + "-".repeat(42)));
            PosHost.await(() -> PosHost.pageMessages().stream().anyMatch(m -> m.contains("printing:done")));
            int printed = printer.text().length();
            host.send(DRAWER);
            PosHost.await(() -> printer.text().substring(printed).contains("\u001b\u0007")); // ESC BEL: drawer 1
            awaitPrintingFields(host);
        }
    }

    @Test
    public void epsonPrintsTheReceiptAsAnImageAndOpensTheDrawer() throws Exception {
        try (StandInPrinters.Tcp printer = new StandInPrinters.Tcp(0)) {
            PosHost host = start("printerBrand", "Epson", "printingProvider", "printing-epson", "model", "TM-m30",
                    "modelName", "TM-m30", "targetEpson", "TCP:127.0.0.1:" + printer.server.getLocalPort());
            host.send(RECEIPT);
            PosHost.await(() -> printer.text().contains("\u001dVB"));
            String job = printer.text();
            int raster = job.indexOf("\u001dv0");
            int rowBytes = job.charAt(raster + 4) | job.charAt(raster + 5) << 8;
            int rows = job.charAt(raster + 6) | job.charAt(raster + 7) << 8;
            assertEquals(576 / 8, rowBytes); // three-inch paper
            assertTrue(rows > 3 * 20); // three lines of text
            assertTrue(job.substring(raster + 8, raster + 8 + rowBytes * rows).chars().anyMatch(dots -> dots != 0));
            host.send(DRAWER);
            PosHost.await(() -> printer.text().substring(job.length()).contains("\u001bp\u0000"));
            awaitPrintingFields(host);
        }
    }

    @Test
    public void rongtaPrintsTheReceiptAndOpensTheDrawerOverBluetooth() throws Exception {
        StandInPrinters.Bluetooth.received.reset();
        PosHost host = start("printerBrand", "Rongta", "printingProvider", "printing-rongta", "model", "RP80",
                "modelName", "RP80", "macAddress", "00:11:22:33:44:55", "paperSize", "PAPER_SIZE_TWO_INCH");
        host.send(RECEIPT);
        PosHost.await(() -> StandInPrinters.Bluetooth.text().contains("Total 2.50"));
        assertTrue(StandInPrinters.Bluetooth.text().startsWith("\u001b@Coffee 2.50\n"));
        int printed = StandInPrinters.Bluetooth.text().length();
        host.send(DRAWER);
        PosHost.await(() -> StandInPrinters.Bluetooth.text().substring(printed).contains("\u001bp\u0000"));
        awaitPrintingFields(host);
    }

    @Test
    public void citizenStopsAtTheBlankedBluetoothUuid() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PosHost host = start("printerBrand", "Citizen", "printingProvider", "printing-citizen", "model", "CT-S310",
                "modelName", "CT-S310", "macAddress", "00:01:90:33:44:55");
        for (String job : new String[] {RECEIPT, DRAWER}) {
            int before = PosHost.pageMessages().size();
            host.send(job);
            PosHost.await(() -> PosHost.pageMessages().size() > before);
            assertEquals("general:showError", lastPageMessage().getString("type"));
        }
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.throwable instanceof LinkageError));
        awaitPrintingFields(host);
    }
}
