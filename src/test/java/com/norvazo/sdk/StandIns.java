package com.norvazo.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-ins on 127.0.0.1 for the devices behind LineDisplay, Scanner, CashChanger and
 * GeneralDevice: a TCP listener per device on an ephemeral port (the caller passes it to connect),
 * and one SNMP agent (UDP, its port in the setting norvazo.snmp.port) that answers every status
 * query with 2 (online) while a client is connected to a device, else 0 (offline).
 */
final class StandIns {

    /**
     * Counts open connections across every Device. The SNMP agent answers from this count.
     */
    static final AtomicInteger clients = new AtomicInteger();
    private static DatagramSocket agent;

    /**
     * Synchronized, with the null check, so the JVM only ever has one agent socket. The property
     * is still rewritten on each call.
     */
    static synchronized void startSnmpAgent() throws Exception {
        if (agent == null) {
            agent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
            daemon(StandIns::answerSnmp);
        }
        System.setProperty("norvazo.snmp.port", Integer.toString(agent.getLocalPort()));
    }

    private static void answerSnmp() throws Exception {
        while (true) {
            DatagramPacket q = new DatagramPacket(new byte[512], 512);
            agent.receive(q);
            byte[] r = q.getData();
            // The same request-id slice as in ESCPOSPrinterTest, with the same layout assumptions:
            // community "public" and single-byte lengths.
            byte[] requestId = Arrays.copyOfRange(r, 15, 17 + r[16]);
            byte[] value = {2, 1, (byte) (clients.get() > 0 ? 2 : 0)};
            byte[] a = ESCPOSPrinterTest.tlv(0x30, new byte[] {2, 1, 0}, ESCPOSPrinterTest.tlv(4, "public".getBytes()),
                    ESCPOSPrinterTest.tlv(0xA2, requestId, new byte[] {2, 1, 0, 2, 1, 0},
                            ESCPOSPrinterTest.tlv(0x30, ESCPOSPrinterTest.tlv(0x30, new byte[] {6, 1, 43}, value))));
            agent.send(new DatagramPacket(a, a.length, q.getSocketAddress()));
        }
    }

    interface Loop {
        void run() throws Exception;
    }

    /**
     * Any exception ends the loop without a trace; closing the socket is the way these loops stop.
     */
    static void daemon(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** A device: one client at a time; keeps every byte it receives and lets answer() reply. */
    static class Device {
        final ServerSocket server;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        volatile OutputStream out;

        /**
         * The accept loop serves each client inline, so a second client waits until the first
         * disconnects.
         */
        Device() throws Exception {
            server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            daemon(() -> {
                while (true) {
                    Socket s = server.accept();
                    // The count goes up before serving and down in finally, so a connection that
                    // ends with an error still lowers it.
                    clients.incrementAndGet();
                    try (Socket socket = s) {
                        InputStream in = socket.getInputStream();
                        // volatile because tests write to out from their own thread. It stays null
                        // until the first client connects.
                        out = socket.getOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            synchronized (received) {
                                received.write(buf, 0, n);
                            }
                            // answer() gets exactly the n bytes of one read. A command split
                            // across reads reaches it in pieces, so an answer() that needs it
                            // whole has to buffer.
                            answer(Arrays.copyOf(buf, n), out);
                        }
                    } catch (Exception ignored) {
                    } finally {
                        clients.decrementAndGet();
                    }
                }
            });
        }

        int port() {
            return server.getLocalPort();
        }

        byte[] bytes() {
            synchronized (received) {
                return received.toByteArray();
            }
        }

        void answer(byte[] chunk, OutputStream out) throws Exception {
        }
    }

    /** A customer display: answers the model query (GS I 18) with a model name. */
    static final class Display extends Device {
        /**
         * The listener already runs from Device's constructor, before this subclass finishes
         * constructing; connect only after construction returns.
         */
        Display() throws Exception {
        }

        @Override
        void answer(byte[] chunk, OutputStream out) throws Exception {
            if (ESCPOSPrinterTest.indexOf(chunk, new byte[] {29, 73, 18}) >= 0) {
                out.write("LINEDISPLAY\0".getBytes(StandardCharsets.US_ASCII));
            }
        }
    }

    /** A general device that sends back what it gets. */
    static final class Echo extends Device {
        Echo() throws Exception {
        }

        @Override
        void answer(byte[] chunk, OutputStream out) throws Exception {
            out.write(chunk);
        }
    }

    /**
     * A cash changer speaking STX 0x11 command frames, in the command set of model 0 or model 1:
     * ENQ is answered with a status byte, commands with ACK or with a DLE STX data frame. It holds
     * the stock per denomination, and after a deposit begins it takes in the cash given to it as if
     * a customer put it in.
     */
    static final class CashChanger extends Device {
        /**
         * Index order shared by stock, deposit and inserted.
         */
        static final int[] VALUES = {1, 5, 10, 50, 100, 500, 1000, 2000, 5000, 10000};
        final int[] stock = {50, 50, 50, 50, 50, 50, 20, 0, 10, 10};
        final int[] inserted;
        final StringBuilder log = new StringBuilder();
        private int[] deposit = new int[10];
        private char state = '0';
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

        final int model;

        CashChanger(int model, int[] inserted) throws Exception {
            this.model = model;
            this.inserted = inserted;
        }

