package com.starmicronics.stario10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.future.FutureKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README example: a caller prints raw data over LAN to {@link StandInPrinter} and reads its status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.connection", "app.discovery"},
        shadows = {LanHostShadows.ShadowLanConnection.class, LanHostShadows.ShadowNicLookup.class})
public class StarPrinterLanTest {
    private final StandInPrinter stand;

    // JUnit 4 builds a new instance for each test method, so every test gets its own
    // StandInPrinter and its own pair of ports.
    public StarPrinterLanTest() throws Exception {
        stand = new StandInPrinter();
        System.setProperty("stario10.lan.port", String.valueOf(stand.dataPort()));
        System.setProperty("stario10.lan.statusPort", String.valueOf(stand.statusPort()));
    }

    @After
    public void close() throws Exception {
        System.clearProperty("stario10.lan.port");
        System.clearProperty("stario10.lan.statusPort");
        stand.close();
    }

    static <T> T await(Deferred<T> deferred) throws Exception {
        // Blocks for up to 30 seconds. A failed Deferred surfaces as ExecutionException with the
        // original exception as its cause, which refusesToPrintWhileThePrinterHasAnError unwraps.
        // A timeout throws TimeoutException and fails the test.
        return FutureKt.asCompletableFuture(deferred).get(30, TimeUnit.SECONDS);
    }

    // Boxes the ASCII bytes into the List<Byte> that printRawDataAsync takes. String.getBytes
    // replaces characters outside US-ASCII with '?'.
    static List<Byte> bytes(String text) {
        List<Byte> list = new ArrayList<>();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) list.add(b);
        return list;
    }

    static StarPrinter lanPrinter(boolean autoSwitch) {
        return new StarPrinter(new StarConnectionSettings(InterfaceType.Lan, "127.0.0.1", autoSwitch),
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void printsRawDataAndReadsStatus() throws Exception {
        StarPrinter printer = lanPrinter(false);
        await(printer.openAsync());
        await(printer.printRawDataAsync(bytes("Hello, Star\n")));
        // Set after printing so the status read that follows sees the cover open.
        stand.coverOpen = true;
        StarPrinterStatus status = await(printer.getStatusAsync());
        await(printer.closeAsync());

        StringBuilder printed = new StringBuilder();
        // Hex dump for the console: a byte 0x48 becomes "48 ".
        for (byte b : stand.received()) printed.append(String.format("%02X ", b));
        System.out.println("information: " + printer.getInformation());
        System.out.println("printed: " + printed);
        System.out.println("status: " + status);
        assertEquals(StarPrinterModel.TSP100IIIW, printer.getInformation().getModel());
        // ISO-8859-1 maps each byte to exactly one char, so the raw stream can be searched as a
        // string. The text must be followed directly by byte 0x17.
        assertTrue(new String(stand.received(), StandardCharsets.ISO_8859_1).contains("Hello, Star\n\u0017"));
        // An open cover alone is expected to set hasError while paperEmpty stays false.
        assertTrue(status.getCoverOpen() && status.getHasError() && !status.getPaperEmpty());
    }

    @Test
    public void reportsStatusChangesToThePrinterDelegate() throws Exception {
        // Synchronized because the delegate callbacks add entries while waitFor reads the list
        // from the test thread.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        StarPrinter printer = lanPrinter(false);
        printer.setPrinterDelegate(new PrinterDelegate() {
            @Override public void onReady() { events.add("ready"); }
            @Override public void onCoverOpened() { events.add("coverOpened"); }
        });
        await(printer.openAsync());
        // Waiting for ready first means the cover change happens after the status is being
        // watched, so it is reported as a change.
        waitFor(() -> events.contains("ready"));
        stand.coverOpen = true;
        waitFor(() -> events.contains("coverOpened"));
        await(printer.closeAsync());
    }

    @Test
    public void refusesToPrintWhileThePrinterHasAnError() throws Exception {
        StarPrinter printer = lanPrinter(false);
        await(printer.openAsync());
        stand.paperEmpty = true;
        try {
            await(printer.printRawDataAsync(bytes("x")));
            fail();
        } catch (ExecutionException e) {
            // If the cause is some other exception type, this cast throws and the test fails.
            StarIO10UnprintableException cause = (StarIO10UnprintableException) e.getCause();
            assertEquals(StarIO10ErrorCode.DeviceHasError, cause.getErrorCode());
            assertTrue(cause.getStatus().getPaperEmpty());
        }
        await(printer.closeAsync());
    }

    @Test
    public void savesTheConnectionIdentifiersOfAnAutoSwitchPrinter() throws Exception {
        // A static field on the shadow, shared by every test. The finally block puts back the
        // value the other tests use, which the first test's TSP100IIIW assertion relies on.
        LanHostShadows.ShadowNicLookup.deviceModel = "TSP143IV (STR-001)";
        try {
            StarPrinter printer = lanPrinter(true);
            await(printer.openAsync());
            await(printer.closeAsync());
            assertEquals(StarPrinterModel.TSP100IV, printer.getInformation().getModel());
            assertEquals("001162AABBCC", printer.getInformation().getReserved().get("bluetoothAddress"));
            File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "com.starmicronics.stario10/connection_identifier.json");
            String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
            // The JSON is the assertion message, so a failure prints the whole saved file.
            assertTrue(json, json.contains("\"specified_identifier\": \"127.0.0.1\"") && json.contains("\"usb_serial_number\": \"SN123\""));
        } finally {
            LanHostShadows.ShadowNicLookup.deviceModel = "TSP143IIIW (STR_T-001)";
        }
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 500 tries (about 5 s), then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }
}
