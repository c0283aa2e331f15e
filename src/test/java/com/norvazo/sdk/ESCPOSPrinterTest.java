/*
 * Drives ESCPOSPrinter against local sockets and checks both its return codes and the bytes it
 * sends. FakePrinter listens on a free loopback TCP port and publishes that port in a system
 * property. It records every byte received on any connection and replies to two request sequences.
 * The SNMP test instead runs a UDP agent thread that answers each query with one fixed reply built
 * by tlv. stop clears both port properties and closes the fake server after each test, so no test
 * inherits another's port, and indexOf looks for expected command bytes in the recorded stream.
 */
package com.norvazo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ESCPOSPrinter as the app drives it, against a printer on 127.0.0.1 (TCP, and SNMP over UDP). */
@RunWith(RobolectricTestRunner.class)
public class ESCPOSPrinterTest {

    /**
     * Stand-in for a Citizen printer on the LAN: answers DLE EOT 1 with a steady status byte and
     * GS I C with a model name; keeps the rest.
     */
    static final class FakePrinter extends Thread {
        /**
         * Bound to port 0 so the system picks a free port; closing it from stop makes accept
         * throw, which is the only way run ends.
         */
        final ServerSocket server;
        final String model;
        /**
         * Collects bytes from every connection; serving threads write to it while the test thread
         * reads it, so both sides lock on it.
         */
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        FakePrinter(String model) throws Exception {
            this.model = model;
            server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            // Publishes the chosen port under the property that stop clears again.
            System.setProperty("norvazo.printer.port", Integer.toString(server.getLocalPort()));
            // Daemon, like each connection thread, so a thread left blocked in accept or read
            // cannot keep the JVM alive.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                // Each accepted connection gets its own serving thread, so a new connection is not
                // held up by one that stays open.
                while (true) {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s));
                    t.setDaemon(true);
                    t.start();
                }
            } catch (Exception ignored) {
            }
        }

        private void serve(Socket s) {
            try (Socket socket = s) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                // Per-connection copy of the input, so a request sequence is matched only within
                // the bytes of one connection.
                ByteArrayOutputStream mine = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Next start position still to check; it persists across reads, so each position
                // is tested once and each request gets one reply.
                int scanned = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (received) {
                        received.write(buf, 0, n);
                    }
                    mine.write(buf, 0, n);
                    byte[] all = mine.toByteArray();
                    // Stops two short of the end so a sequence split across reads is still found:
                    // if a read ends with 16, 4, the scan waits at the 16 until the 1 arrives.
                    for (; scanned + 2 < all.length; scanned++) {
                        if (all[scanned] == 16 && all[scanned + 1] == 4 && all[scanned + 2] == 1) {
                            out.write(0x16);
                        } else if (all[scanned] == 29 && all[scanned + 1] == 73 && all[scanned + 2] == 67) {
                            // Answers with an underscore, the model name and a NUL terminator,
                            // e.g. _CMP-20 followed by byte 0.
                            out.write(("_" + model + "\0").getBytes(StandardCharsets.US_ASCII));
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        byte[] bytes() {
            synchronized (received) {
                // Returns a snapshot taken under the same lock the serving threads write under.
                return received.toByteArray();
            }
        }
    }

    private FakePrinter printer;

    @After
    public void stop() throws Exception {
        System.clearProperty("norvazo.printer.port");
        System.clearProperty("norvazo.snmp.port");
        if (printer != null) printer.server.close();
    }

    @Test
    public void printsBitmapInATransaction() throws Exception {
        printer = new FakePrinter("CMP-20");
        // 32 x 8 dots: the top 4 rows black, the bottom 4 white
        Bitmap bitmap = Bitmap.createBitmap(32, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 32; x++) {
                bitmap.setPixel(x, y, y < 4 ? Color.BLACK : Color.WHITE);
            }
        }
        ESCPOSPrinter p = new ESCPOSPrinter();
        assertEquals(0, p.connect(0, "127.0.0.1"));
        assertEquals(0, p.transactionPrint(11));
        assertEquals(0, p.printBitmap(bitmap, -11, 1, 33));
        assertEquals(1101, p.cutPaper(-4)); // blanked cut command: printNormal("") is refused
        assertEquals(1101, p.openDrawer(1, 1)); // this model has no drawer
        assertEquals(1105, p.transactionPrint(12)); // blanked completion request: no answer comes
        assertEquals(0, p.disconnect());

        // 32 dots across at 8 dots per byte give 4 bytes per row; the 4 black rows give 16 bytes
        // of 0xFF (-1) and the 4 white rows 16 zero bytes.
        byte[] raster = {29, 118, 48, 0, 4, 0, 8, 0, // GS v 0: 4 bytes x 8 rows
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Greater than 0, not just non-negative: the raster must be present and preceded by at
        // least one other byte.
        assertTrue(indexOf(printer.bytes(), raster) > 0);
    }

    @Test
    public void printsItalicTextWithAnEmptyLine() throws Exception {
        printer = new FakePrinter("CMP-20");
        ESCPOSPrinter p = new ESCPOSPrinter();
        assertEquals(0, p.connect(0, "127.0.0.1"));
        assertEquals(0, p.transactionPrint(11));
        // style 256: italic; the text is drawn into a bitmap
        assertEquals(0, p.printTextLocalFont("Total\n\n1200", 0, Typeface.DEFAULT, 24, 256, 100, 100));
        assertEquals(0, p.disconnect());
    }

    @Test
    public void seriesOnePrinterNeedsAnEncoding() throws Exception {
        printer = new FakePrinter("CT-S4000");
        ESCPOSPrinter p = new ESCPOSPrinter();
        // GenericPrinter reads the default encoding under a blanked property name
        assertEquals(1104, p.connect(0, "127.0.0.1"));
        assertEquals(0, p.setEncoding("UTF-8"));
        // Once an encoding is set the same connect succeeds, and a further connect on the open
        // connection returns a different code.
        assertEquals(0, p.connect(0, "127.0.0.1"));
        assertEquals(1001, p.connect(0, "127.0.0.1"));
        assertEquals(0, p.setPrintCompletedTimeout(300));
        assertEquals(0, p.transactionPrint(11));
        assertEquals(0, p.openDrawer(1, 1)); // queued, but the drawer bytes are blanked
        assertEquals(1101, p.openDrawer(3, 1));
        assertEquals(1105, p.transactionPrint(12));
        assertEquals(0, p.disconnect());
        // A second disconnect after the first is answered with its own code.
        assertEquals(1002, p.disconnect());
    }

    @Test
    public void searchRefusesASearchTimeOutOfRange() {
        ESCPOSPrinter p = new ESCPOSPrinter();
        int[] error = new int[1];
        // The error goes out through the one-element array while the result is an empty array.
        assertEquals(0, p.searchCitizenPrinter(0, 31, error).length);
        assertEquals(1101, error[0]);
    }

    @Test
    public void printerCheckExAsksTheStatusOverSnmp() throws Exception {
        try (DatagramSocket agent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("norvazo.snmp.port", Integer.toString(agent.getLocalPort()));
            Thread t = new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket q = new DatagramPacket(new byte[512], 512);
                        agent.receive(q);
                        byte[] r = q.getData();
                        // Copies the request-ID TLV with its tag and length bytes: with one-byte
                        // lengths and the community public, the sequence header takes bytes 0-1,
                        // the version 2-4, the community 5-12 and the PDU header 13-14, so the
                        // ID's tag is at 15 and its length at 16; a one-byte ID gives the range 15
                        // up to 18.
                        byte[] requestId = java.util.Arrays.copyOfRange(r, 15, 17 + r[16]);
                        byte[] oid = {6, 12, 43, 6, 1, 4, 1, -126, -125, 89, 1, 1, 4, 0}; // 1.3.6.1.4.1.33241.1.1.4.0
                        // status 0x0C000004: byte 0 bit 2 and byte 3 bits 2-3
                        byte[] json = "{\"pos\":{\"sts\":201326596}}".getBytes(StandardCharsets.US_ASCII);
                        // Builds a sequence of version 0, community public and a response PDU (tag
                        // 0xA2) holding the echoed request ID, error status and index 0, and one
                        // variable binding of the OID with the JSON as an octet string.
                        byte[] a = tlv(0x30, new byte[] {2, 1, 0}, tlv(4, "public".getBytes()), tlv(0xA2, requestId,
                                new byte[] {2, 1, 0, 2, 1, 0}, tlv(0x30, tlv(0x30, oid, tlv(4, json)))));
                        // Sent back to the query's source address, so the reply reaches whichever
                        // port the query came from.
                        agent.send(new DatagramPacket(a, a.length, q.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            t.setDaemon(true);
            t.start();
            int[] status = new int[1];
            assertEquals(0, new ESCPOSPrinter().printerCheckEx(status, 6, "127.0.0.1"));
            assertArrayEquals(new int[] {2 | 4}, status);
        }
    }

    /**
     * Wraps the concatenated parts in one tag byte and one length byte; write keeps only the low 8
     * bits, so lengths are valid short-form BER only for contents under 128 bytes, which the reply
     * here stays within (its outer content is 67 bytes).
     */
    static byte[] tlv(int tag, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        byte[] content = out.toByteArray();
        out.reset();
        out.write(tag);
        out.write(content.length);
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
