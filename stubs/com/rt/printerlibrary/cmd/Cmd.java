// Stand-in for the Rongta printer SDK (com.rt.printerlibrary), a device SDK that no registry serves:
// the members the app calls. It sends the ESC/POS bytes it is given to a printer over a Bluetooth
// serial (RFCOMM) socket.
package com.rt.printerlibrary.cmd;

import java.io.ByteArrayOutputStream;

/** Collects printer commands in the order they are appended. */
public abstract class Cmd {
    private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

    public void append(byte[] bytes) {
        commands.write(bytes, 0, bytes.length);
    }

    public byte[] getAppendCmds() {
        return commands.toByteArray();
    }
}
