package com.norvazo.csjposlib.device;

import android.util.Log;

public final class SnmpClient {
    /**
     * The counter is static and guarded by instanceLock so that instances created at the same time
     * get distinct ids.
     */
    private static int nextInstanceId = 1;
    private static final Object instanceLock = new Object();

    int instanceId;

    public SnmpClient() {
        synchronized (instanceLock) {
            instanceId = nextInstanceId++;
        }
    }

    /**
     * Compares up to {@code count} bytes of {@code data}, starting at {@code offset},
     * with the start of {@code pattern}. Comparison stops early at the end of either array.
     *
     * @return {@code false} on the first differing byte, otherwise {@code true}.
     */
    static boolean matchBytes(byte[] data, int offset, byte[] pattern, int count) {
        // pattern.length can never be negative, so that check never fires; an offset equal to
        // data.length is allowed and compares nothing.
        if (data == null || pattern == null || offset > data.length || pattern.length < 0) {
            throw new IllegalArgumentException();
        }
        int patternIdx = 0;
        while (offset < data.length && patternIdx < pattern.length && count > 0) {
            if (data[offset] != pattern[patternIdx]) {
                return false;
            }
            offset++;
            patternIdx++;
            count--;
        }
        // When either array or the count runs out first, the bytes already compared decide, so
        // running past the end still counts as a match.
        return true;
    }

    /**
     * Sends an SNMP GET request and returns the response bytes.
     *
     * @param address            UDP host address or hostname string.
     * @param community          SNMP community string (e.g. "public").
     * @param oid                OID to retrieve.
     * @param timeout_ms         Timeout in milliseconds.
     */
    private byte[] snmpGet(String address, String community, String oid, int timeout_ms) {
        return runQueryThread(address, community, oid, timeout_ms);
    }

    /**
     * Runs an SNMP query in a worker thread and waits up to {@code timeout_ms + 1000} ms for it.
     * Calls on the same instance are serialized.
     *
     * @param address    UDP host address or hostname string.
     * @param community  SNMP community string (e.g. "public").
     * @param oid        OID to retrieve.
     * @param timeout_ms Timeout in milliseconds.
     * @return the response data of the query, or {@code null} if none has arrived.
     */
    private synchronized byte[] runQueryThread(String address, String community, String oid, int timeout_ms) {
        SnmpRequest client = new SnmpRequest(this, address, community, oid, timeout_ms);

        Thread thread = new Thread(client);
        try {
            thread.start();
            // join waits one second beyond the request timeout; if the worker is still running,
            // this returns whatever responseData holds at that moment, usually null, and the
            // thread is left running.
            thread.join(timeout_ms + 1000);
        } catch (InterruptedException e) {
            Log.e("SNMP", e.getMessage());
        }
        return client.responseData;
    }

    /**
     * Gets a device status code via SNMP.
     *
     * @param status_id       Status ID to query (1, 2 or 3).
     * @param address         UDP host address or hostname string.
     * @param community       SNMP community string (e.g. "public").
     * @param timeout_ms      Timeout in milliseconds.
     *
     * @return int The status value reported by the device,
     *             or -1 if status_id is not recognized or no integer response is received.
     */
    public final int getStatusCode(int status_id, String address, String community, int timeout_ms) {
        int statusCode = -1;
        String oid = null;
        // Build the OID
        switch (status_id) {
            case 1:
                oid = "1.3.6.1.4.1.33241.2.1.2.1.2.1";
                break;
            case 2:
                oid = "1.3.6.1.4.1.33241.2.1.2.1.2.2";
                break;
            case 3:
                oid = "1.3.6.1.4.1.33241.2.2.1.0";
                break;
        }

        // Return -1 if oid is unknown
        if (oid != null) {
            // Execute SNMP query
            byte[] data = snmpGet(address, community, oid, timeout_ms);
            // An exact length of 3 with type 1 means one value byte, so only single-byte INTEGER
            // results are read.
            if (data != null && data.length == 3
                    && data[1] == 1) // Integer
            {
                // The byte is sign-extended, so 0xFF gives -1, the same as the failure value.
                statusCode = (int) (data[2]);
            }
        }
        return statusCode;
    }

    /**
     * Gets the POS status via SNMP.
     *
     * <p>The device answers with an OCTET STRING containing {@code {"pos":{"sts":<number>}}};
     * the number is returned as 4 bytes, least significant byte first.</p>
     *
     * @param address    UDP host address or hostname string.
     * @param community  SNMP community string (e.g. "public").
     * @param timeout_ms Timeout in milliseconds.
     * @return the 4 status bytes, or {@code null} if no valid response is received.
     */
    public final byte[] getStatusBytes(String address, String community, int timeout_ms) {
        byte[] data = snmpGet(address, community, "1.3.6.1.4.1.33241.1.1.4.0", timeout_ms);
        // Type 4 is OCTET STRING; 17 is the shortest body that holds the prefix plus "0}}", and
        // data.length counts the 2 header bytes.
        if (data != null && data.length >= 19 && data[0] == 4 && data[1] >= 17) {
            int bodyLen = data.length - 2;
            byte[] body = new byte[bodyLen];
            System.arraycopy(data, 2, body, 0, bodyLen);
            // The platform default charset decodes the body; the JSON here is plain ASCII.
            String text = new String(body);
            int start = text.indexOf("{\"pos\":{\"sts\":");
            int end = text.indexOf("}}");
            if (start >= 0) {
                // 14 is the length of the prefix {"pos":{"sts":.
                start += 14; // skip the prefix
                if (end > start) {
                    // A non-numeric value throws NumberFormatException out of this method; values
                    // wider than 32 bits lose their upper bits, e.g. 258 gives {02, 01, 00, 00}.
                    long status = Long.valueOf(text.substring(start, end));
                    return new byte[]{(byte) (status & 0xFF), (byte) (status >> 8 & 0xFF),
                            (byte) (status >> 16 & 0xFF), (byte) (status >> 24 & 0xFF)};
                }
            }
        }
        return null;
    }
}
