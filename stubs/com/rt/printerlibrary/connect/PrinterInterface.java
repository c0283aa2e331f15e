// Stand-in for the Rongta printer SDK (com.rt.printerlibrary), a device SDK that no registry serves:
// the members the app calls. It sends the ESC/POS bytes it is given to a printer over a Bluetooth
// serial (RFCOMM) socket.
package com.rt.printerlibrary.connect;

import java.io.IOException;

/** A connection to a printer, configured by T. */
public abstract class PrinterInterface<T> {
    private T configObject;

    public T getConfigObject() {
        return configObject;
    }

    public void setConfigObject(T configObject) {
        this.configObject = configObject;
    }

    public abstract void connect(T configObject) throws IOException;

    public abstract void write(byte[] bytes) throws IOException;

    public abstract void disconnect() throws IOException;
}
