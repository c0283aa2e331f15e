// Stand-in for the Rongta printer SDK (com.rt.printerlibrary), a device SDK that no registry serves:
// the members the app calls. It sends the ESC/POS bytes it is given to a printer over a Bluetooth
// serial (RFCOMM) socket.
package com.rt.printerlibrary.bean;

import android.bluetooth.BluetoothDevice;

/** Where a Bluetooth (classic) printer is: its device. */
public class BluetoothEdrConfigBean {
    public final BluetoothDevice bluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }
}
