package com.norvazo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example: LineDisplay, Scanner, CashChanger and GeneralDevice driven as a caller
 * drives them, each against its stand-in on 127.0.0.1 (StandIns); prints what reached each one.
 */
@RunWith(RobolectricTestRunner.class)
public class NorvazoDevicesTest {

    @Before
    public void agent() throws Exception {
        // Starts the agent only on first use but sets the port property on every call.
        StandIns.startSnmpAgent();
        // the devices report online while a client is connected: let the last test's clients go
        for (long end = System.currentTimeMillis() + 5000; StandIns.clients.get() > 0 && System.currentTimeMillis() < end; ) {
            // Polls every 10 ms for at most 5000 ms; if clients remain after that, the test runs
            // anyway.
            Thread.sleep(10);
        }
    }

    @Test
    public void lineDisplayShowsText() throws Exception {
        StandIns.Display device = new StandIns.Display();
        LineDisplay display = new LineDisplay();
        assertEquals(0, display.connect(0, "127.0.0.1", device.port(), 4000));
        assertEquals(0, display.setCursorPosition(1, 2));
        assertEquals(0, display.displayText("Total 1200"));
        assertEquals(1104, display.displayCheck()); // blanked request: nothing comes back
        assertEquals(0, display.disconnect());
        System.out.println("display got: " + Arrays.toString(device.bytes()));
        byte[] expected = {31, 36, 1, 2, 31, 114, 0, 'T', 'o', 't', 'a', 'l', ' ', '1', '2', '0', '0'};
        assertTrue(ESCPOSPrinterTest.indexOf(device.bytes(), expected) > 0);
    }

    @Test
    public void scannerDeliversDataAndStatus() throws Exception {
        StandIns.Device device = new StandIns.Device();
        List<String> data = new CopyOnWriteArrayList<>();
        List<Integer> status = new CopyOnWriteArrayList<>();
        Scanner scanner = new Scanner();
        assertEquals(0, scanner.connect(0, "127.0.0.1", device.port(), 4000));
        // Byte 13 ends a code and stays in the delivered data, which is why each expected string
        // ends in \r.
        scanner.setDataEventCallback(d -> data.add(new String(d, StandardCharsets.US_ASCII)), new byte[] {13});
        scanner.setStatusUpdateEventCallback(status::add);
        // The second code is split across two writes 500 ms apart, so the check below shows the
        // pieces joined into one event.
        device.out.write("4901234567894\r49012".getBytes(StandardCharsets.US_ASCII));
        Thread.sleep(500);
        device.out.write("34567894\r".getBytes(StandardCharsets.US_ASCII));
        // Waits up to 50 × 100 ms = 5 s for two codes and a status event.
        for (int i = 0; i < 50 && (data.size() < 2 || status.isEmpty()); i++) Thread.sleep(100);
        assertEquals(0, scanner.disconnect());
        System.out.println("scanner data: " + data + ", status: " + status);
        assertEquals(Arrays.asList("4901234567894\r", "4901234567894\r"), data);
        assertEquals(2001, (int) status.get(0));
    }

    @Test
    public void cashChangerTakesDepositDispensesAndCounts() throws Exception {
        StandIns.CashChanger device = new StandIns.CashChanger(0, new int[] {0, 0, 0, 0, 2, 0, 1, 0, 0, 0});
        List<String> deposits = new CopyOnWriteArrayList<>();
        CashChanger changer = new CashChanger();
        changer.setDataEventCallback((amount, counts) -> deposits.add(amount + " " + counts));
        assertEquals(0, changer.connect(0, "127.0.0.1", device.port(), 4000));
        assertEquals(0, changer.beginDeposit());
        String[] counts = {""};
        assertEquals(0, changer.depositDataRead(counts));
        assertEquals(0, changer.fixDeposit());
        assertEquals(0, changer.endDeposit(CashChangerConst.CCH_CHAN_DEPOSIT_CHANGE));
        assertEquals(0, changer.dispenseChange(660));
        assertEquals(0, changer.dispenseCash("10:3"));
        String[] stock = {""};
        assertEquals(0, changer.readCashCounts(stock, new String[1], new boolean[1]));
        assertEquals(0, changer.disconnect());
        System.out.println("cash changer got: " + device.log + "\ndeposit events: " + deposits + "\ncounts: " + stock[0]);
        String deposited = "1:0,5:0,10:0,50:0,100:2,500:0;1000:1,2000:0,5000:0,10000:0";
        assertEquals(deposited, counts[0]);
        assertEquals("1200 " + deposited, deposits.get(0));
        // Begin (E), fix (G) and end (F) carry no data; command 1 carries 00660 for the 660
        // change; command 5 has two-digit fields in the order 2000, 10000, 5000, 1000, 500, 100,
        // 50, 10, 5, 1, with 03 at 10.
        assertTrue(device.log.toString().matches(".* E .* G .* F 100660 .* 500000000000000030000 .*"));
        // Starting stock is 50 of each coin, 1000:20, 2000:0, 5000:10 and 10000:10. The deposit
        // makes 100 → 52 and 1000 → 21. The 660 is paid as 500 + 100 + 50 + 10, and the three 10s
        // bring 10 down to 46.
        assertEquals("1:50,5:50,10:46,50:49,100:51,500:49;1000:21,2000:0,5000:10,10000:10", stock[0]);
    }

