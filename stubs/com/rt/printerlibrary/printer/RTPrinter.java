// Stand-in for the Rongta printer SDK (com.rt.printerlibrary), a device SDK that no registry serves:
// the members the app calls. It sends the ESC/POS bytes it is given to a printer over a Bluetooth
// serial (RFCOMM) socket.
package com.rt.printerlibrary.printer;

import android.util.Log;

import com.rt.printerlibrary.connect.PrinterInterface;

import java.io.IOException;

/** A printer reached through its PrinterInterface, configured by T. */
public class RTPrinter<T> {
    private PrinterInterface<T> printerInterface;

    @SuppressWarnings("unchecked")
    public void setPrinterInterface(PrinterInterface<?> printerInterface) {
        this.printerInterface = (PrinterInterface<T>) printerInterface;
    }

    public PrinterInterface<T> getPrinterInterface() {
        return printerInterface;
    }

    public void connect(T configObject) throws IOException {
        printerInterface.setConfigObject(configObject);
        printerInterface.connect(configObject);
    }

    /** Writes on a thread of its own and returns at once. */
    public void writeMsgAsync(byte[] bytes) {
        PrinterInterface<T> target = printerInterface;
        new Thread(() -> {
            try {
                target.write(bytes);
            } catch (IOException e) {
                Log.w("RTPrinter", "write failed", e);
            }
        }, "rt-printer-write").start();
    }

    public void disConnect() throws IOException {
        printerInterface.disconnect();
    }
}
