// Stand-in for the Rongta printer SDK (com.rt.printerlibrary), a device SDK that no registry serves:
// the members the app calls. It sends the ESC/POS bytes it is given to a printer over a Bluetooth
// serial (RFCOMM) socket.
package com.rt.printerlibrary.factory.connect;

import android.bluetooth.BluetoothSocket;

import com.rt.printerlibrary.bean.BluetoothEdrConfigBean;
import com.rt.printerlibrary.connect.PrinterInterface;

import java.io.IOException;
import java.util.UUID;

/** Makes Bluetooth serial-port (SPP) printer connections. */
public class BluetoothFactory {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public PrinterInterface<BluetoothEdrConfigBean> create() {
        return new PrinterInterface<BluetoothEdrConfigBean>() {
            private BluetoothSocket socket;

            @Override
            public void connect(BluetoothEdrConfigBean config) throws IOException {
                BluetoothSocket connection = config.bluetoothDevice.createRfcommSocketToServiceRecord(SERIAL_PORT);
                connection.connect();
                socket = connection;
            }

            @Override
            public void write(byte[] bytes) throws IOException {
                if (socket == null) {
                    throw new IOException("not connected");
                }
                socket.getOutputStream().write(bytes);
                socket.getOutputStream().flush();
            }

            @Override
            public void disconnect() throws IOException {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        };
    }
}
