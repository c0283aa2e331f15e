// Stand-in for Epson's ePOS2 SDK (com.epson.epos2), a device SDK that no registry serves: the
// members the app calls, turning its commands into ESC/POS bytes sent over TCP ("TCP:host",
// "TCP:host:port"; port 9100 by default). Bluetooth and USB targets are not supported.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The real SDK searches the network; this stand-in probes the printers named in the system
 * property "epos2.discovery" ("TCP:host:port=device name", comma separated; none by default) and
 * reports each that accepts a TCP connection.
 */
public final class Discovery {
    public static final int TYPE_PRINTER = 1;
    public static final int FILTER_NAME = 1;
    public static final int TRUE = 1;

    private static Thread search;

    private Discovery() {
    }

    public static synchronized void start(Context context, FilterOption filter, DiscoveryListener listener) throws Epos2Exception {
        if (context == null || filter == null || listener == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM, "missing argument");
        }
        if (search != null) {
            throw new Epos2Exception(Epos2Exception.ERR_PROCESSING, "discovery running");
        }
        search = new Thread(() -> {
            for (String entry : System.getProperty("epos2.discovery", "").split(",")) {
                String[] targetName = entry.trim().split("=", 2);
                String[] hostPort = targetName[0].replace("TCP:", "").split(":");
                if (targetName.length < 2 || Thread.currentThread().isInterrupted()) {
                    continue;
                }
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 9100), 1000);
                    listener.onDiscovery(new DeviceInfo(targetName[0], targetName[1]));
                } catch (IOException | RuntimeException e) {
                    // not reachable: not found
                }
            }
        }, "epos2-discovery");
        search.start();
    }

    public static synchronized void stop() throws Epos2Exception {
        if (search != null) {
            search.interrupt();
            search = null;
        }
    }
}
