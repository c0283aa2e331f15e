/*
 * Drives a cash changer over a byte connection. Each operation builds a command of STX, 17, a
 * command byte, a two-nibble data length, ASCII data, ETX and an XOR checksum; sendAndReceive
 * writes it, collects the reply through receiveResponse and parseResponse, and resends once after
 * EOT when the reply is negative. readStatus, pollDepositStatus and updateStatus fold status bytes
 * and count replies into the inherited state fields, and queue status codes and CountEvent entries
 * that takeStatusEvent and takePendingResult drain oldest first. Most public operations check
 * opened, powerState 2002 and checkDeviceError, then talk to the device while holding
 * connection.lock; open must succeed first.
 */
package com.norvazo.csjposlib.cashchanger;

import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.util.ProtocolConstants;
import com.norvazo.csjposlib.device.FileLogger;
import com.norvazo.csjposlib.device.SnmpClient;
import com.norvazo.csjposlib.display.PrinterConnector;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

final class CashChangerDriver extends CashChangerDevice {

    /**
     * open starts the status and response threads and disconnect stops them by clearing the two
     * volatile running flags below, waiting at most one second for each thread to end.
     */
    private Thread statusThread;
    private Thread responseThread;
    volatile boolean statusThreadRunning;
    volatile boolean responseThreadRunning;
    /**
     * Created only for unframed connections, so it may stay null; disconnect checks for null
     * before joining it.
     */
    private Thread pollThread;
    private byte lastStatusByte;
    /**
     * sensorState holds 0, 11 or 12, set by updateStatus from readDepositFlags. escrowState holds
     * 0 or 31, set by pollDepositStatus; while it is 31, checkDeviceError makes most operations
     * return 1305.
     */
    private int sensorState;
    private int escrowState;
    /**
     * Counts last read from the device. Dispense and collect calls check a request against it
     * before sending, and updateStatus and readCashCounts refresh it.
     */
    private CashDrawer cashCounter;

    /**
     * Taken from the connector's linkType and used only as the port for the SNMP query in
     * queryNetworkStatus.
     */
    int portNumber = 0;

    /**
     * FIFO of CountEvent entries, added by pollDepositStatus and removed by takePendingResult.
     * Every access synchronizes on the vector itself.
     */
    private Vector pendingResults = null;
    /**
     * FIFO of StatusEvent codes, queued whenever a tracked state changes and drained by
     * takeStatusEvent. Every access synchronizes on the vector itself.
     */
    private Vector statusEvents = null;
    /**
     * True only between a successful open and disconnect. initializeDevice clears it first, and
     * most public operations return 1003 while it is false.
     */
    private Boolean opened = false;
    /**
     * Set by open and cleared first in disconnect, before the poll thread is joined.
     * waitWhilePolling reads it to decide whether to pause.
     */
    volatile boolean pollingActive = false;
    DataEventRelay cashListener = null;
    StatusEventRelay errorListener = null;

    /**
     * Starts with empty event queues and takes defaultFunctions as the function bits that
     * dispenseCash and dispenseChange consult. It uses the connector's existing connection
     * reference; nothing is sent until open.
     */
    public CashChangerDriver(PrinterConnector connector, int defaultFunctions) {
        pendingResults = new Vector(0);
        statusEvents = new Vector(0);
        this.lastStatus = defaultFunctions;
        this.connection = connector.connection;
        this.portNumber = connector.linkType;

        new FileLogger("CSJPOSLibS");
    }

    /**
     * Wraps the code in a StatusEvent and appends it while holding the queue lock, so
     * takeStatusEvent returns codes in the order they were raised.
     */
    private void addStatusEvent(int status) {
        synchronized (this.statusEvents) {
            StatusEvent statusEvent = new StatusEvent(status);
            this.statusEvents.add(statusEvent);
        }
    }

    /**
     * Queues an event only when the power code actually changes, so repeated reads of the same
     * status byte raise a single event.
     */
    final void setStatusCode(int status) {
        if (this.powerState != status) {
            this.powerState = status;
            addStatusEvent(this.powerState);
        }
    }

    /**
     * Unlike the other setters, this one raises no event; pollDepositStatus compares the old mode
     * itself to report a change.
     */
    private void setCashMode(int mode) {
        if (this.depositStatus != mode) {
            this.depositStatus = mode;
        }
    }

    /**
     * Builds an 11-byte command with four data bytes: '0', the first digit of setting, '0', then
     * the first digit of mode. Only single-digit values come through intact, because just the
     * first character of each decimal string is used. Example: setting 1 and mode 2 give the data
     * bytes '0','1','0','2'.
     */
    private int sendModeCommand(int setting, int mode, byte[][] response) {
        byte[] settingBytes = Integer.toString(setting).getBytes();
        byte[] modeBytes = Integer.toString(mode).getBytes();
        byte[] command = new byte[11];
        // Bytes 3 and 4 hold the data length as two nibbles, each plus 48, in the same form
        // parseResponse decodes: '0','4' means 0*16+4 = 4 data bytes.
        command[0] = 2;
        command[1] = 17;
        command[2] = 73;
        command[3] = 48;
        command[4] = 52;
        command[5] = 48;
        command[6] = settingBytes[0];
        command[7] = 48;
        command[8] = modeBytes[0];
        command[9] = 3;
        command[10] = xorChecksum(command);
        return sendAndReceive(command, response);
    }

