/*
 * Base for a printer connection that writes commands and reads replies, adding a packet header on
 * write and keeping only block payloads on read when the connection is framed. sendData and
 * readResponse map JposException result codes 1009 and 1010 onto PortOpenException codes.
 * closeConnection drops the reference only once shutdown leaves the connection not alive.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.device.FileLogger;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.util.JposException;
import com.norvazo.csjposlib.util.ProtocolConstants;
import lombok.SneakyThrows;

public abstract class PrinterBase extends PrinterBase2 {

	protected String defaultTag = "";

	public PrinterBase() {
		new FileLogger("CSJPOSLibD");
	}

	/**
	 * Appends chunks until a read returns fewer than 1024 bytes, a read returns nothing after data
	 * has arrived, or timeout ms pass; 1010 errors are waited out. For example, reads of 1024 then
	 * 300 bytes give 1324 bytes and stop the loop. A negative timeout throws 1101.
	 */
	protected final byte[] readResponse(int timeout) throws PortOpenException {

		final int DOWNLOAD_BUF_LEN = 1024;
		int bufLen = 0;
		byte tmp[] = new byte[DOWNLOAD_BUF_LEN];
		byte retval[] = new byte[bufLen];

		if (timeout < 0) {
			throw new PortOpenException(1101);
		}

		long curMS = System.currentTimeMillis();
		long stopTime = curMS + timeout;
		do {
			try {
				int nread = connection.read(tmp, tmp.length);
				if (nread > 0) {
					bufLen += nread;
					byte tmp1[] = new byte[bufLen];
					System.arraycopy(retval, 0, tmp1, 0, retval.length);
					System.arraycopy(tmp, 0, tmp1, retval.length, nread);
					retval = tmp1;
				}
				if ((nread > 0 && nread < DOWNLOAD_BUF_LEN)
						|| (nread == 0 && bufLen > 0)) {
					break;
				}
			} catch (JposException exp) {
				if (exp.getResultCode() == 1009) {
					throw new PortOpenException(108);
				} else if (exp.getResultCode() == 1010) {
					// continue wait and ignore this exception
				} else {
					throw new PortOpenException(111);
				}
			}
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
		} while ((curMS = System.currentTimeMillis()) < stopTime);
		// In framed mode each marker is followed by a two-byte big-endian length, clamped to the
		// bytes left, and the scan resumes after that payload. Bytes outside blocks are dropped,
		// so a reply with no marker yields an empty array.
		if (connection.framed) {
			// parse response of request status request
			byte[] buffer = new byte[0];
			byte tmpBuffer[];
			int pos = 0;

			for (int i = 0; i < retval.length - 4; i++) {
				// CITIZEN Marker
				if ((retval[i] == 0x7f) && (retval[i + 1] == 0x44)
						&& (retval[i + 2] == 0x54)) {
					byte c1 = retval[i + 3];
					byte c2 = retval[i + 4];
					int size = ((c1 & 0xff) << 8) + (c2 & 0xff);

					int skip = i + 5;
					if (size > retval.length - skip) {
						size = retval.length - skip;
					}
					pos += size;
					tmpBuffer = new byte[pos];
					// prepare new buffer
					System.arraycopy(buffer, 0, tmpBuffer, 0, buffer.length);
					// atach next block to the end
					System.arraycopy(retval, skip, tmpBuffer, buffer.length,
							size);
					buffer = tmpBuffer;

					i = skip + size - 1;
				}
			}
			retval = buffer;
		}

		return retval;
	}

	@SneakyThrows
	protected final void sendData(byte[] data) {
		CommandBuffer buffer = new CommandBuffer();
		if (data == null) {
			throw new PortOpenException(1101);
		}
		try {
			if (connection.framed) {
				buffer.addChunk(ProtocolConstants.PACKET_HEADER);
				byte hdr[] = new byte[4];
				// The length goes in the header as a high byte followed by a low byte.
				hdr[0] = (byte) (data.length >> 8);
				hdr[1] = (byte) data.length;
				hdr[2] = 0x44;
				hdr[3] = 0x30;
				buffer.addChunk(hdr);
			}

			buffer.addChunk(data);

			connection.write(buffer.getBytes());

		} catch (JposException exp) {
			if (exp.getResultCode() == 1009) {
				throw new PortOpenException(108);
			} else if (exp.getResultCode() == 1010) {
				throw new PortOpenException(112);
			}
			throw new PortOpenException(111);
		}
	}

	protected final void closeConnection() {

		if (connection == null) {
			return;
		}

		try {
			if (connection.isAlive()) {
				connection.shutdown((byte) 8);
			}
		} catch (Exception e) {
			// ignored
		}

		// drop the reference once the port is no longer alive
		if (!connection.isAlive()) {
			connection = null;
		}
	}
}
