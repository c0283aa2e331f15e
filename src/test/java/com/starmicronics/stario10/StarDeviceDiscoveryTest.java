/*
 * Runs a Bluetooth-only discovery against Robolectric's shadow adapter, which holds two bonded
 * devices, with BLUETOOTH_CONNECT granted. The callback is installed before startDiscovery and
 * records into a list and a one-element flag array. The test thread then pumps the main looper
 * until the finished callback fires. It expects exactly one printer, the device named
 * "mC-Print3-ABC", with its identifier and model.
 */
package com.starmicronics.stario10;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Discovery as a caller runs it: the bonded Star printers are reported once, then discovery ends
 * after discoveryTime.
 */
@RunWith(RobolectricTestRunner.class)
public class StarDeviceDiscoveryTest {
    @Test
    public void findsBondedBluetoothPrintersUntilTheDiscoveryTimeRunsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:62:12:34:56");
        shadowOf(printer).setName("mC-Print3-ABC");
        BluetoothDevice phone = adapter.getRemoteDevice("AA:BB:CC:12:34:56");
        shadowOf(phone).setName("Phone");
        shadowOf(adapter).setBondedDevices(Set.of(printer, phone));

        List<StarPrinter> found = new ArrayList<>();
        // A one-element array stands in for a mutable boolean, because the anonymous callback can
        // only capture effectively final locals.
        boolean[] finished = {false};
        StarDeviceDiscoveryManager manager = StarDeviceDiscoveryManagerFactory.Companion.create(List.of(InterfaceType.Bluetooth), app);
        manager.setDiscoveryTime(300);
        manager.setCallback(new StarDeviceDiscoveryManager.Callback() {
            @Override public void onPrinterFound(StarPrinter p) { found.add(p); }
            @Override public void onDiscoveryFinished() { finished[0] = true; }
        });
        manager.startDiscovery();
        // Each round runs the tasks queued on the main looper, so posted callbacks get delivered,
        // and then sleeps 10 ms for background work. The loop stops early once finished is set, or
        // after 500 rounds (at least about 5 s).
        for (int i = 0; i < 500 && !finished[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        System.out.println("found: " + found);
        assertEquals(true, finished[0]);
        assertEquals(1, found.size());
        // The identifier is the address with its colons removed: "00:11:62:12:34:56" becomes
        // "001162123456".
        assertEquals("001162123456", found.get(0).getConnectionSettings().getIdentifier());
        assertEquals(StarPrinterModel.mC_Print3, found.get(0).getInformation().getModel());
    }
}