    @Test
    public void cashChangerRefusesChangeItCannotMake() throws Exception {
        StandIns.CashChanger device = new StandIns.CashChanger(0, new int[10]);
        int[] onlyTwoThousands = {50, 50, 50, 50, 50, 50, 0, 10, 0, 0};
        System.arraycopy(onlyTwoThousands, 0, device.stock, 0, 10);
        CashChanger changer = new CashChanger();
        assertEquals(0, changer.connect(0, "127.0.0.1", device.port(), 4000));
        assertEquals(0, changer.readCashCounts(new String[1], new String[1], new boolean[1]));
        assertEquals(1303, changer.dispenseChange(5000));
        assertEquals(0, changer.dispenseChange(4000));
        assertEquals(0, changer.disconnect());
    }

    @Test
    public void cashChangerModelOneTakesDepositAndCounts() throws Exception {
        StandIns.CashChanger device = new StandIns.CashChanger(1, new int[] {0, 0, 0, 0, 2, 0, 1, 0, 0, 0});
        List<String> deposits = new CopyOnWriteArrayList<>();
        CashChanger changer = new CashChanger(CashChangerConst.CCH_MODEL_AKATSUKI);
        changer.setDataEventCallback((amount, counts) -> deposits.add(amount + " " + counts));
        assertEquals(0, changer.connect(0, "127.0.0.1", device.port(), 4000));
        assertEquals(0, changer.beginDeposit());
        assertEquals(0, changer.fixDeposit());
        assertEquals(0, changer.endDeposit(CashChangerConst.CCH_CHAN_DEPOSIT_CHANGE));
        assertEquals(0, changer.dispenseChange(660));
        String[] stock = {""};
        assertEquals(0, changer.readCashCounts(stock, new String[1], new boolean[1]));
        assertEquals(0, changer.disconnect());
        System.out.println("cash changer (model 1) got: " + device.log + "\ndeposit events: " + deposits + "\ncounts: " + stock[0]);
        assertEquals("1200 1:0,5:0,10:0,50:0,100:2,500:0;1000:1,2000:0,5000:0,10000:0", deposits.get(0));
        // Model 1 commands: F begins the deposit, _ with >< fixes it and with >> ends it, and m
        // carries the 660 change as 000660.
        assertTrue(device.log.toString().matches(".* F1000000 .* _>< .* _>> .* m000660 .*"));
        // Same as the model 0 count except that 10 stays at 49, since no dispenseCash follows.
        assertEquals("1:50,5:50,10:49,50:49,100:51,500:49;1000:21,2000:0,5000:10,10000:10", stock[0]);
    }

    @Test
    public void generalDeviceSendsAndReceives() throws Exception {
        StandIns.Echo device = new StandIns.Echo();
        GeneralDevice general = new GeneralDevice();
        assertEquals(0, general.connect(0, "127.0.0.1", device.port(), 4000));
        int[] status = new int[1];
        assertEquals(0, general.deviceCheckEx(0, "127.0.0.1", 2000, 1, status));
        byte[] sent = {0x1B, 0x40, 'h', 'i'};
        assertEquals(0, general.sendData(sent));
        byte[][] answer = new byte[1][];
        assertEquals(0, general.receiveData(1000, answer));
        assertEquals(0, general.disconnect());
        System.out.println("general device got: " + Arrays.toString(device.bytes()) + ", answered: "
                + Arrays.toString(answer[0]) + ", status: " + status[0]);
        // 2 is what the agent answers while a client is connected, and the general device is still
        // connected here.
        assertEquals(2, status[0]);
        assertArrayEquals(sent, device.bytes());
        assertArrayEquals(sent, answer[0]);
    }
}
