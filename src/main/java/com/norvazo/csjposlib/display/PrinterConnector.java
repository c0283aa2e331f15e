package com.norvazo.csjposlib.display;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.norvazo.csjposlib.Inf;
import com.norvazo.csjposlib.device.SnmpClient;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.port.util.ConnectionFactory;
import com.norvazo.csjposlib.port.util.PortConnection;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.util.ProtocolConstants;

public final class PrinterConnector {
    private byte interfaceType;
    public int linkType = 0;
    public PortConnection connection = null;
    public String model = "";
    public String brand = "";
    public int modelCode = 0;
    public int series = 0;
    public int channelPreference;
    private static final String[] bluetoothOuiPrefixes = new String[]{
            "00:01:90", "00:13:7B", "74:F0:7D", "00:07:80", "88:6B:0F", "EC:1B:BD"
    };

    public PrinterConnector(byte type) {
        this.interfaceType = type;
        this.channelPreference = 1;
    }

    private void disconnect() {
        if (this.connection == null) return;
        try {
            if (this.connection.isAlive()) {
                this.connection.sendCommand(this.interfaceType);
            }
        } catch (Exception ignored) {}
        if (!this.connection.isAlive()) {
            this.connection = null;
        }
    }

    // Polls the printer over SNMP with growing per-request timeouts until a definite answer or the deadline.
    private static int pollConnect(int snmpType, String ip, long deadline) {
        SnmpClient client = new SnmpClient();
        long end = System.currentTimeMillis() + deadline;
        int attempts = 0;
        int result = -1;
        while (true) {
            deadline = end - System.currentTimeMillis();
            if (deadline <= 0) break;
            switch (attempts) {
                case 0:
                    if (deadline > 200) deadline = 200;
                    break;
                case 1:
                    if (deadline > 500) deadline = 500;
                    break;
                case 2:
                    if (deadline > 1000) deadline = 1000;
                    break;
            }
            result = client.getStatusCode(snmpType, ip, "public", (int) deadline);
            if (result != -1) break;
            attempts++;
        }
        return result;
    }

    // Retries opening the port until it succeeds or the timeout elapses; a timeout of -1 retries without limit.
    private void openChannel(int timeoutMs, int channelType, String address, int port,
                             Context context, UsbDevice usbDevice) throws PortOpenException {
        int openTimeoutMs = timeoutMs == -1 ? 10000 : timeoutMs;
        boolean success = false;
        long start = System.currentTimeMillis();
        PortOpenException lastError = null;
        do {
            try {
                this.connection = (PortConnection) ConnectionFactory.getInstance()
                        .open(channelType, address, port, context, usbDevice, openTimeoutMs, this.interfaceType);
                success = true;
            } catch (Exception e) {
                if (e instanceof JposException) {
                    switch (((JposException) e).getResultCode()) {
                        case 1002:
                            lastError = new PortOpenException(112);
                            break;
                        case 1009:
                            lastError = new PortOpenException(106, 60002);
                            break;
                        default:
                            lastError = new PortOpenException(106, 60002);
                    }
                    try { Thread.sleep(200); } catch (InterruptedException ignored) {}
                } else {
                    lastError = new PortOpenException(106, e.getMessage());
                    try { Thread.sleep(100); } catch (InterruptedException ignored) {}
                }
            }
            if (timeoutMs != -1) openTimeoutMs = timeoutMs - (int) (System.currentTimeMillis() - start);
        } while (!success && (System.currentTimeMillis() - start < timeoutMs || timeoutMs == -1));
        if (!success) throw lastError;
    }

