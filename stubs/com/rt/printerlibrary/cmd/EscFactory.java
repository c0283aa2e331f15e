// Stand-in for the Rongta printer SDK (com.rt.printerlibrary), a device SDK that no registry serves:
// the members the app calls. It sends the ESC/POS bytes it is given to a printer over a Bluetooth
// serial (RFCOMM) socket.
package com.rt.printerlibrary.cmd;

/** Makes ESC/POS command lists, which start with ESC @ (initialize). */
public class EscFactory {
    public Cmd create() {
        Cmd cmd = new Cmd() {
        };
        cmd.append(new byte[] {0x1B, '@'});
        return cmd;
    }
}
