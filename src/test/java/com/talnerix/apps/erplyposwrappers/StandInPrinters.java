/*
 * Loopback and shadowed printers that record every byte the app sends, so the printing tests can
 * poll the captured text. Network printers run their accept and read loops on daemon threads, and
 * those loops end when their sockets close. Bluetooth printers are a Robolectric shadow whose
 * sockets write into one static buffer shared by every device and every test. Bytes are decoded as
 * ISO-8859-1, which turns each byte into one char, so control codes can be matched and raster
 * bytes read with charAt.
 */
package com.talnerix.apps.erplyposwrappers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Printers on this machine for the printing tests: they keep the bytes that reach them. */
final class StandInPrinters {
    private StandInPrinters() {
    }

    /** A raw TCP printer on 127.0.0.1 (port 0: a free one). */
    static class Tcp implements Closeable {
        final ServerSocket server;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Tcp(int port) throws IOException {
            // Binding only to loopback with a backlog of 5 keeps the printer local; tests read the
            // chosen port from server.
            server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket socket = server.accept();
                    // Each connection gets its own thread, so one client that stays open does not
                    // block the next.
                    daemon(() -> serve(socket));
                }
            });
        }

        void serve(Socket socket) throws IOException {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            // The loop ends at end of stream (-1) when the app closes its socket.
            for (int n; (n = in.read(buffer)) > 0; ) {
                received(buffer, n);
            }
        }

        /**
         * Synchronized because several connection threads may append at once while a test reads
         * text().
         */
        synchronized void received(byte[] bytes, int n) {
            received.write(bytes, 0, n);
        }

        synchronized String text() {
            return received.toString(StandardCharsets.ISO_8859_1);
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    /**
     * A Star LAN printer as StarIO reaches it, on its fixed ports: it answers the UDP query on 22222,
     * takes the data on 9100 (counting ETB, 0x17; ESC RS E resets the count) and answers each status
     * request on 9101 with a 9-byte status, no error, carrying the ETB count.
     */
    static final class Star extends Tcp {
        /**
         * Field initializers run after super(9100), so the data port is bound before these. If any
         * bind fails, the constructor throws.
         */
        private final ServerSocket status = new ServerSocket(9101, 5, InetAddress.getLoopbackAddress());
        private final DatagramSocket search = new DatagramSocket(22222, InetAddress.getLoopbackAddress());
        private volatile int etb;

        Star() throws IOException {
            super(9100);
            daemon(() -> {
                while (true) {
                    DatagramPacket query = new DatagramPacket(new byte[64], 64);
                    search.receive(query);
                    // Any query gets a 302-byte all-zero reply, sent back to the address the query
                    // came from.
                    search.send(new DatagramPacket(new byte[302], 302, query.getSocketAddress()));
                }
            });
            daemon(() -> {
                while (true) {
                    Socket socket = status.accept();
                    daemon(() -> {
                        while (socket.getInputStream().read(new byte[64]) > 0) {
                            // The count is spread over the status byte: bits 0-2 of etb move to
                            // bits 1-3, and bits 3-4 move to bits 5-6. For example, etb 9 gives
                            // (1<<1)|(8<<2) = 34. Only five bits of the count are kept.
                            int count = ((etb & 7) << 1) | ((etb & 0x18) << 2);
                            socket.getOutputStream().write(new byte[] {0x23, (byte) 0x86, 0, 0, 0, 0, 0, (byte) count, 0});
                        }
                    });
                }
            });
        }

        @Override
        synchronized void received(byte[] bytes, int n) {
            super.received(bytes, n);
            for (int i = 0; i < n; i++) {
                // Only an ESC RS E sequence that lies wholly inside one read resets the count; the
                // volatile write lets the status threads see it.
                etb = bytes[i] == 0x17 ? etb + 1 : i + 2 < n && bytes[i] == 0x1B && bytes[i + 1] == 0x1E && bytes[i + 2] == 'E' ? 0 : etb;
            }
        }

        @Override
        public void close() throws IOException {
            // The data port closes first, then the status and search sockets, which ends their
            // daemon loops.
            super.close();
            status.close();
            search.close();
        }
    }

    /** Bluetooth printers: every RFCOMM socket the app opens writes into {@link #received}. */
    @Implements(BluetoothDevice.class)
    public static class Bluetooth extends ShadowBluetoothDevice {
        /**
         * Static and shared by all devices and tests, so tests reset it before sending.
         */
        static final ByteArrayOutputStream received = new ByteArrayOutputStream();

        static String text() {
            synchronized (received) {
                return received.toString(StandardCharsets.ISO_8859_1);
            }
        }

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            ((ShadowBluetoothSocket) Shadow.extract(socket)).setOutputStream(new PipedOutputStream() {
                @Override
                public void write(byte[] bytes, int offset, int length) {
                    synchronized (received) {
                        received.write(bytes, offset, length);
                    }
                }
            });
            return socket;
        }
    }

    /**
     * Like Runnable, but able to throw the IOException that socket calls raise.
     */
    interface Work {
        void run() throws IOException;
    }

    static void daemon(Work work) {
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (IOException closed) {
                // the printer or the connection is closed
            }
        });
        // Daemon threads never keep the test JVM alive after the tests finish.
        thread.setDaemon(true);
        thread.start();
    }
}