    private void readModelName() throws PortOpenException {
        synchronized (connection.lock) {
            switch (this.interfaceType) {
                case 8:
                    byte[] modelCmd = new byte[]{(byte) 29, (byte) 73, (byte) 18};
                    try {
                        if (connection.framed) {
                            CommandBuffer wrappedCmd = new CommandBuffer();
                            wrappedCmd.addChunk(ProtocolConstants.initBytes);
                            wrappedCmd.addChunk(new byte[]{(byte) 0, (byte) 1, (byte) 83, (byte) 80, (byte) 49});
                            connection.write(wrappedCmd.getBytes());
                        }
                        byte[] flushBuf = new byte[256];
                        for (int flushed = 256; flushed > 0; flushed = connection.read(flushBuf, 256)) ;
                    } catch (Exception e) {
                        throw new PortOpenException(106, 60002);
                    }
                    try {
                        CommandBuffer wrappedDlePrefix = new CommandBuffer();
                        if (connection.framed) {
                            wrappedDlePrefix.addChunk(ProtocolConstants.initBytes);
                            wrappedDlePrefix.addChunk(new byte[]{(byte) 0, (byte) 3, (byte) 68, (byte) 48});
                        }
                        wrappedDlePrefix.addChunk(modelCmd);
                        connection.write(wrappedDlePrefix.getBytes());
                    } catch (Exception e) {
                        throw new PortOpenException(106, 60002);
                    }
                    sleep(60);
                    byte[] respBuf = new byte[256];
                    String rawModel = "";
                    long deadlineMs = System.currentTimeMillis() + 2000;
                    boolean modelFound = false;
                    while (System.currentTimeMillis() < deadlineMs) {
                        int bytesRead = 0;
                        try {
                            bytesRead = connection.receive(respBuf, 256);
                        } catch (Exception ignored) {}
                        if (bytesRead > 0) {
                            int startIdx = 0;
                            if (connection.framed) {
                                while (startIdx < bytesRead - 3) {
                                    if (respBuf[startIdx] == 127 && respBuf[startIdx + 1] == 68 && respBuf[startIdx + 2] == 84) {
                                        startIdx += 5;
                                        modelFound = true;
                                        break;
                                    }
                                    startIdx++;
                                }
                            } else {
                                modelFound = true;
                            }
                            for (int k = startIdx; k < bytesRead; k++) {
                                if (!modelFound) break;
                                if (respBuf[k] != '\u0000') {
                                    rawModel = rawModel + ((char) respBuf[k]);
                                }
                            }
                        }
                        if (modelFound && bytesRead == 0) break;
                        sleep(60);
                    }
                    if (!modelFound) throw new PortOpenException(106, 60002);
                    this.model = new String(rawModel);
                    break;
                case 16:
                    initUsbSession();
                    break;
                case 32:
                    initSession();
                    break;
                case 64:
                    try { this.detectModel(); } catch (PortOpenException e) {
                        if (e.getDetailCode() != 60003) throw e; // ignore the error and go on
                    }
                    break;
                default:
                    detectModel();
                    break;
            }
        }
    }