        @Override
        synchronized void answer(byte[] chunk, OutputStream out) throws Exception {
            for (byte b : chunk) {
                // ENQ (5) is answered only between frames and STX (2) opens a frame; any other
                // byte between frames is dropped.
                if (frame.size() == 0 && b == 5) {
                    out.write(state == '0' ? 6 : 20); // ACK when idle, DC4 during a deposit
                } else if (frame.size() > 0 || b == 2) {
                    frame.write(b);
                    byte[] f = frame.toByteArray();
                    // The frame ends when the byte before the last is ETX (3); the last byte is
                    // the check byte.
                    if (f.length > 2 && f[f.length - 2] == 3) {
                        frame.reset();
                        out.write(command(f));
                    }
                }
            }
        }

        private byte[] command(byte[] f) {
            // The data sits between a five-byte header and the two-byte trailer: for a 12-byte
            // frame, offset 5 and 5 bytes. f[2] is the command letter.
            String data = new String(f, 5, f.length - 7, StandardCharsets.US_ASCII);
            log.append((char) f[2]).append(data).append(' ');
            if (model == 1) return command1((char) f[2], data);
            switch (f[2]) {
                case 'A': // deposit state and the counts taken in, 10000 down to 1
                    return data("00" + state + "0000" + digits(deposit, 3, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0));
                case '2': // stock: bills, cassette bills, coins
                    return data(digits(stock, 3, 7, 9, 8, 6) + "000000000000" + digits(stock, 3, 5, 4, 3, 2, 1, 0));
                case ';': // no errors, levels normal
                    return data("00000000222222" + "0".repeat(38) + "222222");
                case 'E':
                    deposit = inserted.clone();
                    state = '1';
                    break;
                case 'G':
                    state = '2';
                    break;
                case 'F':
                    for (int i = 0; i < 10; i++) stock[i] += deposit[i];
                    deposit = new int[10];
                    state = '0';
                    break;
                case '1': // dispense an amount, largest denominations first
                    int amount = Integer.parseInt(data);
                    for (int i = 9; i >= 0; i--) {
                        // Greedy, largest first: 660 gives one 500, one 100, one 50 and one 10.
                        // Whatever stock cannot cover is left unpaid without an error.
                        int n = Math.min(stock[i], amount / VALUES[i]);
                        stock[i] -= n;
                        amount -= n * VALUES[i];
                    }
                    break;
                case '5': // dispense counts: 2000, 10000, 5000, 1000, 500 ... 1
                    // Field width is the data length over 10: 20 characters give 2 digits per
                    // denomination.
                    int w = data.length() / 10;
                    int[] order = {7, 9, 8, 6, 5, 4, 3, 2, 1, 0};
                    for (int i = 0; i < 10; i++) stock[order[i]] -= Integer.parseInt(data.substring(i * w, i * w + w));
                    break;
            }
            return new byte[] {6};
        }

        private byte[] command1(char command, String data) {
            switch (command) {
                case 'H': // status: online, deposit under way or not, no errors
                    return data("00" + (state == '0' ? '0' : '1') + "0".repeat(19));
                case 'o': // counts taken in: bills 10000 down, then coins 500 down
                    return data(digits(deposit, 3, 9, 8, 7, 6) + digits(deposit, 4, 5, 4, 3, 2, 1, 0));
                case '2': // stock and a second, empty set: bills of both, then coins of both
                    return data(digits(stock, 3, 9, 8, 7, 6) + "000000000000" + digits(stock, 4, 5, 4, 3, 2, 1, 0) + "0".repeat(24));
                case 'F':
                    deposit = inserted.clone();
                    state = '1';
                    break;
                case '_': // fix (><) or end (>> or >=) the deposit
                    // "><" fixes the deposit without touching stock; any other data adds the
                    // deposit to stock and ends it.
                    if (data.equals("><")) break;
                    for (int i = 0; i < 10; i++) stock[i] += deposit[i];
                    state = '0';
                    break;
                case 'm': // dispense an amount, largest denominations first
                    int amount = Integer.parseInt(data);
                    for (int i = 9; i >= 0; i--) {
                        int n = Math.min(stock[i], amount / VALUES[i]);
                        stock[i] -= n;
                        amount -= n * VALUES[i];
                    }
                    break;
            }
            return new byte[] {6};
        }

        /**
         * Each count is zero-padded to width, e.g. 7 at width 3 is "007". A count with more digits
         * than width comes out longer and shifts every field after it.
         */
        private static String digits(int[] counts, int width, int... slots) {
            StringBuilder s = new StringBuilder();
            for (int slot : slots) s.append(String.format("%0" + width + "d", counts[slot]));
            return s.toString();
        }

        /**
         * The frame is DLE STX, two length digits, the data, ETX, then a check byte. Each length
         * digit is '0' plus a nibble: 22 bytes = 0x16 gives '1' and '6', while 26 bytes gives '1'
         * and ':'.
         */
        private static byte[] data(String text) {
            byte[] d = text.getBytes(StandardCharsets.US_ASCII);
            byte[] f = new byte[d.length + 6];
            f[0] = 16;
            f[1] = 2;
            f[2] = (byte) ('0' + (d.length >> 4));
            f[3] = (byte) ('0' + (d.length & 15));
            System.arraycopy(d, 0, f, 4, d.length);
            f[f.length - 2] = 3;
            // The check byte starts at 0 and is XORed with every byte from the first length digit
            // through ETX.
            for (int i = 2; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
            return f;
        }
    }
}
