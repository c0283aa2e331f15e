/*
 * Wraps the connection taken from a PrinterConnector and offers send and receive calls that return
 * int codes instead of throwing. Both calls fail with 1003 until open() has set the flag, and both
 * hold connection.lock while they use the port. Outgoing data gets a length header when the
 * connection is framed. Incoming data is gathered in 1024-byte reads until a short read, an idle
 * read or the timeout, and in framed mode only the payloads are kept. Errors from the port are
 * mapped to PortOpenException and reported as 1102.
 */
package com.norvazo.csjposlib.cashchanger;

import com.norvazo.csjposlib.display.PrinterConnector;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.escpos.CommandBuffer;
import com.norvazo.csjposlib.escpos.PrinterBase2;
import com.norvazo.csjposlib.device.FileLogger;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.util.ProtocolConstants;

final class DeviceLink extends PrinterBase2 {
    /**
     * Set only by open() and cleared by disconnect(); receiveData and sendData check it.
     */
    private Boolean open = false;

    public DeviceLink(PrinterConnector connector) {
        this.connection = connector.connection;
        int linkType = connector.linkType;
        new FileLogger("CSJPOSLibG");
    }

    /**
     * Negative timeouts throw 1101. A timeout of 0 still makes one read attempt and one 50 ms
     * sleep before the deadline check ends the loop.
     */
    private byte[] readBytes(int timeout) throws PortOpenException {
        final int chunkSize = 1024;
        byte[] received = new byte[0];
        byte[] buffer = new byte[chunkSize];
        int total = 0;
        if (timeout < 0) {
            throw new PortOpenException(1101);
        } else {
            long deadline = System.currentTimeMillis() + (long)timeout;

            while(true) {
                try {
                    // Each chunk is appended into a newly allocated array, so received always
                    // holds every byte read so far, in order.
                    int read = this.connection.read(buffer, chunkSize);
                    if (read > 0) {
                        total += read;
                        byte[] grown = new byte[total];
                        System.arraycopy(received, 0, grown, 0, received.length);
                        System.arraycopy(buffer, 0, grown, received.length, read);
                        received = grown;
                    }

                    // A short chunk, or an empty read after some data, counts as the end of a
                    // reply; a full 1024-byte chunk means more may follow.
                    if (read > 0 && read < chunkSize || read == 0 && total > 0) {
                        break;
                    }
                } catch (JposException e) {
                    // Code 1010 is neither mapped nor thrown, so the loop retries until the
                    // deadline.
                    if (e.getResultCode() == 1009) {
                        throw new PortOpenException(108);
                    }

                    if (e.getResultCode() != 1010) {
                        throw new PortOpenException(111);
                    }
                }

                try {
                    Thread.sleep(50L);
                } catch (Exception ignored) {
                }

                if (System.currentTimeMillis() >= deadline) {
                    break;
                }
            }

            // in packet mode, strip 0x7F 'D' 'T' headers and keep only the payloads
            if (this.connection.framed) {
                total = 0;
                byte[] payload = new byte[0];

                // The bound leaves room for the five header bytes. Example: 7F 44 54 00 03
                // followed by three bytes adds those three bytes to the payload; a length of 01 02
                // would mean 258.
                for(int pos = 0; pos < received.length - 4; ++pos) {
                    if (received[pos] == 127 && received[pos + 1] == 68 && received[pos + 2] == 84) {
                        int length = ((received[pos + 3] & 0xFF) << 8) + (received[pos + 4] & 0xFF);
                        pos += 5;
                        // The length is clamped to the bytes actually present, so a truncated
                        // frame gives a short payload instead of an out-of-range copy.
                        length = Math.min(length, received.length - pos);
                        byte[] previous = payload;
                        total += length;
                        payload = new byte[total];
                        System.arraycopy(previous, 0, payload, 0, previous.length);
                        System.arraycopy(received, pos, payload, previous.length, length);
                        // The extra -1 offsets the loop's increment, so scanning resumes at the
                        // first byte after the payload.
                        pos += length - 1;
                    }
                }

                received = payload;
            }

            return received;
        }
    }

    /**
     * No port I/O happens here; it only enables receiveData and sendData.
     */
    public final int open() {
        this.open = false;
        this.open = true;
        return 0;
    }

    public final int disconnect() {
        if (this.connection != null) {
            try {
                if (this.connection.isAlive()) {
                    this.connection.close((byte)32);
                }
            } catch (Exception ignored) {
            }

            // The reference is dropped only if the connection reports it is no longer alive, so a
            // failed close keeps it.
            if (!this.connection.isAlive()) {
                this.connection = null;
            }
        }

        this.open = false;
        return 0;
    }

    public final int receiveData(int timeout, byte[][] data) {
        data[0] = new byte[0];
        if (!this.open) {
            return 1003;
        } else {
            synchronized(this.connection.lock) {
                try {
                    data[0] = this.readBytes(timeout);
                } catch (Exception e) {
                    return 1102;
                }
            }

            // An empty read returns 1105, separate from 1102 for a port error; data[0] is then an
            // empty array, not null.
            return data[0].length == 0 ? 1105 : 0;
        }
    }

    public final int sendData(byte[] data) {
        if (!this.open) {
            return 1003;
        } else {
            synchronized(this.connection.lock) {
                try {
                    CommandBuffer buffer = new CommandBuffer();
                    // A null payload throws, and the outer catch reports it as 1102.
                    if (data == null) {
                        throw new PortOpenException(1101);
                    } else {
                        try {
                            byte[] bytes;
                            if (this.connection.framed) {
                                // In framed mode the sent bytes are PACKET_HEADER, two length
                                // bytes, 68, 48, then the data. Example: 300 bytes of data gives
                                // length bytes 0x01 and 0x2C. Only the low 16 bits of the length
                                // are encoded.
                                buffer.addChunk(ProtocolConstants.PACKET_HEADER);
                                // Packet-mode header stores the length as a high byte followed
                                // by a low byte.
                                bytes = new byte[]{(byte)(data.length >> 8), (byte)data.length, 68, 48};
                                buffer.addChunk(bytes);
                            }

                            buffer.addChunk(data);
                            bytes = buffer.getBytes();
                            this.connection.write(bytes);
                        } catch (JposException e) {
                            // The mapped codes 108, 112 and 111 are all caught by the outer
                            // handler, so callers only see 1102.
                            if (e.getResultCode() == 1009) {
                                throw new PortOpenException(108);
                            } else if (e.getResultCode() == 1010) {
                                throw new PortOpenException(112);
                            } else {
                                throw new PortOpenException(111);
                            }
                        }
                    }
                } catch (Exception e) {
                    return 1102;
                }

                return 0;
            }
        }
    }
}
