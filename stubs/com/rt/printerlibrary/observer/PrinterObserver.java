// Stand-in for the Rongta printer SDK (com.rt.printerlibrary), a device SDK that no registry serves:
// the members the app calls. It sends the ESC/POS bytes it is given to a printer over a Bluetooth
// serial (RFCOMM) socket.
package com.rt.printerlibrary.observer;

import com.rt.printerlibrary.connect.PrinterInterface;

/** Told of a printer's connection state (1 connected, 0 interrupted) and of data it sends. */
public interface PrinterObserver {
    void printerObserverCallback(PrinterInterface<?> printer, int state);

    void printerReadMsgCallback(PrinterInterface<?> printer, byte[] data);
}
