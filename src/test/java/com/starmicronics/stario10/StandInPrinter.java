package com.starmicronics.stario10;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a Star LAN printer on 127.0.0.1: a data port that records what is printed and
 * counts ETB bytes (ESC RS E n sets the counter), and a status port that answers the 0x32 + 50
 * zeros request with a 9-byte ASB frame (cover, paper and ETB counter as set here).
 */
public class StandInPrinter implements AutoCloseable {
    private final ServerSocket data = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    private final ServerSocket status = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int etbCounter;
    public volatile boolean coverOpen;
    public volatile boolean paperEmpty;

    public StandInPrinter() throws IOException {
        serve(data, socket -> {
            InputStream input = socket.getInputStream();
            for (int b; (b = input.read()) >= 0; ) {
                synchronized (this) {
                    received.write(b);
                    byte[] bytes = received.toByteArray();
                    int n = bytes.length;
                    if (b == 0x17) etbCounter++;
                    if (n >= 4 && bytes[n - 4] == 0x1B && bytes[n - 3] == 0x1E && bytes[n - 2] == 'E') etbCounter = b;
                    if (n >= 7 && new String(bytes, n - 7, 7, "ISO-8859-1").equals("\u001B\u001D)I\u0001\u00001")) {
                        socket.getOutputStream().write(identifiers());
                    }
                }
            }
        });
        serve(status, socket -> {
            socket.getInputStream().readNBytes(51);
            socket.getOutputStream().write(asb());
            socket.getInputStream().read();
        });
    }

    public int dataPort() {
        return data.getLocalPort();
    }

    public int statusPort() {
        return status.getLocalPort();
    }

    /** Everything the printer got on its data port. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    private synchronized byte[] asb() {
        // header 0x23: 9 bytes; byte 2 cover (bit 5) and error (bit 3); byte 5 paper empty (bit 3);
        // byte 7 the ETB counter in bits 1-3 and 5-6.
        int c = etbCounter & 0x1F;
        int flags = (coverOpen ? 0x20 : 0) | (coverOpen || paperEmpty ? 0x08 : 0);
        return new byte[] {0x23, 0, (byte) flags, 0, 0, (byte) (paperEmpty ? 0x08 : 0), 0,
                (byte) (((c & 0x07) << 1) | ((c & 0x18) << 2)), 0};
    }

    /**
     * The reply to ESC GS ) I 1 0 '1', carried as ASB extension data (":B", length, data) as the LAN
     * printer sends it.
     */
    private byte[] identifiers() {
        byte[] reply = "\u001B\u001D)I\u0001\u00001BtAdS=00:11:62:AA:BB:CC,LaNmA=00:11:62:1A:2B:3C,UsSrN=SN123\n\u0000"
                .getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] asb = asb();
        asb[1] = (byte) 0x80;
        frame.writeBytes(asb);
        int length = 5 + reply.length;
        frame.writeBytes(new byte[] {(byte) (length >> 8), (byte) length, 0, ':', 'B', (byte) (reply.length >> 8), (byte) reply.length});
        frame.writeBytes(reply);
        return frame.toByteArray();
    }

    private interface Session {
        void run(Socket socket) throws IOException;
    }

    private static void serve(ServerSocket server, Session session) {
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> {
                        try (socket) {
                            session.run(socket);
                        } catch (IOException e) {
                            // the client went away
                        }
                    });
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void close() throws IOException {
        data.close();
        status.close();
    }
}
