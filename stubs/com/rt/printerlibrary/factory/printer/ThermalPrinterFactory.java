// Stand-in for the Rongta printer SDK (com.rt.printerlibrary), a device SDK that no registry serves:
// the members the app calls. It sends the ESC/POS bytes it is given to a printer over a Bluetooth
// serial (RFCOMM) socket.
package com.rt.printerlibrary.factory.printer;

import com.rt.printerlibrary.printer.RTPrinter;

/** Makes receipt (thermal) printers. */
public class ThermalPrinterFactory extends PrinterFactory {
    @Override
    public RTPrinter<?> create() {
        return new RTPrinter<>();
    }
}