    private void detectModel() throws PortOpenException {
        byte[] instanceCmd = new byte[]{(byte) 16, (byte) 4, (byte) 5, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
        byte[] enqCmd = new byte[]{(byte) 16, (byte) 4, (byte) 1};
        byte[] modelCmd = new byte[]{(byte) 29, (byte) 73, (byte) 67};
        byte[] cmgCmd = new byte[]{(byte) 29, (byte) 73, (byte) 66};
        String citizenDeviceCode = new String(new byte[]{(byte) 95, (byte) 67, (byte) 73, (byte) 84, (byte) 73, (byte) 90, (byte) 69, (byte) 78});
        String cmgDeviceCode = new String(new byte[]{(byte) 95, (byte) 67, (byte) 66, (byte) 77});
        String citizenBrand = new String(new byte[]{(byte) 67, (byte) 73, (byte) 84, (byte) 73, (byte) 90, (byte) 69, (byte) 78});
        byte[] freezeBuf = new byte[256];

        try {
            CommandBuffer instanceBuf = new CommandBuffer();
            if (Inf.INIT != null && Inf.INIT.length > 0) {
                instanceBuf.addChunk(Inf.INIT);
            }
            instanceBuf.addChunk(instanceCmd);
            this.connection.write(instanceBuf.getBytes());
        } catch (Exception e) {
            throw new PortOpenException(106, 60002);
        }

        try {
            byte[] flushBuf = new byte[256];
            for (int flushed = flushBuf.length; flushed > 0; flushed = this.connection.read(flushBuf, flushed)) ;
        } catch (Exception e) {
            throw new PortOpenException(106, 60002);
        }

        long firstTimeout = 100;
        int lastEnq = 0xFF;
        for (int trial = 0; trial < 5; trial++) {
            try {
                this.connection.write(enqCmd);
            } catch (Exception e) {
                if (trial > 4) throw new PortOpenException(106, 60002);
                continue;
            }
            sleep(50);
            long deadlineMs = System.currentTimeMillis() + firstTimeout;
            int bytesRead = 0;
            while (System.currentTimeMillis() < deadlineMs) {
                try {
                    bytesRead = this.connection.receive(freezeBuf, freezeBuf.length);
                } catch (Exception ignored) {}
                if (bytesRead > 0) break;
                sleep(20);
            }
            if (bytesRead > 0 && bytesRead > 1) {
                int k = 1;
                while (k < bytesRead && freezeBuf[0] == freezeBuf[k]) k++;
                if (k == bytesRead) bytesRead = 1;
            }
            if (bytesRead == 1 && lastEnq == freezeBuf[0]) break;
            if (bytesRead == 1) {
                lastEnq = freezeBuf[0];
            }
            firstTimeout = 2000;
        }

        if (lastEnq == 0xFF) {
            throw new PortOpenException(106, 60002);
        }
        if ((lastEnq & 26) == 26) {
            throw new PortOpenException(106, 60003);
        }

        try {
            this.connection.write(modelCmd);
        } catch (Exception e) {
            throw new PortOpenException(106, 60002);
        }
        sleep(50);

        long modelDeadline = System.currentTimeMillis() + firstTimeout;
        String modelText = "";
        boolean hasModel = false;
        while (System.currentTimeMillis() < modelDeadline) {
            int bytesRead = 0;
            try {
                bytesRead = this.connection.receive(freezeBuf, freezeBuf.length);
            } catch (Exception ignored) {}
            if (bytesRead > 0) {
                for (int k = 0; k < bytesRead; k++) {
                    if ((modelText.indexOf('_') != -1 && freezeBuf[k] == '\u0000')
                            || (modelText.indexOf("CMP") != -1 && k == bytesRead - 1)) {
                        if (freezeBuf[k] != '\u0000') {
                            modelText = modelText + ((char) freezeBuf[k]);
                        }
                        hasModel = true;
                        break;
                    }
                    modelText = modelText + ((char) freezeBuf[k]);
                }
            }
            if (hasModel) break;
            sleep(20);
        }

        if (!hasModel) throw new PortOpenException(106, 60001);

        int underscorePos = modelText.indexOf('_');
        if (underscorePos != -1) {
            modelText = modelText.substring(underscorePos + 1);
        } else {
            int cmpPos = modelText.indexOf("CMP");
            if (cmpPos != -1) {
                modelText = modelText.substring(cmpPos);
            }
        }
        this.model = new String(modelText);
        this.series = 1;

        int code = 0;
        if (modelText.indexOf("CT-S601II") != -1) code = 5003;
        else if (modelText.indexOf("CT-S651II") != -1) code = 5004;
        else if (modelText.indexOf("CT-S801II") != -1) code = 5001;
        else if (modelText.indexOf("CT-S851II") != -1) code = 5002;
        else if (modelText.indexOf("CT-S251") != -1) code = 6001;
        else if (modelText.indexOf("CT-S255") != -1) code = 6101;
        else if (modelText.indexOf("CT-E651") != -1) code = 6102;
        else if (modelText.indexOf("CT-D151") != -1) code = 6103;
        else if (modelText.indexOf("CT-S257") != -1) code = 6104;
        else if (modelText.indexOf("CT-S751") != -1) code = 6105;
        else if (modelText.indexOf("CT-E601") != -1) code = 6106;
        else if (modelText.indexOf("CT-E301") != -1) code = 2006;
        else if (modelText.indexOf("CT-D101") != -1) code = 2007;
        else if (modelText.indexOf("CT-S601") != -1) code = 1003;
        else if (modelText.indexOf("CT-S651") != -1) code = 1004;
        else if (modelText.indexOf("CT-S801") != -1) code = 1001;
        else if (modelText.indexOf("CT-S851") != -1) code = 1002;
        else if (modelText.indexOf("CT-S253") != -1) code = 2003;
        else if (modelText.indexOf("CT-E351") != -1) code = 2004;
        else if (modelText.indexOf("CT-D150") != -1) code = 2005;
        else if (modelText.indexOf("CT-S310II") != -1) code = 2001;
        else if (modelText.indexOf("CT-S401") != -1) code = 2002;
        else if (modelText.indexOf("CT-S281II") != -1) code = 3021;
        else if (modelText.indexOf("CT-S280II") != -1) code = 3011;
        else if (modelText.indexOf("CT-S281") != -1) code = 3001;
        else if (modelText.indexOf("CT-S2000") != -1) code = 4001;
        else if (modelText.indexOf("CT-S4000") != -1) code = 4002;
        else if (modelText.indexOf("CT-S4500") != -1) code = 4003;
        else if (modelText.indexOf("PMU2XXXIII") != -1) code = 3501;
        else if (modelText.indexOf("PMU3300") != -1) code = 3601;
        else if (modelText.indexOf("CMP-20II") != -1) code = 12001;
        else if (modelText.indexOf("CMP-30II") != -1) code = 12002;
        else if (modelText.indexOf("CMP-20") != -1) code = 11001;
        else if (modelText.indexOf("CMP-30") != -1) code = 11002;
        else if (modelText.indexOf("CMP-40") != -1) code = 11003;

        this.modelCode = code;

        if (this.modelCode != 0) {
            switch (this.modelCode) {
                case 1001: case 1002: case 1003: case 1004:
                case 3001: case 3011: case 3021:
                case 3501: case 3601:
                case 6001:
                    this.series = 1;
                    break;
                case 2001: case 2002: case 2003: case 2004:
                case 2005: case 2006: case 2007:
                    this.series = 1;
                    break;
                case 4001: case 4002: case 4003:
                    this.series = 1;
                    break;
                case 5001: case 5002: case 5003: case 5004:
                    this.series = 1;
                    break;
                case 6101: case 6102: case 6103: case 6104: case 6105: case 6106:
                    this.series = 1;
                    break;
                case 11001: case 11002: case 11003:
                    this.series = 2;
                    break;
                case 12001: case 12002:
                    this.series = 2;
                    break;
                default:
                    this.series = 0;
                    break;
            }
            this.brand = this.series == 1 ? new String(citizenDeviceCode) : new String(citizenBrand);
            return;
        }

        try {
            this.connection.write(cmgCmd);
        } catch (Exception e) {
            throw new PortOpenException(106, 60002);
        }
        sleep(50);

        long cmgDeadline = System.currentTimeMillis() + firstTimeout;
        String brandText = "";
        boolean brandFound = false;
        while (System.currentTimeMillis() < cmgDeadline) {
            int bytesRead = 0;
            try {
                bytesRead = this.connection.receive(freezeBuf, freezeBuf.length);
            } catch (Exception ignored) {}
            if (bytesRead > 0) {
                for (int k = 0; k < bytesRead; k++) {
                    brandText = brandText + ((char) freezeBuf[k]);
                }
            }
            if (brandText.indexOf(citizenDeviceCode) != -1) {
                this.brand = new String(citizenDeviceCode);
                this.series = 1;
                brandFound = true;
                break;
            }
            if (brandText.indexOf(cmgDeviceCode) != -1) {
                this.brand = new String(cmgDeviceCode);
                this.series = 1;
                brandFound = true;
                break;
            }
            if (brandText.indexOf(citizenBrand) != -1) {
                this.brand = new String(citizenBrand);
                this.series = 2;
                brandFound = true;
                break;
            }
            sleep(20);
        }

        if (!brandFound) throw new PortOpenException(106, 60001);
    }

    private void initUsbSession() throws PortOpenException {
        try {
            if (this.connection.framed) {
                CommandBuffer initCmd = new CommandBuffer();
                initCmd.addChunk(ProtocolConstants.initBytes);
                initCmd.addChunk(new byte[]{(byte) 0, (byte) 1, (byte) 83, (byte) 80, (byte) 49});
                this.connection.write(initCmd.getBytes());
            }
            byte[] flushBuf = new byte[256];
            for (int flushed = flushBuf.length; flushed > 0; flushed = this.connection.read(flushBuf, 256)) ;
        } catch (Exception e) {
            throw new PortOpenException(106, 60002);
        }
        if (this.connection.framed) {
            this.waitForStatus((byte) 16);
        }
    }



    private void initSession() throws PortOpenException {
        try {
            if (this.connection.framed) {
                CommandBuffer initCmd = new CommandBuffer();
                initCmd.addChunk(ProtocolConstants.initBytes);
                initCmd.addChunk(new byte[]{(byte) 0, (byte) 1, (byte) 83, (byte) 80, (byte) 49});
                this.connection.write(initCmd.getBytes());
            }
            byte[] flushBuf = new byte[256];
            for (int flushed = flushBuf.length; flushed > 0; flushed = this.connection.read(flushBuf, 256)) ;
        } catch (Exception e) {
            throw new PortOpenException(106, 60002);
        }
        if (this.connection.framed) {
            this.waitForStatus((byte) 32);
        }
    }

    public static int queryNetworkStatus(String ip, int timeoutMs, int[] outStatus) {
        if (ip == null) return 1101;
        String[] octets = ip.split("\\.");
        if (octets.length != 4) return 1101;
        for (int i = 0; i < 4; i++) {
            try {
                short val = Short.parseShort(octets[i]);
                if (val < 0 || val > 255) return 1101;
            } catch (NumberFormatException e) {
                return 1101;
            }
        }
        SnmpClient client = new SnmpClient();
        byte[] statusBytes = null;
        long end = System.currentTimeMillis() + timeoutMs;
        int attempts = 0;
        while (true) {
            long remaining = end - System.currentTimeMillis();
            if (remaining <= 0) break;
            switch (attempts) {
                case 0:
                    if (remaining > 200) remaining = 200;
                    break;
                case 1:
                    if (remaining > 500) remaining = 500;
                    break;
                case 2:
                    if (remaining > 1000) remaining = 1000;
                    break;
            }
            statusBytes = client.getStatusBytes(ip, "public", (int) remaining);
            if (statusBytes != null) break;
            attempts++;
        }
        if (statusBytes == null) return 1003;
        int statusFlag = (statusBytes[0] & 4) != 0 ? 2 : 0;
        int detailFlags = 4;
        if ((statusBytes[0] & 8) != 0) {
            detailFlags = 0;
            if ((statusBytes[1] & 4) != 0) detailFlags |= 16;
            if ((statusBytes[1] & 32) != 0) detailFlags |= 32;
            if (detailFlags == 0) detailFlags = 128;
        } else if ((statusBytes[3] & 12) == 0) {
            detailFlags = 0;
        }
        outStatus[0] = statusFlag | detailFlags;
        return 0;
    }

    public final int connectUsb(Context context, UsbDevice specifiedDevice, int timeout) throws PortOpenException {
        if (context == null) return 1006;
        UsbManager usbMgr = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbMgr == null) return 1101;
        UsbDevice ptrDev = null;
        if (specifiedDevice == null) {
            UsbDevice[] deviceArr = usbMgr.getDeviceList().values().toArray(new UsbDevice[0]);
            int printerCandidates = 0;
            for (int i = 0; i < deviceArr.length; i++) {
                if (deviceArr[i].getInterface(0).getInterfaceClass() == 7) {
                    printerCandidates++;
                    int tstVID = deviceArr[i].getVendorId();
                    int tstPID = deviceArr[i].getProductId();
                    if (tstVID == 7568 || tstVID == 10032 || (tstVID == 1317 && tstPID == 42754)) {
                        ptrDev = deviceArr[i];
                        break;
                    }
                }
            }
            if (printerCandidates == 0) return 1003;
            if (ptrDev == null) return 1004;
        } else {
            int tstVID = specifiedDevice.getVendorId();
            int tstPID = specifiedDevice.getProductId();
            if (tstVID != 7568 && tstVID != 10032 && (tstVID != 1317 || tstPID != 42754)) {
                return 1004;
            }
            ptrDev = specifiedDevice;
        }
        if (ptrDev.getInterface(0).getInterfaceClass() != 7) return 1101;
        this.openChannel(timeout, 2, ptrDev.getDeviceName(), 0, context, ptrDev);
        try {
            this.readModelName();
        } catch (PortOpenException portOpenEx) {
            this.disconnect();
            throw portOpenEx;
        }
        return 0;
    }

