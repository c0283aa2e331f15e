// Stand-in for Epson's ePOS2 SDK (com.epson.epos2), a device SDK that no registry serves: the
// members the app calls, turning its commands into ESC/POS bytes sent over TCP ("TCP:host",
// "TCP:host:port"; port 9100 by default). Bluetooth and USB targets are not supported.
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.epson.epos2.Epos2Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Printer {
    public static final int PARAM_DEFAULT = -1;
    public static final int COLOR_1 = 1;
    public static final int MODE_MONO = 0;
    public static final int HALFTONE_DITHER = 0;
    public static final int COMPRESS_AUTO = 0;
    public static final int CUT_FEED = 1;

    /** Targets of the printers connected now. */
    public static final List<String> mKeyList = new CopyOnWriteArrayList<>();

    private static final int DEFAULT_PORT = 9100;
    private static final int DEFAULT_TIMEOUT_MS = 15000;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private ReceiveListener listener;
    private Socket socket;
    private String target;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (context == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM, "no context");
        }
        clearCommandBuffer();
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (socket != null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL, "already connected");
        }
        if (target == null || !target.startsWith("TCP:")) {
            throw new Epos2Exception(Epos2Exception.ERR_UNSUPPORTED, "unsupported target " + target);
        }
        String[] hostPort = target.substring(4).split(":");
        Socket connection = new Socket();
        try {
            int port = hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : DEFAULT_PORT;
            connection.connect(new InetSocketAddress(hostPort[0], port), timeout == PARAM_DEFAULT ? DEFAULT_TIMEOUT_MS : timeout);
        } catch (IOException | RuntimeException e) {
            throw new Epos2Exception(Epos2Exception.ERR_CONNECT, "cannot connect to " + target + ": " + e.getMessage());
        }
        socket = connection;
        this.target = target;
        mKeyList.add(target);
    }

    public synchronized void disconnect() throws Epos2Exception {
        if (socket == null) {
            throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL, "not connected");
        }
        try {
            socket.close();
        } catch (IOException e) {
            throw new Epos2Exception(Epos2Exception.ERR_DISCONNECT, e.getMessage());
        } finally {
            socket = null;
            mKeyList.remove(target);
        }
    }

    /** Drops the queued commands; the buffer starts with ESC @ (initialize). */
    public synchronized void clearCommandBuffer() {
        buffer.reset();
        buffer.write(0x1B);
        buffer.write('@');
    }

    /** ESC p: a pulse on drawer pin 2 (or the pin given), 100 ms on and 500 ms off by default. */
    public synchronized void addPulse(int drawer, int time) throws Epos2Exception {
        int onTime = time == PARAM_DEFAULT ? 50 : time / 2;
        buffer.write(new byte[] {0x1B, 'p', (byte) (drawer == PARAM_DEFAULT ? 0 : drawer), (byte) onTime, (byte) 250}, 0, 5);
    }

    /** GS v 0: the area of the image as a raster of black dots (dark pixels) and white ones. */
    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
            int halftone, double brightness, int compress) throws Epos2Exception {
        if (data == null || width <= 0 || height <= 0 || x + width > data.getWidth() || y + height > data.getHeight()) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM, "bad image area");
        }
        int rowBytes = (width + 7) / 8;
        buffer.write(new byte[] {0x1D, 'v', '0', 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)}, 0, 8);
        for (int row = 0; row < height; row++) {
            byte[] dots = new byte[rowBytes];
            for (int column = 0; column < width; column++) {
                int pixel = data.getPixel(x + column, y + row);
                int light = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && light < 128) {
                    dots[column / 8] |= (byte) (0x80 >> (column % 8));
                }
            }
            buffer.write(dots, 0, rowBytes);
        }
    }

    /** GS V B: feeds the paper to the cutter and cuts. */
    public synchronized void addCut(int type) throws Epos2Exception {
        buffer.write(new byte[] {0x1D, 'V', 66, 0}, 0, 4);
    }

    /** Sends the queued commands, empties the queue and tells the listener the result. */
    public void sendData(int timeout) throws Epos2Exception {
        int code;
        synchronized (this) {
            if (socket == null) {
                throw new Epos2Exception(Epos2Exception.ERR_ILLEGAL, "not connected");
            }
            try {
                socket.getOutputStream().write(buffer.toByteArray());
                socket.getOutputStream().flush();
                code = 0;
            } catch (IOException e) {
                code = Epos2Exception.ERR_DISCONNECT;
            }
            clearCommandBuffer();
        }
        // The listener runs on the caller's thread before sendData returns; the ePOS2 SDK reports
        // the result later from its own thread.
        if (listener != null) {
            listener.onPtrReceive(this, code, new PrinterStatusInfo(), UUID.randomUUID().toString());
        }
    }
}