    /**
     * Reads twelve three-digit ASCII fields, in the order 2000, 10000, 5000, 1000, 500, 100, 50,
     * 10, 5, 1 and two extra counts. It formats them as the denomination string with the two
     * extras appended after semicolons. Type 0 sends the first command and any other type the
     * second; they differ in the last data byte and therefore in the checksum.
     */
    private int readSupplyCounts(int type, String[] counts) {
        byte[] command0 = {2, 17, 60, 48, 50, 48, 48, 3, 44};
        byte[] command1 = {2, 17, 60, 48, 50, 48, 49, 3, 45};
        // A one-element holder whose slot sendAndReceive replaces with the reply payload; it
        // starts as an empty array.
        byte[][] response = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0});
        byte[] field = new byte[3];
        counts[0] = "";
        byte[] command = type != 0 ? command1 : command0;
        int result = sendAndReceive(command, response);
        if (result == 0) {
            try {
                System.arraycopy(response[0], 0, field, 0, 3);
                int count2000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 3, field, 0, 3);
                int count10000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 6, field, 0, 3);
                int count5000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 9, field, 0, 3);
                int count1000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 12, field, 0, 3);
                int count500 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 15, field, 0, 3);
                int count100 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 18, field, 0, 3);
                int count50 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 21, field, 0, 3);
                int count10 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 24, field, 0, 3);
                int count5 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 27, field, 0, 3);
                int count1 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 30, field, 0, 3);
                int extraCount1 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 33, field, 0, 3);
                int extraCount2 = Integer.parseInt(new String(field, "UTF-8"));
                // Coins up to 500 are joined by commas and split from the bills by a semicolon,
                // giving the form "1:a,5:b,10:c,50:d,100:e,500:f;1000:g,2000:h,5000:i,10000:j"
                // followed here by ";x;y".
                String str = "1:" + count1;
                str = str + ",5:" + count5;
                str = str + ",10:" + count10;
                str = str + ",50:" + count50;
                str = str + ",100:" + count100;
                str = str + ",500:" + count500;
                str = str + ";1000:" + count1000;
                str = str + ",2000:" + count2000;
                str = str + ",5000:" + count5000;
                str = str + ",10000:" + count10000;
                str = str + ";" + extraCount1;
                str = str + ";" + extraCount2;
                counts[0] = str;
            } catch (Exception e) {
                // A reply shorter than 36 bytes or with a non-numeric field ends up here as 1104.
                // counts stays empty, because it is assigned only after every field has parsed.
                result = 1104;
            }
        }
        return result;
    }

    /**
     * These static accessors let other classes in the package call the private readStatus,
     * takePendingResult and pollDepositStatus on a given driver.
     */
    static int accessReadStatus(CashChangerDriver driver, byte[] status, boolean[] changed) {
        return driver.readStatus(status, changed);
    }

    static int accessTakePendingResult(CashChangerDriver driver, String[] counts) {
        return driver.takePendingResult(counts);
    }

    static int accessPollDepositStatus(CashChangerDriver driver, boolean[] changed) {
        return driver.pollDepositStatus(changed);
    }

    // Accepts a single status byte the device is known to send; anything else yields -1.
    private static int filterStatusByte(byte[] received, byte[] status) {
        // i never changes, so an accepted byte returns 0 with status[0] set to it. A multi-byte or
        // unlisted reply returns -1 with status[0] left at 0.
        int i = 0;
        status[0] = 0;
        if (received.length == 1) {
            switch (received[0]) {
                case 1:
                case 6:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                case 24:
                case 25:
                case 26:
                    break;
                default:
                    return -1;
            }
            status[0] = received[0];
            return i;
        }
        return -1;
    }

    /**
     * Asks the device for one status byte and maps it onto powerState, depositStatus and
     * cassetteWaiting. It starts from their current values, so a byte that no switch lists leaves
     * that field unchanged, and the setters queue events for real changes. Sensor, escrow and full
     * values are worked out only to set changed[0]; this method does not store them. It returns
     * the readStatusFrame result, or 1302 if that call threw.
     */
    private int readStatus(byte[] status, boolean[] changed) {
        byte[] statusByte = new byte[1];
        int power = this.powerState;
        int mode = this.depositStatus;
        boolean holding = this.cassetteWaiting.booleanValue();
        int sensor = this.sensorState;
        int escrow = this.escrowState;
        int full = this.fullStatus;
        int result;
        status[0] = 0;
        changed[0] = false;
        try {
            result = readStatusFrame(statusByte);
        } catch (Exception e) {
            return 1302;
        }
        if (result != 0) {
            return result;
        }
        status[0] = statusByte[0];
        if (statusByte[0] != this.lastStatusByte) {
            this.lastStatusByte = statusByte[0];
        }
        switch (status[0]) {
            case 1:
            case 6:
            case 18:
            case 20:
            case 23:
            case 25:
                power = 2001;
                break;
            case 7:
            case 19:
            case 21:
            case 24:
            case 26:
                power = 2003;
                break;
        }
        // The switch has a single case, so the missing break changes nothing: only bytes 6 and 23
        // force mode 2.
        switch (status[0]) {
            case 6:
            case 23:
                mode = 2;
        }
        // Only byte 18 sets the holding flag; bytes 6 and 23 clear it, and every other byte keeps
        // it as it was.
        switch (status[0]) {
            case 6:
                holding = false;
                break;
            case 18:
                holding = true;
                break;
            case 23:
                holding = false;
                break;
        }
        // Applying the values in this order queues a power event before a holding event raised by
        // the same read.
        setStatusCode(power);
        setCashMode(mode);
        setHoldingFlag(holding);
        // Bytes 6 and 23 reset the derived values, and byte 24 only raises escrow. Example: with
        // escrowState 0, byte 24 gives escrow 31, so changed[0] becomes true, yet escrowState
        // itself is not updated here.
        switch (status[0]) {
            case 6:
                sensor = 0;
                escrow = 0;
                full = 0;
                break;
            case 23:
                sensor = 12;
                escrow = 0;
                full = 0;
                break;
            case 24:
                escrow = 31;
        }
        if ((sensor != this.sensorState) || (escrow != this.escrowState) || (full != this.fullStatus)) {
            changed[0] = true;
        }
        return result;
    }

    // A single control byte is answered directly; otherwise a DLE STX frame with
    // a two-nibble length and an XOR checksum is extracted.
    private static int parseResponse(byte[] received, byte[][] data) {
        // data[0] is reset to empty first, so callers can tell an incomplete frame (result 0,
        // empty data) from a finished one. Control bytes are recognised only at received[0]; a
        // buffer that starts with any other byte is scanned for a frame.
        CommandBuffer buffer = new CommandBuffer();
        int result;
        boolean control;
        data[0] = new byte[0];
        if (received.length <= 0) {
            return 1105;
        }
        // A leading control byte is returned as the data. Bytes 6 and 23 give 0; 21 gives -1,
        // which makes sendAndReceive resend; 24 gives 1301; and 1, 7, 18, 20, 25 and 26 give 1302.
        switch (received[0]) {
            case 1:
            case 18:
            case 7:
            case 20:
            case 25:
            case 26:
                result = 1302;
                control = true;
                break;
            case 6:
            case 23:
                result = 0;
                control = true;
                break;
            case 21:
                result = -1;
                control = true;
                break;
            case 24:
                result = 1301;
                control = true;
                break;
            default:
                result = 0;
                control = false;
                break;
        }
        if (control) {
            data[0] = new byte[]{received[0]};
            return result;
        }
        // Scans for DLE STX (16, 2) or a lone trailing 16. A frame is DLE STX, two length bytes,
        // the data, one further byte, then the checksum: 6 bytes plus the data. The checksum is
        // the XOR of everything from the length bytes up to the byte before it. Example: a data
        // length of 2 makes an 8-byte frame, where bytes 2 to 6 are XORed and compared with byte
        // 7.
        for (int start = 0; start < received.length; ) {
            int remaining = received.length - start;
            if (((remaining == 1) && (received[start] == 16)) || ((remaining >= 2) && (received[start] == 16) && (received[(start + 1)] == 2))) {
                if (remaining >= 4) {
                    int pos = start + 2;
                    // Only the low nibble of each length byte counts, so the bytes '3','2' give
                    // 3*16+2 = 50 data bytes.
                    int dataLength = ((received[pos] & 0xF) << 4) + (received[(start + 3)] & 0xF);
                    if (dataLength <= received.length - start - 4 - 2) {
                        byte checksum = 0;
                        while (pos < start + dataLength + 4 + 2 - 1) {
                            checksum ^= received[pos];
                            pos++;
                        }
                        if (checksum == received[pos]) {
                            buffer.append(received, start + 4, dataLength);
                            data[0] = buffer.getBytes();
                            return 0;
                        }
                        return 1105;
                    }
                }
                // A start marker without enough bytes for a full frame returns 0 with empty data,
                // so receiveResponse reads more and parses the longer buffer again.
                return 0;
            }
            start++;
            // Each byte skipped before a marker sets 1105, which is returned if no marker turns up
            // at all.
            result = 1105;
        }
        return result;
    }

    /**
     * Reduces two groups of reply bytes to three codes. escrow becomes 31 if any byte at 0–3 or
     * 40–43 is not '0'. full becomes 21 if any byte at 8–13 or 52–57 is '4', else 22 if any is
     * '3'. sensor becomes 11 if any of those bytes is '0', else 12 if any is '1'. Example: level
     * bytes all '2' except one '3' and one '1' give full 22 and sensor 12. The outputs keep the
     * defaults 23, 13 and 0 unless every step succeeds.
     */
    private int readDepositFlags(int[] fullStatusOut, int[] sensorStateOut, int[] escrowStateOut) {
        byte[] command = {2, 17, 59, 48, 50, 56, 48, 3, 35};
        byte[][] response = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0});
        byte[] errorFields = new byte[8];
        byte[] levelFields = new byte[12];
        fullStatusOut[0] = 23;
        sensorStateOut[0] = 13;
        escrowStateOut[0] = 0;
        int result = sendAndReceive(command, response);
        if (result == 0) {
            try {
                System.arraycopy(response[0], 0, errorFields, 0, 4);
                System.arraycopy(response[0], 40, errorFields, 4, 4);
                System.arraycopy(response[0], 8, levelFields, 0, 6);
                System.arraycopy(response[0], 52, levelFields, 6, 6);
                int escrow = 0;
                for (int k = 0; (k < 8) && (escrow == 0); k++) {
                    if (errorFields[k] != 48) {
                        escrow = 31;
                    }
                }
                int full = 0;
                for (int k = 0; (k < 12) && (full == 0); k++) {
                    if (levelFields[k] == 52) {
                        full = 21;
                    }
                }
                for (int k = 0; (k < 12) && (full == 0); k++) {
                    if (levelFields[k] == 51) {
                        full = 22;
                    }
                }
                int sensor = 0;
                for (int k = 0; (k < 12) && (sensor == 0); k++) {
                    if (levelFields[k] == 48) {
                        sensor = 11;
                    }
                }
                for (int k = 0; (k < 12) && (sensor == 0); k++) {
                    if (levelFields[k] == 49) {
                        sensor = 12;
                    }
                }
                fullStatusOut[0] = full;
                sensorStateOut[0] = sensor;
                escrowStateOut[0] = escrow;
            } catch (Exception e) {
                result = 1104;
            }
        }
        return result;
    }

    /**
     * Byte 2 of the reply is a state digit, and bytes 4 and 6 are two flag digits. The flags are
     * checked before the state, in priority order: '2' gives mode 4, '3' or '6' gives mode 5, and
     * '4' sets holding without changing the mode. Only when none of these appears does state '2'
     * give mode 3 or state '1' give mode 1. mode[0] is written only after all counts parse, so a
     * failed reply reports the current mode.
     */
    private int readDepositState(int[] amount, String[] counts, int[] mode, boolean[] holding) {
        byte[] command = {2, 17, 65, 48, 48, 3, 83};
        byte[][] response = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0});
        byte[] field = new byte[3];
        int newMode = this.depositStatus;
        amount[0] = 0;
        counts[0] = "";
        mode[0] = this.depositStatus;
        holding[0] = false;
        int result = sendAndReceive(command, response);
        if (result == 0) {
            try {
                byte state = response[0][2];
                byte flag1 = response[0][4];
                byte flag2 = response[0][6];
                if ((flag1 == 50) || (flag2 == 50)) {
                    newMode = 4;
                } else if ((flag1 == 51) || (flag2 == 51) || (flag1 == 54) || (flag2 == 54)) {
                    newMode = 5;
                } else if ((flag1 == 52) || (flag2 == 52)) {
                    holding[0] = true;
                } else if (state == 50) {
                    newMode = 3;
                } else if (state == 49) {
                    newMode = 1;
                }
                // The ten three-digit counts run from offset 7 up to 34, highest bill first, so
                // they are read here from the far end to build the string in rising order.
                System.arraycopy(response[0], 34, field, 0, 3);
                int count1 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 31, field, 0, 3);
                int count5 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 28, field, 0, 3);
                int count10 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 25, field, 0, 3);
                int count50 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 22, field, 0, 3);
                int count100 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 19, field, 0, 3);
                int count500 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 16, field, 0, 3);
                int count1000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 13, field, 0, 3);
                int count2000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 10, field, 0, 3);
                int count5000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 7, field, 0, 3);
                int count10000 = Integer.parseInt(new String(field, "UTF-8"));
                String str = "1:" + count1;
                str = str + ",5:" + count5;
                str = str + ",10:" + count10;
                str = str + ",50:" + count50;
                str = str + ",100:" + count100;
                str = str + ",500:" + count500;
                str = str + ";1000:" + count1000;
                str = str + ",2000:" + count2000;
                str = str + ",5000:" + count5000;
                str = str + ",10000:" + count10000;
                // Total value of the counted cash. Example: 3 of 100 and 2 of 1000 give 300 + 2000
                // = 2300.
                amount[0] = (count1 * 1 + count5 * 5 + count10 * 10 + count50 * 50 + count100 * 100 + count500 * 500 + count1000 * 1000 + count2000 * 2000 + count5000 * 5000 + count10000 * 10000);
                counts[0] = str;
                mode[0] = newMode;
            } catch (Exception e) {
                result = 1104;
            }
        }
        return result;
    }

    /**
     * Removes the oldest CountEvent and returns its amount, with its counts in counts[0]. An empty
     * queue returns 0 and an empty string, so callers can tell that case from a queued zero amount
     * only by the counts string.
     */
    private int takePendingResult(String[] counts) {
        synchronized (this.pendingResults) {
            if (this.pendingResults.size() > 0) {
                CountEvent pendingResult = (CountEvent) this.pendingResults.remove(0);
                counts[0] = pendingResult.counts;
                return pendingResult.amount;
            }
        }
        counts[0] = "";
        return 0;
    }

    /**
     * Bytes 0–11 of the reply are bill counts for 2000, 10000, 5000 and 1000, and bytes 12–23 are
     * the cassette counts for the same bills. Bytes 24–41 are coin counts from 500 down to 1. The
     * two extra three-digit fields at offsets 74 and 77 are read only when the reply is long
     * enough; otherwise each counts as 0.
     */
    private int readCashCounts2(String[] counts, String[] cassetteCounts, boolean[] hasExtra) {
        byte[] command = {2, 17, 50, 48, 48, 3, 32};
        byte[][] response = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0});
        byte[] field = new byte[3];
        counts[0] = "";
        cassetteCounts[0] = "";
        hasExtra[0] = false;
        int result = sendAndReceive(command, response);
        if (result == 0) {
            try {
                System.arraycopy(response[0], 0, field, 0, 3);
                int count2000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 3, field, 0, 3);
                int count10000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 6, field, 0, 3);
                int count5000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 9, field, 0, 3);
                int count1000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 12, field, 0, 3);
                int cassette2000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 15, field, 0, 3);
                int cassette10000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 18, field, 0, 3);
                int cassette5000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 21, field, 0, 3);
                int cassette1000 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 24, field, 0, 3);
                int count500 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 27, field, 0, 3);
                int count100 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 30, field, 0, 3);
                int count50 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 33, field, 0, 3);
                int count10 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 36, field, 0, 3);
                int count5 = Integer.parseInt(new String(field, "UTF-8"));
                System.arraycopy(response[0], 39, field, 0, 3);
                int count1 = Integer.parseInt(new String(field, "UTF-8"));
                int extraCount1;
                if (response[0].length > 77) {
                    System.arraycopy(response[0], 74, field, 0, 3);
                    extraCount1 = Integer.parseInt(new String(field, "UTF-8"));
                } else {
                    extraCount1 = 0;
                }
                int extraCount2;
                if (response[0].length > 80) {
                    System.arraycopy(response[0], 77, field, 0, 3);
                    extraCount2 = Integer.parseInt(new String(field, "UTF-8"));
                } else {
                    extraCount2 = 0;
                }
                String str = "1:" + count1;
                str = str + ",5:" + count5;
                str = str + ",10:" + count10;
                str = str + ",50:" + count50;
                str = str + ",100:" + count100;
                str = str + ",500:" + count500;
                str = str + ";1000:" + count1000;
                str = str + ",2000:" + count2000;
                str = str + ",5000:" + count5000;
                str = str + ",10000:" + count10000;
                counts[0] = str;
                // The cassette string always reports zero coins; only its four bill fields come
                // from the reply.
                str = "1:0,5:0,10:0,50:0,100:0,500:0";
                str = str + ";1000:" + cassette1000;
                str = str + ",2000:" + cassette2000;
                str = str + ",5000:" + cassette5000;
                str = str + ",10000:" + cassette10000;
                cassetteCounts[0] = str;
                // hasExtra is true when the two extra fields add up to more than zero.
                hasExtra[0] = (extraCount1 + extraCount2 > 0);
            } catch (Exception e) {
                result = 1104;
            }
        }
        return result;
    }

    /**
     * Reads the status byte, then the deposit state, and folds both into the driver: it applies
     * the mode and the holding flag, makes escrowState follow mode 5, and stores and queues new
     * counts. changed[0] reports a mode change or new counts. A failing read returns its code at
     * once, so the later steps are skipped.
     */
    private int pollDepositStatus(boolean[] changed) {
        int[] amount = new int[1];
        String[] counts = {""};
        int[] mode = {this.depositStatus};
        boolean[] holding = {this.cassetteWaiting.booleanValue()};
        byte[] statusByte = new byte[1];
        boolean[] statusChanged = new boolean[1];
        int escrow;
        changed[0] = false;
        int i = readStatus(statusByte, statusChanged);
        if (i != 0) {
            return i;
        }
        i = readDepositState(amount, counts, mode, holding);
        if (i != 0) {
            return i;
        }
        if (this.depositStatus != mode[0]) {
            changed[0] = true;
        }
        setCashMode(mode[0]);
        setHoldingFlag(holding[0]);
        // Mode 5 is the only mode that raises escrow. deviceStatus becomes 31 on entering escrow
        // and goes back to 0 on leaving only if escrow had been 31. Each change queues code 31 or
        // 32.
        if (mode[0] == 5) {
            escrow = 31;
        } else {
            escrow = 0;
        }
        if (this.escrowState != escrow) {
            if (escrow == 31) {
                this.deviceStatus = 31;
            } else if (this.escrowState == 31) {
                this.deviceStatus = 0;
            }
            this.escrowState = escrow;
            addStatusEvent(escrow == 0 ? 32 : escrow);
        }
        // Identical counts end the poll here, so a deposit that has not moved queues nothing;
        // changed[0] may still be true from a mode change.
        if (this.depositCounts.equals(counts[0])) {
            return 0;
        }
        this.depositAmount = amount[0];
        this.depositCounts = counts[0];
        // depositStatus has already been updated above, so a poll that finds mode 2 stores the
        // counts but queues no CountEvent.
        if (this.depositStatus != 2) {
            int newAmount = amount[0];
            String newCounts = counts[0];
            synchronized (this.pendingResults) {
                this.pendingResults.add(new CountEvent(newAmount, newCounts));
            }
        }
        changed[0] = true;
        return i;
    }

    /**
     * Keeps reading until parseResponse reports a result or returns data. When a 1.5 s read brings
     * nothing, it sends ENQ, waits 100 ms and reads for 500 ms. If that reply starts with 26 or
     * 18, the byte is dropped before parsing; a reply of only that byte changes nothing, so the
     * loop reads again. Returns 1102 if the port throws.
     */
    private int receiveResponse(byte[][] response) {
        CommandBuffer buffer = new CommandBuffer();
        response[0] = new byte[0];
        int i = 0;
        while (true) {
            byte[] received;
            int length;
            try {
                received = readBytes(1500);
                length = received.length;
            } catch (Exception e) {
                return 1102;
            }
            if (received.length > 0) {
                buffer.addChunk(received);
                i = parseResponse(buffer.getBytes(), response);
            } else {
                byte[] retry;
                try {
                    writeBytes(new byte[]{5});
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                    }
                    retry = readBytes(500);
                    length = retry.length;
                } catch (Exception e) {
                    return 1102;
                }
                if (retry.length > 0) {
                    if ((retry[0] != 26) && (retry[0] != 18)) {
                        buffer.addChunk(retry);
                        i = parseResponse(buffer.getBytes(), response);
                    } else if (retry.length > 1) {
                        buffer.append(retry, 1, retry.length - 1);
                        i = parseResponse(buffer.getBytes(), response);
                    }
                }
            }
            // Stops on a nonzero parse result, an empty last read, or data. An empty response
            // always yields 1105, even when the parse result was another code; with data, the
            // parse result is returned, e.g. -1 for status byte 21.
            if ((i != 0) || (length <= 0) || (response[0].length != 0)) {
                return response[0].length == 0 ? 1105 : i;
            }
        }
    }

    /**
     * Queues 101 when the flag turns on and 102 when it turns off, and nothing when it is
     * unchanged. While the flag is on, checkDeviceError makes most operations return 1304.
     */
    private void setHoldingFlag(boolean holding) {
        if (this.cassetteWaiting.booleanValue() != holding) {
            this.cassetteWaiting = holding;
            addStatusEvent(this.cassetteWaiting.booleanValue() ? 101 : 102);
        }
    }

    /**
     * Removes and returns the oldest queued status code, or returns 0 when the queue is empty, so
     * 0 also means nothing is pending.
     */
    final int takeStatusEvent() {
        synchronized (this.statusEvents) {
            if (this.statusEvents.size() <= 0) {
                return 0;
            }
            StatusEvent statusEvent = (StatusEvent) this.statusEvents.remove(0);
            return statusEvent.getStatus();
        }
    }

    /**
     * Resets all tracked state to idle values, then brings the driver in line with the device. The
     * steps are: a status read, retried once after 100 ms; a deposit poll; a full status update;
     * setting the device clock to local time; and a mode command. Returns true only if all of
     * these succeed, except that a 1302 from the clock or mode step is accepted.
     */
    private boolean initializeDevice() {
        boolean[] changed = new boolean[1];
        byte[] statusByte = new byte[1];
        this.opened = false;
        this.lastStatusByte = 0;
        this.depositCounts = "1:0,5:0,10:0,50:0,100:0,500:0;1000:0,2000:0,5000:0,10000:0";
        this.depositAmount = 0;
        this.depositStatus = 2;
        this.fullStatus = 0;
        this.deviceStatus = 0;
        this.sensorState = 0;
        this.escrowState = 0;
        this.cassetteWaiting = Boolean.valueOf(this.opened);
        // readStatus never produces -1, so the first status read that maps to 2001 or 2003 queues
        // a power event.
        this.powerState = -1;
        this.cashCounter = new CashDrawer();
        try {
            // Two EOT bytes go out before the first status read; a write failure here aborts the
            // open.
            writeBytes(new byte[]{4, 4});
        } catch (Exception e) {
            return false;
        }
        int i = readStatus(statusByte, changed);
        if (i != 0) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            i = readStatus(statusByte, changed);
        }
        if (i != 0) {
            return false;
        }
        i = pollDepositStatus(changed);
        if (i == 0) {
            i = updateStatus();
            if (i == 0) {
                Date now = new Date();
                // Twelve digits in yyMMddHHmmss form, exactly the count setDateTime copies into
                // its command.
                SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
                String timestamp = format.format(now);
                i = setDateTime(timestamp);
                if (i == 0) {
                    // Setting 1 with mode 1, the same command setDepositMode(1) sends.
                    i = sendModeCommand(1, 1, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
                }
                // Applies to whichever of setDateTime or sendModeCommand ran last; a 1302 from
                // either still lets the open succeed.
                if (i == 1302) {
                    i = 0;
                }
            }
        }
        return i == 0;
    }

    /**
     * Escrow takes precedence over the holding flag: escrow 31 gives 1305, otherwise a set holding
     * flag gives 1304, otherwise 0.
     */
    private int checkDeviceError() {
        if (this.escrowState == 31) {
            return 1305;
        }
        if (this.cassetteWaiting) {
            return 1304;
        }
        return 0;
    }

    /**
     * Runs a status read, the holdings read, a second status read and the flag read, stopping at
     * the first failure. It then stores a changed full code and a changed sensor code, queuing an
     * event for each. The escrow value from readDepositFlags is not applied here; escrowState
     * changes only in pollDepositStatus.
     */
    final int updateStatus() {
        byte[] statusByte1 = new byte[1];
        String[] counts = {""};
        String[] cassetteCounts = {""};
        boolean[] hasExtra = new boolean[1];
        byte[] statusByte2 = new byte[1];
        int[] fullStatusOut = {this.fullStatus};
        int[] sensorStateOut = {this.sensorState};
        int[] escrowStateOut = {this.escrowState};
        boolean[] changed = new boolean[1];
        int i = readStatus(statusByte1, changed);
        if (i != 0) {
            return i;
        }
        i = readCashCounts2(counts, cassetteCounts, hasExtra);
        if (i != 0) {
            return i;
        }
        // cashCounter is refreshed before the remaining reads, so dispense checks see the new
        // counts even if a later read fails.
        this.cashCounter.setCounts(counts[0]);
        i = readStatus(statusByte2, changed);
        if (i != 0) {
            return i;
        }
        i = readDepositFlags(fullStatusOut, sensorStateOut, escrowStateOut);
        if (i != 0) {
            return i;
        }
        int full = fullStatusOut[0];
        if (this.fullStatus != full) {
            this.fullStatus = full;
            // A return to 0 queues 23; otherwise the new code, 21 or 22, is queued itself.
            addStatusEvent(this.fullStatus == 0 ? 23 : full);
        }
        int sensor = sensorStateOut[0];
        if (this.sensorState != sensor) {
            // deviceStatus takes any nonzero sensor code. A return to 0 is copied only when
            // deviceStatus was 11 or the previous sensor was 12, so a sensor falling from 11 to 0
            // while deviceStatus is 31 leaves 31 in place.
            if ((sensor != 0) || (this.deviceStatus == 11) || (this.sensorState == 12)) {
                this.deviceStatus = sensor;
            }
            this.sensorState = sensor;
            // A return to 0 queues 13; codes 11 and 12 are queued as they are.
            addStatusEvent(sensor == 0 ? 13 : sensor);
        }
        return i;
    }

    /**
     * Writes the command, waits 100 ms and reads the reply. A negative result, which parseResponse
     * gives only for status byte 21, triggers one resend preceded by EOT; a second negative result
     * gives 1302. A write failure gives 1102, and every other result, including 0 with a payload,
     * is passed through.
     */
    private int sendAndReceive(byte[] command, byte[][] response) {
        int i = 0;
        response[0] = new byte[0];
        try {
            writeBytes(command);
        } catch (Exception e) {
            return 1102;
        }
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        i = receiveResponse(response);
        if (i < 0) {
            try {
                byte[] eot = {4};
                writeBytes(eot);
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                writeBytes(command);
            } catch (Exception e) {
                return 1102;
            }
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            i = receiveResponse(response);
            if (i < 0) {
                return 1302;
            }
        }
        return i;
    }

    // Like receiveResponse, but gives up after ten seconds.
    private int receiveResponseWithTimeout(byte[][] response) {
        // Unlike receiveResponse, it does not pause after ENQ, and it drops the first byte of the
        // ENQ reply whenever filterStatusByte accepts that byte, not only for 26 and 18. The
        // deadline is checked after each round, so a final round of up to 2 s can run past it.
        CommandBuffer buffer = new CommandBuffer();
        byte[] statusByte = new byte[1];
        response[0] = new byte[0];
        long deadline = System.currentTimeMillis() + 10000L;
        int i = 0;
        int length;
        do {
            byte[] received;
            try {
                received = readBytes(1500);
                length = received.length;
            } catch (Exception e) {
                return 1102;
            }
            if (received.length > 0) {
                buffer.addChunk(received);
                i = parseResponse(buffer.getBytes(), response);
            } else {
                byte[] retry;
                try {
                    writeBytes(new byte[]{5});
                    retry = readBytes(500);
                    length = retry.length;
                } catch (Exception e) {
                    return 1102;
                }
                if (retry.length > 0) {
                    if (filterStatusByte(new byte[]{retry[0]}, statusByte) == 0) {
                        if (retry.length > 1) {
                            buffer.append(retry, 1, retry.length - 1);
                            i = parseResponse(buffer.getBytes(), response);
                        }
                    } else {
                        buffer.addChunk(retry);
                        i = parseResponse(buffer.getBytes(), response);
                    }
                }
            }
        } while (i == 0 && length > 0 && response[0].length == 0 && System.currentTimeMillis() < deadline);
        return response[0].length == 0 ? 1105 : i;
    }

    /**
     * Uses the same EOT-and-resend scheme as sendAndReceive, but reads through
     * receiveResponseWithTimeout, so each attempt's wait is bounded. In this file, reset is its
     * only caller.
     */
    private int sendWithRetry(byte[] command, byte[][] response) {
        int i = 0;
        response[0] = new byte[0];
        try {
            writeBytes(command);
        } catch (Exception e) {
            return 1102;
        }
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        i = receiveResponseWithTimeout(response);
        if (i < 0) {
            try {
                byte[] eot = {4};
                writeBytes(eot);
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                writeBytes(command);
            } catch (Exception e) {
                return 1102;
            }
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            i = receiveResponseWithTimeout(response);
            if (i < 0) {
                return 1302;
            }
        }
        return i;
    }

    /**
     * Collects bytes until the timeout, sleeping 50 ms between reads. A timeout of 0 still makes
     * one read, because the deadline is checked afterwards. Result code 1010 from the connection
     * is treated as no data yet and retried; 1009 becomes 108, and any other code becomes 111.
     */
    private byte[] readBytes(int timeout) throws PortOpenException {
        byte[] chunk = new byte[1024];
        byte[] received = new byte[0];
        if (timeout < 0) {
            throw new PortOpenException(1101);
        }
        long deadline = System.currentTimeMillis() + timeout;
        int total = 0;
        do {
            try {
                int count = connection.read(chunk, 1024);
                if (count > 0) {
                    total += count;
                    byte[] merged = new byte[total];
                    System.arraycopy(received, 0, merged, 0, received.length);
                    System.arraycopy(chunk, 0, merged, received.length, count);
                    received = merged;
                }
                // A full 1024-byte chunk may mean more is waiting, so only a shorter chunk, or
                // silence after some data, ends the read early.
                if (count > 0 && count < 1024 || count == 0 && total > 0) {
                    break;
                }
            } catch (JposException e) {
                if (e.getResultCode() == 1009) {
                    throw new PortOpenException(108);
                }
                if (e.getResultCode() != 1010) {
                    throw new PortOpenException(111);
                }
            }
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        } while (System.currentTimeMillis() < deadline);
        if (connection.framed) {
            // Unwrap 0x7F 'D' 'T' blocks: a two-byte length follows, then the payload.
            byte[] payload = new byte[0];
            int payloadLength = 0;
            for (int i = 0; i < received.length - 3; i++) {
                if (received[i] == 127 && received[i + 1] == 68 && received[i + 2] == 84) {
                    // The length is big-endian: bytes 1, 2 give 1*256+2 = 258. Example: 127, 68,
                    // 84, 0, 3, a, b, c adds a, b, c to the payload. Bytes outside such blocks are
                    // dropped, and several blocks are joined in order.
                    int blockLength = ((received[i + 3] & 0xFF) << 8) + (received[i + 4] & 0xFF);
                    i += 5;
                    payloadLength += blockLength;
                    byte[] merged = new byte[payloadLength];
                    System.arraycopy(payload, 0, merged, 0, payload.length);
                    System.arraycopy(received, i, merged, payload.length, blockLength);
                    // Together with the loop's i++, this moves i to the first byte after the
                    // block.
                    i += blockLength - 1;
                    payload = merged;
                }
            }
            return payload;
        }
        return received;
    }

    /**
     * On a framed connection the data is preceded by ProtocolConstants.FRAME_PREFIX and a
     * four-byte header. Header byte 0 stays 0, byte 1 holds the low eight bits of the data length,
     * and bytes 2 and 3 are 68 and 48. Null data gives 1101; connection errors map 1009 to 108,
     * 1010 to 112 and any other code to 111.
     */
    final void writeBytes(byte[] data) throws PortOpenException {
        CommandBuffer buffer = new CommandBuffer();
        if (data == null) {
            throw new PortOpenException(1101);
        }
        try {
            if (connection.framed) {
                buffer.addChunk(ProtocolConstants.FRAME_PREFIX);
                byte[] header = new byte[4];
                header[1] = (byte) data.length;
                header[2] = 68;
                header[3] = 48;
                buffer.addChunk(header);
            }
            buffer.addChunk(data);
            connection.write(buffer.getBytes());
        } catch (JposException e) {
            if (e.getResultCode() == 1009) {
                throw new PortOpenException(108);
            }
            if (e.getResultCode() == 1010) {
                throw new PortOpenException(112);
            }
            throw new PortOpenException(111);
        }
    }

    /**
     * Asks an SNMP agent at the connection's address and portNumber for a status code, using the
     * community string "public", within a 2 s budget. It retries while the client returns -1.
     * Status 0 returns false and 2 returns true; any other value, including -1 once the budget
     * runs out, throws 108.
     */
    static boolean queryNetworkStatus(CashChangerDriver driver) throws PortOpenException {
        String address = driver.connection.address;
        int port = driver.portNumber;
        SnmpClient client = new SnmpClient();
        long deadline = System.currentTimeMillis() + 2000L;
        int attempt = 0;
        int status = -1;
        while (true) {
            long remaining = deadline - System.currentTimeMillis();
            if (0L >= remaining) {
                break;
            }
            // Each attempt waits longer: 200 ms, then 500 ms, then 1000 ms.
            if (attempt == 0) {
                if (remaining > 200L) {
                    remaining = 200L;
                }
            } else if (attempt == 1) {
                if (remaining > 500L) {
                    remaining = 500L;
                }
            } else if (attempt == 2 && remaining > 1000L) {
                remaining = 1000L;
            }
            // From the fourth attempt on, the whole remaining budget is passed. The cast to int
            // stays in range, since remaining never exceeds 2000 ms.
            status = client.getStatusCode(port, address, "public", (int) remaining);
            if (status != -1) {
                break;
            }
            attempt++;
        }
        if (status != 0) {
            if (status != 2) {
                throw new PortOpenException(108);
            }
            return true;
        }
        return false;
    }

    /**
     * Forces powerState to 2002, queuing an event if it changed. Most operations then return 1102
     * until a status read sets 2001 or 2003.
     */
    static void markOffline(CashChangerDriver driver) {
        driver.setStatusCode(2002);
    }

    /**
     * Sleeps 200 ms once if polling is active; an interrupt only ends the sleep early.
     */
    static void waitWhilePolling(CashChangerDriver driver) {
        try {
            if (driver.pollingActive) {
                Thread.sleep(200L);
            }
        } catch (Exception e) {
        }
    }

    // Sends ENQ and reads back a single status byte, retrying once after EOT.
    private int readStatusFrame(byte[] status) throws PortOpenException {
        // The retry happens when the reply is not a single accepted byte, or when it is 21. On the
        // retry, a two-byte reply is judged by its second byte alone, and a failed retry gives
        // 1302. Writes and reads can throw PortOpenException, which readStatus and sendCommand
        // turn into 1302.
        writeBytes(new byte[]{5});
        try {
            Thread.sleep(50L);
        } catch (Exception e) {
        }
        int result = filterStatusByte(readBytes(500), status);
        if (result < 0 || result == 0 && status[0] == 21) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            writeBytes(new byte[]{4});
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
            writeBytes(new byte[]{5});
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
            byte[] received = readBytes(500);
            result = filterStatusByte(received.length == 2 ? new byte[]{received[1]} : received, status);
        }
        return result < 0 || status.length == 0 ? 1302 : result;
    }

    // XOR of every byte between the leading STX and the checksum position.
    private static byte xorChecksum(byte[] command) {
        // Example: for {2, 17, 87, 48, 48, 3, 69}, the XOR of 17, 87, 48, 48 and 3 is 69, the last
        // byte. ETX must already sit at length-2, because it is included in the checksum.
        byte checksum = 0;
        for (int i = 1; i < command.length - 1; i++) {
            checksum ^= command[i];
        }
        return checksum;
    }

    /**
     * Copies the first twelve characters of timestamp into the command as its data; the length
     * pair '0', 60 decodes to 0*16+12 = 12 bytes. Callers pass exactly twelve digits:
     * initializeDevice formats them, and timeSet pads and checks them.
     */
    private int setDateTime(String timestamp) {
        byte[][] response = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0});
        byte[] digits = timestamp.getBytes();
        byte[] command = new byte[19];
        command[0] = 2;
        command[1] = 17;
        command[2] = 55;
        command[3] = 48;
        command[4] = 60;
        command[5] = digits[0];
        command[6] = digits[1];
        command[7] = digits[2];
        command[8] = digits[3];
        command[9] = digits[4];
        command[10] = digits[5];
        command[11] = digits[6];
        command[12] = digits[7];
        command[13] = digits[8];
        command[14] = digits[9];
        command[15] = digits[10];
        command[16] = digits[11];
        command[17] = 3;
        command[18] = xorChecksum(command);
        return sendAndReceive(command, response);
    }

    /**
     * Stores the listener in cashListener, replacing any earlier one.
     */
    @Override
    public final void registerDataListener(DataEventRelay listener) {
        this.cashListener = listener;
    }

    /**
     * Stores the listener in errorListener, replacing any earlier one.
     */
    @Override
    public final void registerStatusListener(StatusEventRelay listener) {
        this.errorListener = listener;
    }

    /**
     * Returns 1003 if initializeDevice fails. Otherwise it starts the poll thread for unframed
     * connections only, then the two event threads. Each running flag is set before its thread
     * starts, so the flag is already true when that thread begins. opened is set last.
     */
    @Override
    public final int open() {
        if (!initializeDevice()) {
            return 1003;
        }
        pollingActive = true;
        if (!connection.framed) {
            pollThread = new PollThread(this);
            pollThread.start();
        }
        statusThreadRunning = true;
        (statusThread = new DataEventThread(this)).start();
        responseThreadRunning = true;
        (responseThread = new LegacyStatusEventThread(this)).start();
        opened = true;
        return 0;
    }

    /**
     * beginDeposit and beginDepositOutside work the same way and differ only in the command byte.
     * After a successful command, the stored counts are zeroed and the deposit state is polled at
     * once. Any counts the device reports are therefore compared against zero and queued as a new
     * CountEvent, unless the polled mode is 2.
     */
    @Override
    public final int beginCashReturn() {
        byte[] command = {2, 17, 87, 48, 48, 3, 69};
        // Checks run in a fixed order: not opened gives 1003, then powerState 2002 gives 1102,
        // then escrow or holding gives the checkDeviceError code.
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        // Holding connection.lock keeps the command, its reply and the follow-up poll together, so
        // no other holder of the lock can interleave bytes with them.
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
            if (result == 0) {
                depositCounts = "1:0,5:0,10:0,50:0,100:0,500:0;1000:0,2000:0,5000:0,10000:0";
                depositAmount = 0;
                result = pollDepositStatus(new boolean[1]);
            }
        }
        return result;
    }

    /**
     * Same steps as beginCashReturn, with a different command byte.
     */
    @Override
    public final int beginDeposit() {
        byte[] command = {2, 17, 69, 48, 48, 3, 87};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
            if (result == 0) {
                depositCounts = "1:0,5:0,10:0,50:0,100:0,500:0;1000:0,2000:0,5000:0,10000:0";
                depositAmount = 0;
                result = pollDepositStatus(new boolean[1]);
            }
        }
        return result;
    }

    /**
     * Same steps as beginCashReturn, with a different command byte.
     */
    @Override
    public final int beginDepositOutside() {
        byte[] command = {2, 17, 84, 48, 48, 3, 70};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
            if (result == 0) {
                depositCounts = "1:0,5:0,10:0,50:0,100:0,500:0;1000:0,2000:0,5000:0,10000:0";
                depositAmount = 0;
                result = pollDepositStatus(new boolean[1]);
            }
        }
        return result;
    }

    /**
     * Modes 1, 2 and 3 select '0', '1' or '2' as the first data byte; any other mode returns 1101
     * before anything is sent.
     */
    @Override
    public final int changeMode(int mode) {
        byte[] command = {2, 17, 54, 48, 50, 48, 48, 3, 38};
        byte[] command2 = {2, 17, 54, 48, 50, 49, 48, 3, 39};
        byte[] command3 = {2, 17, 54, 48, 50, 50, 48, 3, 36};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (mode != 1) {
            if (mode != 2) {
                if (mode != 3) {
                    return 1101;
                }
                command = command3;
            } else {
                command = command2;
            }
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
        }
        return result;
    }

    /**
     * Mode 0 or 1 sends '0' or '1' as the second data byte; any other value returns 1101.
     */
    @Override
    public final int childLock(int mode) {
        byte[] command = {2, 17, 76, 48, 50, 48, 48, 3, 92};
        byte[] command1 = {2, 17, 76, 48, 50, 49, 48, 3, 93};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (mode != 0) {
            if (mode != 1) {
                return 1101;
            }
            command = command1;
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
        }
        return result;
    }

    /**
     * Builds a 12-byte data block: '0', the mode digit, the amount as eight zero-padded digits,
     * then '0','0'. Example: mode 1 with amount 1500 gives
     * '0','1','0','0','0','0','1','5','0','0','0','0'. The reply payload is handed back in
     * response.
     */
    @Override
    public final int close(int mode, int amount, byte[][] response) {
        response[0] = new byte[0];
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (mode != 0 && mode != 1) {
            return 1101;
        }
        byte[] digits = String.format("%08d", Integer.valueOf(amount)).getBytes();
        byte[] command = new byte[19];
        command[0] = 2;
        command[1] = 17;
        command[2] = 82;
        command[3] = 48;
        command[4] = 60;
        command[5] = 48;
        command[6] = (byte) (mode + 48);
        command[7] = digits[0];
        command[8] = digits[1];
        command[9] = digits[2];
        command[10] = digits[3];
        command[11] = digits[4];
        command[12] = digits[5];
        command[13] = digits[6];
        command[14] = digits[7];
        command[15] = 48;
        command[16] = 48;
        command[17] = 3;
        command[18] = xorChecksum(command);
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, response);
        }
        return result;
    }

    /**
     * index is sent as two digits in base 16, each plus 48, so 20 gives '1','4'. An index of 24 or
     * more returns 1101. The reply payload is handed back in response.
     */
    @Override
    public final int closeDataRead(int index, byte[][] response) {
        response[0] = new byte[0];
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (index >= 24) {
            return 1101;
        }
        byte[] command = new byte[9];
        command[0] = 2;
        command[1] = 17;
        command[2] = 89;
        command[3] = 48;
        command[4] = 50;
        command[5] = (byte) (index / 16 + 48);
        command[6] = (byte) (index % 16 + 48);
        command[7] = 3;
        command[8] = xorChecksum(command);
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, response);
        }
        return result;
    }

    /**
     * Accepts bill modes 0–5, 7 and 8 and coin modes 0–8 and 10. Coin mode 10 is sent as byte 58,
     * one past '9'. After success, updateStatus refreshes the counts and flags while the lock is
     * still held.
     */
    @Override
    public final int collect(int billMode, int coinMode) {
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        switch (billMode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                switch (coinMode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10: {
                        byte[] command = new byte[39];
                        command[0] = 2;
                        command[1] = 17;
                        command[2] = 56;
                        // The length pair '2','0' decodes to 2*16+0 = 32 data bytes: the two mode
                        // bytes plus 30 count bytes, all '0'.
                        command[3] = 50;
                        command[4] = 48;
                        command[5] = (byte) (billMode + 48);
                        command[6] = (byte) (coinMode + 48);
                        for (int k = 7; k < 37; k++) {
                            command[k] = 48;
                        }
                        command[37] = 3;
                        command[38] = xorChecksum(command);
                        int result;
                        synchronized (connection.lock) {
                            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
                            if (result == 0) {
                                result = updateStatus();
                            }
                        }
                        return result;
                    }
                    default:
                        return 1101;
                }
            default:
                return 1101;
        }
    }

    /**
     * Parses counts into a CashDrawer. An unparsable request, an all-zero request or any count
     * above 999 returns 1101, and 1303 follows when cashCounter.canDispenseCounts rejects the
     * counts. The command carries '6' and '9' at offsets 5 and 6, followed by ten three-digit
     * counts.
     */
    @Override
    public final int collectCount(String counts) {
        CashDrawer requested = new CashDrawer();
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (!requested.setCounts(counts)) {
            return 1101;
        }
        if (requested.getTotalCount() != 0 && requested.getMaxCount() <= 999) {
            if (!cashCounter.canDispenseCounts(counts)) {
                return 1303;
            }
            byte[] count1 = String.format("%03d", Integer.valueOf(requested.getCount(1))).getBytes();
            byte[] count5 = String.format("%03d", Integer.valueOf(requested.getCount(5))).getBytes();
            byte[] count10 = String.format("%03d", Integer.valueOf(requested.getCount(10))).getBytes();
            byte[] count50 = String.format("%03d", Integer.valueOf(requested.getCount(50))).getBytes();
            byte[] count100 = String.format("%03d", Integer.valueOf(requested.getCount(100))).getBytes();
            byte[] count500 = String.format("%03d", Integer.valueOf(requested.getCount(500))).getBytes();
            byte[] count1000 = String.format("%03d", Integer.valueOf(requested.getCount(1000))).getBytes();
            byte[] count2000 = String.format("%03d", Integer.valueOf(requested.getCount(2000))).getBytes();
            byte[] count5000 = String.format("%03d", Integer.valueOf(requested.getCount(5000))).getBytes();
            byte[] count10000 = String.format("%03d", Integer.valueOf(requested.getCount(10000))).getBytes();
            byte[] command = new byte[39];
            command[0] = 2;
            command[1] = 17;
            command[2] = 56;
            command[3] = 50;
            command[4] = 48;
            command[5] = 54;
            command[6] = 57;
            // Three digits per denomination, starting at offset 7.
            for (int k = 0; k < 3; k++) {
                command[7 + k] = count2000[k];
                command[10 + k] = count10000[k];
                command[13 + k] = count5000[k];
                command[16 + k] = count1000[k];
                command[19 + k] = count500[k];
                command[22 + k] = count100[k];
                command[25 + k] = count50[k];
                command[28 + k] = count10[k];
                command[31 + k] = count5[k];
                command[34 + k] = count1[k];
            }
            command[37] = 3;
            // Each of the two mode bytes becomes '0' when its side of the request is empty.
            // Example: a request of coins only leaves '0' at offset 5 and '9' at offset 6.
            if (requested.getCoinTotal() == 0) {
                command[6] = 48;
            }
            if (requested.getBillTotal() == 0) {
                command[5] = 48;
            }
            command[38] = xorChecksum(command);
            int result;
            synchronized (connection.lock) {
                result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
                if (result == 0) {
                    result = updateStatus();
                }
            }
            return result;
        }
        return 1101;
    }

    /**
     * Polls the deposit state, then returns the stored counts string, which is the last one seen
     * even if this poll found no change.
     */
    @Override
    public final int depositDataRead(String[] counts) {
        boolean[] changed = new boolean[1];
        counts[0] = "";
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            result = pollDepositStatus(changed);
            if (result == 0) {
                counts[0] = depositCounts;
            }
        }
        return result;
    }

    /**
     * Stops the threads in order: the poll thread first, then the data and status event threads,
     * waiting up to a second for each. Always clears opened and returns 0.
     */
    @Override
    public final int disconnect() {
        try {
            pollingActive = false;
            if (pollThread != null) {
                pollThread.join(1000L);
            }
            statusThreadRunning = false;
            statusThread.join(1000L);
            responseThreadRunning = false;
            responseThread.join(1000L);
        } catch (Exception e) {
        }
        // connection may already be null after an earlier disconnect. It is closed only if alive,
        // and the reference is dropped only once it is no longer alive.
        if (connection != null) {
            try {
                if (connection.isAlive()) {
                    connection.close((byte) 32);
                }
            } catch (Exception e) {
            }
            if (!connection.isAlive()) {
                connection = null;
            }
        }
        opened = false;
        return 0;
    }

    /**
     * Bit 2 of lastStatus chooses three-digit counts (30 data bytes, at most 999 each) over
     * two-digit ones (20 bytes, at most 99). Bytes 3 and 4 hold '1' and length%16 plus 48, so 30
     * decodes to 1*16+14 and 20 to 1*16+4. Counts follow in the order 2000, 10000, 5000, 1000,
     * 500, 100, 50, 10, 5, 1. A total of zero, or any count above the limit, returns 1101.
     */
    @Override
    public final int dispenseCash(String counts) {
        CashDrawer requested = new CashDrawer();
        String format = "%02d";
        int dataLength;
        int maxCount;
        if ((lastStatus & 2) != 0) {
            format = "%03d";
            dataLength = 30;
            maxCount = 999;
        } else {
            dataLength = 20;
            maxCount = 99;
        }
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (!requested.setCounts(counts)) {
            return 1101;
        }
        if (requested.getTotalCount() != 0 && requested.getMaxCount() <= maxCount) {
            if (!cashCounter.canDispenseCounts(counts)) {
                return 1303;
            }
            byte[] count1 = String.format(format, Integer.valueOf(requested.getCount(1))).getBytes();
            byte[] count5 = String.format(format, Integer.valueOf(requested.getCount(5))).getBytes();
            byte[] count10 = String.format(format, Integer.valueOf(requested.getCount(10))).getBytes();
            byte[] count50 = String.format(format, Integer.valueOf(requested.getCount(50))).getBytes();
            byte[] count100 = String.format(format, Integer.valueOf(requested.getCount(100))).getBytes();
            byte[] count500 = String.format(format, Integer.valueOf(requested.getCount(500))).getBytes();
            byte[] count1000 = String.format(format, Integer.valueOf(requested.getCount(1000))).getBytes();
            byte[] count2000 = String.format(format, Integer.valueOf(requested.getCount(2000))).getBytes();
            byte[] count5000 = String.format(format, Integer.valueOf(requested.getCount(5000))).getBytes();
            byte[] count10000 = String.format(format, Integer.valueOf(requested.getCount(10000))).getBytes();
            // The seven extra bytes are STX, 17, the command byte, the two length bytes, ETX and
            // the checksum; 20 data bytes give a 27-byte command.
            byte[] command = new byte[dataLength + 7];
            command[0] = 2;
            command[1] = 17;
            command[2] = 53;
            command[3] = 49;
            command[4] = (byte) (dataLength % 16 + 48);
            int pos = 5;
            for (byte b : count2000) {
                command[pos++] = b;
            }
            for (byte b : count10000) {
                command[pos++] = b;
            }
            for (byte b : count5000) {
                command[pos++] = b;
            }
            for (byte b : count1000) {
                command[pos++] = b;
            }
            for (byte b : count500) {
                command[pos++] = b;
            }
            for (byte b : count100) {
                command[pos++] = b;
            }
            for (byte b : count50) {
                command[pos++] = b;
            }
            for (byte b : count10) {
                command[pos++] = b;
            }
            for (byte b : count5) {
                command[pos++] = b;
            }
            for (byte b : count1) {
                command[pos++] = b;
            }
            command[pos] = 3;
            command[pos + 1] = xorChecksum(command);
            int result;
            synchronized (connection.lock) {
                result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
                if (result == 0) {
                    result = updateStatus();
                }
            }
            return result;
        }
        return 1101;
    }

    /**
     * Identical to dispenseCash except for the command byte.
     */
    @Override
    public final int dispenseCashOutside(String counts) {
        CashDrawer requested = new CashDrawer();
        String format = "%02d";
        int dataLength;
        int maxCount;
        if ((lastStatus & 2) != 0) {
            format = "%03d";
            dataLength = 30;
            maxCount = 999;
        } else {
            dataLength = 20;
            maxCount = 99;
        }
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (!requested.setCounts(counts)) {
            return 1101;
        }
        if (requested.getTotalCount() != 0 && requested.getMaxCount() <= maxCount) {
            if (!cashCounter.canDispenseCounts(counts)) {
                return 1303;
            }
            byte[] count1 = String.format(format, Integer.valueOf(requested.getCount(1))).getBytes();
            byte[] count5 = String.format(format, Integer.valueOf(requested.getCount(5))).getBytes();
            byte[] count10 = String.format(format, Integer.valueOf(requested.getCount(10))).getBytes();
            byte[] count50 = String.format(format, Integer.valueOf(requested.getCount(50))).getBytes();
            byte[] count100 = String.format(format, Integer.valueOf(requested.getCount(100))).getBytes();
            byte[] count500 = String.format(format, Integer.valueOf(requested.getCount(500))).getBytes();
            byte[] count1000 = String.format(format, Integer.valueOf(requested.getCount(1000))).getBytes();
            byte[] count2000 = String.format(format, Integer.valueOf(requested.getCount(2000))).getBytes();
            byte[] count5000 = String.format(format, Integer.valueOf(requested.getCount(5000))).getBytes();
            byte[] count10000 = String.format(format, Integer.valueOf(requested.getCount(10000))).getBytes();
            byte[] command = new byte[dataLength + 7];
            command[0] = 2;
            command[1] = 17;
            command[2] = 86;
            command[3] = 49;
            command[4] = (byte) (dataLength % 16 + 48);
            int pos = 5;
            for (byte b : count2000) {
                command[pos++] = b;
            }
            for (byte b : count10000) {
                command[pos++] = b;
            }
            for (byte b : count5000) {
                command[pos++] = b;
            }
            for (byte b : count1000) {
                command[pos++] = b;
            }
            for (byte b : count500) {
                command[pos++] = b;
            }
            for (byte b : count100) {
                command[pos++] = b;
            }
            for (byte b : count50) {
                command[pos++] = b;
            }
            for (byte b : count10) {
                command[pos++] = b;
            }
            for (byte b : count5) {
                command[pos++] = b;
            }
            for (byte b : count1) {
                command[pos++] = b;
            }
            command[pos] = 3;
            command[pos + 1] = xorChecksum(command);
            int result;
            synchronized (connection.lock) {
                result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
                if (result == 0) {
                    result = updateStatus();
                }
            }
            return result;
        }
        return 1101;
    }

    /**
     * Bit 1 of lastStatus chooses six amount digits (up to 999999) over five (up to 99999), and
     * the length byte is the digit count plus 48. Example: 1234 with five digits sends
     * '0','1','2','3','4' in a 12-byte command. A negative or too-large amount returns 1101, and
     * 1303 follows when cashCounter.canDispenseAmount rejects the amount.
     */
    @Override
    public final int dispenseChange(int amount) {
        String format = "%05d";
        int pos = 5;
        int digits;
        int maxAmount;
        if ((lastStatus & 1) != 0) {
            format = "%06d";
            digits = 6;
            maxAmount = 999999;
        } else {
            maxAmount = 99999;
            digits = 5;
        }
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (amount >= 0 && amount <= maxAmount) {
            if (!cashCounter.canDispenseAmount(amount)) {
                return 1303;
            }
            byte[] amountBytes = String.format(format, Integer.valueOf(amount)).getBytes();
            byte[] command = new byte[digits + 7];
            command[0] = 2;
            command[1] = 17;
            command[2] = 49;
            command[3] = 48;
            command[4] = (byte) (digits + 48);
            for (byte b : amountBytes) {
                command[pos++] = b;
            }
            command[pos] = 3;
            command[pos + 1] = xorChecksum(command);
            int result;
            synchronized (connection.lock) {
                result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
                if (result == 0) {
                    result = updateStatus();
                }
            }
            return result;
        }
        return 1101;
    }

    /**
     * Identical to dispenseChange except for the command byte.
     */
    @Override
    public final int dispenseChangeOutside(int amount) {
        String format = "%05d";
        int pos = 5;
        int digits;
        int maxAmount;
        if ((lastStatus & 1) != 0) {
            format = "%06d";
            digits = 6;
            maxAmount = 999999;
        } else {
            maxAmount = 99999;
            digits = 5;
        }
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (amount >= 0 && amount <= maxAmount) {
            if (!cashCounter.canDispenseAmount(amount)) {
                return 1303;
            }
            byte[] amountBytes = String.format(format, Integer.valueOf(amount)).getBytes();
            byte[] command = new byte[digits + 7];
            command[0] = 2;
            command[1] = 17;
            command[2] = 85;
            command[3] = 48;
            command[4] = (byte) (digits + 48);
            for (byte b : amountBytes) {
                command[pos++] = b;
            }
            command[pos] = 3;
            command[pos + 1] = xorChecksum(command);
            int result;
            synchronized (connection.lock) {
                result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
                if (result == 0) {
                    result = updateStatus();
                }
            }
            return result;
        }
        return 1101;
    }

    /**
     * After the end command succeeds, it reads the status byte. For action 3 with a positive
     * depositAmount, it first tries dispenseCash, and only a 1303 from that call leads to
     * dispenseChange. Those calls take connection.lock again, which Java allows because this
     * thread already holds it, and they repeat the opened and error checks.
     */
    @Override
    public final int endDeposit(int action) {
        byte[] command = {2, 17, 70, 48, 48, 3, 84};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
            if (result == 0) {
                result = readStatus(new byte[1], new boolean[1]);
                // Action 3 returns the deposited cash, falling back to the amount.
                if (result == 0 && action == 3 && depositAmount > 0) {
                    result = dispenseCash(depositCounts);
                    if (result == 1303) {
                        result = dispenseChange(depositAmount);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Behaves exactly as pauseDeposit, including its wait for a settled deposit state.
     */
    @Override
    public final int fixDeposit() {
        return pauseDeposit();
    }

    /**
     * Returns the value stored by setChangeSetting; nothing is read from the device.
     */
    @Override
    public final int getChangeSetting() {
        return changeSetting;
    }

    /**
     * lastStatus holds the function bits from the constructor or setDeviceFunction. Bit 1 widens
     * dispenseChange, and bit 2 widens dispenseCash.
     */
    @Override
    public final int getDeviceFunction() {
        return lastStatus;
    }

    /**
     * Type 1 or 2 selects '1' or '2' as the second data byte; any other value returns 1101. Unlike
     * most operations, it skips checkDeviceError, so it still runs while escrow or the holding
     * flag is set.
     */
    @Override
    public final int memoryClear(int type) {
        byte[] command = {2, 17, 51, 48, 50, 48, 49, 3, 34};
        byte[] command2 = {2, 17, 51, 48, 50, 48, 50, 3, 33};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        if (type != 1) {
            if (type != 2) {
                return 1101;
            }
            command = command2;
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
        }
        return result;
    }

    /**
     * Drawer 0, 1 or 2 becomes '0', '1' or '2' as the second data byte; any other value returns
     * 1101.
     */
    @Override
    public final int openDrawer(int drawer) {
        byte[] command = {2, 17, 80, 48, 50, 48, 48, 3, 64};
        byte[] command1 = {2, 17, 80, 48, 50, 48, 49, 3, 65};
        byte[] command2 = {2, 17, 80, 48, 50, 48, 50, 3, 66};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (drawer != 0) {
            if (drawer != 1) {
                if (drawer != 2) {
                    return 1101;
                }
                command = command2;
            } else {
                command = command1;
            }
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
        }
        return result;
    }

    /**
     * After the pause command succeeds, it polls every 200 ms until depositStatus is 1, 3 or 5 or
     * a call fails, running updateStatus whenever a poll reports a change. The loop holds
     * connection.lock throughout and has no time limit of its own.
     */
    @Override
    public final int pauseDeposit() {
        byte[] command = {2, 17, 71, 48, 48, 3, 85};
        byte[][] response = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0});
        boolean[] changed = new boolean[1];
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, response);
            if (result == 0) {
                // Poll until the device reports a settled deposit state.
                while (result == 0) {
                    result = pollDepositStatus(changed);
                    if (result == 0 && changed[0]) {
                        result = updateStatus();
                    }
                    if (depositStatus == 3 || depositStatus == 5 || depositStatus == 1) {
                        break;
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Also stores the counts in cashCounter, so later dispense and collect checks use them.
     */
    @Override
    public final int readCashCounts(String[] counts, String[] cassetteCounts, boolean[] hasExtra) {
        counts[0] = "";
        cassetteCounts[0] = "";
        hasExtra[0] = false;
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            result = readCashCounts2(counts, cassetteCounts, hasExtra);
            if (result == 0) {
                cashCounter.setCounts(counts[0]);
            }
        }
        return result;
    }

    /**
     * Sends the mode command with setting 0 and mode 0, then reads the mode from the single digit
     * at payload offset 3. A missing or non-digit byte gives 1104.
     */
    @Override
    public final int readDepositMode(int[] mode) {
        mode[0] = 0;
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            byte[][] response = (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0});
            result = sendModeCommand(0, 0, response);
            if (result == 0) {
                try {
                    mode[0] = Integer.parseInt(new String(new byte[]{response[0][3]}));
                } catch (Exception e) {
                    result = 1104;
                }
            }
        }
        return result;
    }

    /**
     * Skips checkDeviceError, so it can be sent while escrow or holding blocks other operations.
     * It uses sendWithRetry, whose reads stop after about ten seconds.
     */
    @Override
    public final int reset() {
        byte[] command = {2, 17, 48, 48, 48, 3, 34};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int result;
        synchronized (connection.lock) {
            result = sendWithRetry(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
        }
        return result;
    }

    @Override
    public final int restartDeposit() {
        byte[] command = {2, 17, 72, 48, 48, 3, 90};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
            if (result == 0) {
                result = pollDepositStatus(new boolean[1]);
            }
        }
        return result;
    }

    /**
     * Always returns 1101 without touching the device.
     */
    @Override
    public final int salesRegister(int amount) {
        return 1101;
    }

    /**
     * Passes raw bytes through sendAndReceive and returns the reply payload. A single ENQ byte is
     * handled separately: it runs the status-byte exchange of readStatusFrame and returns the
     * accepted byte as a one-byte payload, without updating any tracked state. Any exception in
     * that path becomes 1302.
     */
    @Override
    public final int sendCommand(byte[] command, byte[][] response) {
        response[0] = new byte[0];
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int result;
        synchronized (connection.lock) {
            if (command.length == 1 && command[0] == 5) {
                try {
                    byte[] statusByte = new byte[1];
                    result = readStatusFrame(statusByte);
                    if (result != 0) {
                        return result;
                    }
                    response[0] = new byte[]{statusByte[0]};
                } catch (Exception e) {
                    return 1302;
                }
            } else {
                result = sendAndReceive(command, response);
            }
        }
        return result;
    }

    /**
     * Only stored; the value is not sent to the device.
     */
    @Override
    public final int setChangeSetting(int changeSetting) {
        this.changeSetting = changeSetting;
        return 0;
    }

    /**
     * Accepts 0, 1 or 2 and sends it through sendModeCommand with setting 1, the same command
     * initializeDevice sends with mode 1.
     */
    @Override
    public final int setDepositMode(int mode) {
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (mode != 0 && mode != 1 && mode != 2) {
            return 1101;
        }
        int result;
        synchronized (connection.lock) {
            result = sendModeCommand(1, mode, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
        }
        return result;
    }

    /**
     * Changes the function bits used by later dispense calls; nothing is sent to the device.
     */
    @Override
    public final int setDeviceFunction(int function) {
        this.lastStatus = function;
        return 0;
    }

    /**
     * type 0 or 1 is sent as a digit. number and value are each sent as two base-16 digits plus
     * 48, so number 18 gives '1','2'. The length pair '0', 54 decodes to 6 data bytes.
     */
    @Override
    public final int sswSet(int type, int number, int value) {
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (type != 0 && type != 1) {
            return 1101;
        }
        byte[] command = new byte[13];
        command[0] = 2;
        command[1] = 17;
        command[2] = 63;
        command[3] = 48;
        command[4] = 54;
        command[5] = 48;
        command[6] = (byte) (type + 48);
        command[7] = (byte) (number / 16 + 48);
        command[8] = (byte) (number % 16 + 48);
        command[9] = (byte) (value / 16 + 48);
        command[10] = (byte) (value % 16 + 48);
        command[11] = 3;
        command[12] = xorChecksum(command);
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
        }
        return result;
    }

    /**
     * Sends the fixed supply command. Unlike beginDeposit, it does not poll afterwards.
     */
    @Override
    public final int supply() {
        byte[] command = {2, 17, 83, 48, 48, 3, 65};
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int result;
        synchronized (connection.lock) {
            result = sendAndReceive(command, (byte[][]) Array.newInstance(Byte.TYPE, new int[]{1, 0}));
        }
        return result;
    }

    /**
     * type 0 or 1 is passed on to readSupplyCounts; any other value returns 1101 with counts left
     * empty.
     */
    @Override
    public final int supplyCounts(int type, String[] counts) {
        counts[0] = "";
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        if (type != 0 && type != 1) {
            return 1101;
        }
        int result;
        synchronized (connection.lock) {
            result = readSupplyCounts(type, counts);
        }
        return result;
    }

    /**
     * Accepts yyMMddHHmm (10 characters, with seconds then set to 00) or yyMMddHHmmss (12
     * characters). A non-lenient parse rejects out-of-range fields such as month 13 with 1101. The
     * checked string is then sent through setDateTime.
     */
    @Override
    public final int timeSet(String timestamp) {
        if (!opened) {
            return 1003;
        }
        if (powerState == 2002) {
            return 1102;
        }
        int error = checkDeviceError();
        if (error != 0) {
            return error;
        }
        int length = timestamp.length();
        if (length != 10) {
            if (length != 12) {
                return 1101;
            }
        } else {
            timestamp = timestamp + "00";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
            format.setLenient(false);
            format.parse(timestamp);
        } catch (Exception e) {
            return 1101;
        }
        int result;
        synchronized (connection.lock) {
            result = setDateTime(timestamp);
        }
        return result;
    }
}