    public final int connectBluetooth(String specifiedDevice, boolean bleEnabled, int timeoutMS) throws PortOpenException {
        String localDeviceID = specifiedDevice;
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null || !ba.isEnabled()) return 1007;
        boolean searchDevice = localDeviceID == null || localDeviceID.indexOf(":") == -1;
        if (searchDevice) {
            boolean deviceFound = false;
            for (BluetoothDevice device : ba.getBondedDevices()) {
                if (localDeviceID == null || localDeviceID.length() == 0) {
                    String address = device.getAddress();
                    boolean matchAddress = false;
                    for (String prefix : bluetoothOuiPrefixes) {
                        if (address.startsWith(prefix)) {
                            matchAddress = true;
                            break;
                        }
                    }
                    if (matchAddress) {
                        localDeviceID = device.getAddress();
                        deviceFound = true;
                        break;
                    }
                } else if (localDeviceID.equals(device.getName())) {
                    localDeviceID = device.getAddress();
                    deviceFound = true;
                    break;
                }
            }
            if (!deviceFound) localDeviceID = "";
            if (localDeviceID == "") return 1008;
        }
        String[] addressBytes = localDeviceID.split(":");
        if (addressBytes.length != 6) return 1101;
        for (int i = 0; i < 6; i++) {
            if (addressBytes[i].length() != 2) return 1101;
            try {
                short byteVal = Short.parseShort(addressBytes[i], 16);
                if (byteVal < 0 || byteVal > 255) return 1101;
            } catch (NumberFormatException e) {
                return 1101;
            }
        }
        int channelType = bleEnabled ? 8 : 7;
        this.openChannel(timeoutMS, channelType, localDeviceID, 0, null, null);
        try {
            this.readModelName();
        } catch (PortOpenException portOpenEx) {
            this.disconnect();
            throw portOpenEx;
        }
        return 0;
    }

    public final int connectNetwork(String specifiedDevice, int port, int timeout) throws PortOpenException {
        if (specifiedDevice == null) return 1101;
        String[] octets = specifiedDevice.split("\\.");
        if (octets.length != 4) return 1101;
        for (int i = 0; i < 4; i++) {
            try {
                short val = Short.parseShort(octets[i]);
                if (val < 0 || val > 255) return 1101;
            } catch (NumberFormatException e) {
                return 1101;
            }
        }
        if (port > 0xFFFF || port < 0) return 1101;

        if (this.interfaceType == 8) {
            long snmpDeadline = System.currentTimeMillis() + timeout;
            boolean connected = false;
            while (true) {
                long remaining = snmpDeadline - System.currentTimeMillis();
                if (remaining <= 0) break;
                int status = pollConnect(1, specifiedDevice, remaining);
                if (status == 0) {
                    connected = true;
                    this.linkType = 1;
                    break;
                }
                if (status == 1) throw new PortOpenException(106, 62001);
                sleep(100);
            }
            if (!connected) throw new PortOpenException(106, 62002);
        } else if (this.interfaceType == 16) {
            boolean stopSearch = false;
            int currentLinkType = 3;
            long snmpDeadline = System.currentTimeMillis() + timeout;
            boolean connected = false;
            while (true) {
                long remaining = snmpDeadline - System.currentTimeMillis();
                if (remaining <= 0) break;
                int status = pollConnect(currentLinkType, specifiedDevice, remaining);
                if (status == 0) {
                    this.linkType = currentLinkType;
                    connected = true;
                    break;
                }
                if (status == 1) {
                    stopSearch = true;
                    break;
                }
                sleep(100);
            }
            if (!stopSearch && !connected) throw new PortOpenException(106, 62002);
            if (stopSearch) {
                // The first query type was refused; retry with the alternative one
                snmpDeadline = System.currentTimeMillis() + timeout;
                while (true) {
                    long remaining = snmpDeadline - System.currentTimeMillis();
                    if (remaining <= 0) break;
                    int status = pollConnect(2, specifiedDevice, remaining);
                    if (status == 0) {
                        connected = true;
                        this.linkType = 2;
                        break;
                    }
                    if (status == 1) throw new PortOpenException(106, 62001);
                    sleep(100);
                }
                if (!connected) throw new PortOpenException(106, 62002);
            }
        } else if (this.interfaceType == 32) {
            int currentLinkType = this.channelPreference != 2 ? 1 : 2;
            long snmpDeadline = System.currentTimeMillis() + timeout;
            boolean connected = false;
            while (true) {
                long remaining = snmpDeadline - System.currentTimeMillis();
                if (remaining <= 0) break;
                int status = pollConnect(currentLinkType, specifiedDevice, remaining);
                if (status == 0) {
                    connected = true;
                    this.linkType = currentLinkType;
                    break;
                }
                if (status == 1) throw new PortOpenException(106, 62001);
                sleep(100);
            }
            if (!connected) throw new PortOpenException(106, 62002);
        }

        boolean connectionFailed = true;
        int count = 0;
        do {
            ++count;
            this.openChannel(timeout, 6, specifiedDevice, port, null, null);
            try {
                if (this.interfaceType == 8 || this.interfaceType == 16 || this.interfaceType == 32) {
                    sleep(10);
                    int status = pollConnect(this.linkType, specifiedDevice, 2000);
                    if (status == 0) {
                        sleep(100);
                        status = pollConnect(this.linkType, specifiedDevice, 2000);
                    }
                    if (status != 2) throw new PortOpenException(106, 62003);
                }
                connectionFailed = false;
            } catch (PortOpenException portOpenEx) {
                this.disconnect();
                if (count >= 2) throw portOpenEx;
                sleep(200);
            }
        } while (connectionFailed);
        try {
            this.readModelName();
        } catch (PortOpenException portOpenEx) {
            this.disconnect();
            throw portOpenEx;
        }
        return 0;
    }

    private void waitForStatus(byte paperstatus) throws PortOpenException {
        int i = 0;
        boolean isReady = false;
        CommandBuffer status = null;

        status = new CommandBuffer();
        status.addChunk(ProtocolConstants.initBytes);
        status.addChunk(new byte[]{(byte) 0, (byte) 0, (byte) 71, (byte) 85});
        try {
            this.connection.write(status.getBytes());
        } catch (Exception e) {
            throw new PortOpenException(106, 60002);
        }

        sleep(60);

        long deadline = System.currentTimeMillis() + 2000;
        byte[] buf = new byte[256];
        while (System.currentTimeMillis() < deadline) {

            int bytesRead = 0;
            try {
                bytesRead = this.connection.receive(buf, buf.length);
            } catch (Exception e) {

            }
            if (bytesRead > 0) {
                for (i = 0; i < bytesRead - 3; i++) {
                    if (buf[i] == 127 && buf[i + 1] == 71 && buf[i + 2] == 85) {
                        i = i + 5;

                        if (i < bytesRead) {
                            if ((paperstatus == 16 && (buf[i] & 3) != 0)
                                    || (paperstatus == 32 && (buf[i] & 12) != 0)) {
                                isReady = true;

                            }
                        }
                    }
                }
            }
            if (isReady) {
                break;
            }
            sleep(60);
        }
        if (!isReady) {
            throw new PortOpenException(106, 60002);
        }
    }

    private static void sleep(long millis) {
        long current = System.currentTimeMillis();
        long safeguard = System.currentTimeMillis();

        while (current - safeguard < millis) {
            try {
                Thread.sleep(millis - (current - safeguard));
            } catch (Exception e) {
            }
            current = System.currentTimeMillis();
        }
    }

}
