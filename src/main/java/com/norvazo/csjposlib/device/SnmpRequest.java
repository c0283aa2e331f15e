package com.norvazo.csjposlib.device;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One SNMPv1 GET over UDP, run on SnmpClient's worker thread. responseData is the value of the
 * answer's first variable binding as BER type, length and content bytes, or null. The UDP port
 * is 161, or the system property norvazo.snmp.port.
 */
final class SnmpRequest implements Runnable {

	private final SnmpClient client;
	private final String address;
	private final String community;
	private final String oid;
	private final int timeout;
	/**
	 * volatile, so the thread that started run sees the value written here.
	 */
	volatile byte[] responseData = null;

	SnmpRequest(SnmpClient client, String address, String community, String oid, int timeout) {
		this.client = client;
		this.address = address;
		this.community = community;
		this.oid = oid;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] request = request();
			// A timeout of 0 would wait forever, so 0 or less becomes 1 ms.
			socket.setSoTimeout(Math.max(timeout, 1));
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address),
					Integer.getInteger("norvazo.snmp.port", 161)));
			// A longer answer is cut off at 1500 bytes; answer.getLength is what actually arrived.
			byte[] buf = new byte[1500];
			DatagramPacket answer = new DatagramPacket(buf, buf.length);
			socket.receive(answer);
			responseData = value(buf, answer.getLength());
		} catch (Exception e) {
			// A timeout, an OID without two arcs, or a malformed answer (reads past the buffer
			// throw) all end here too.
			responseData = null;
		}
	}

	private byte[] request() {
		ByteArrayOutputStream oidBytes = new ByteArrayOutputStream();
		String[] parts = oid.split("\\.");
		// The first two arcs share one byte: 1.3 gives 43.
		oidBytes.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
		for (int i = 2; i < parts.length; i++) {
			long n = Long.parseLong(parts[i]);
			// Base 128, with the high bit on every byte but the last: 840 gives 0x86 0x48.
			int shift = 28;
			while (shift > 0 && (n >> shift) == 0) shift -= 7;
			for (; shift > 0; shift -= 7) oidBytes.write((int) (0x80 | (n >> shift) & 0x7F));
			oidBytes.write((int) (n & 0x7F));
		}
		byte[] varBind = tlv(0x30, cat(tlv(0x06, oidBytes.toByteArray()), new byte[] {5, 0}));
		// The request id is the low 16 bits of instanceId, high byte first: 0x1234 gives 12 34.
		byte[] pdu = tlv(0xA0, cat(tlv(0x02, new byte[] {(byte) (client.instanceId >> 8), (byte) client.instanceId}),
				new byte[] {2, 1, 0, 2, 1, 0}, tlv(0x30, varBind)));
		return tlv(0x30, cat(new byte[] {2, 1, 0}, tlv(0x04, community.getBytes()), pdu));
	}

	// Walks message, GetResponse and the variable bindings down to the first value.
	private static byte[] value(byte[] b, int end) {
		int[] p = {0};
		enter(b, p);                 // message
		skip(b, p);                  // version
		skip(b, p);                  // community
		enter(b, p);                 // GetResponse
		skip(b, p);                  // request id
		int status = b[p[0] + 2];
		skip(b, p);                  // error status
		skip(b, p);                  // error index
		enter(b, p);                 // variable bindings
		enter(b, p);                 // first binding
		skip(b, p);                  // name
		int start = p[0];
		skip(b, p);
		// A nonzero error status, or a value running past the received bytes, gives null.
		if (status != 0 || p[0] > end) return null;
		byte[] v = new byte[p[0] - start];
		System.arraycopy(b, start, v, 0, v.length);
		return v;
	}

	// Moves p past a type and length byte; returns the content length.
	private static int enter(byte[] b, int[] p) {
		int len = b[p[0] + 1] & 0xFF;
		p[0] += 2;
		// Long form: 0x82 0x01 0x2C means 300 content bytes.
		if (len > 0x80) {
			int n = len & 0x7F;
			len = 0;
			for (int i = 0; i < n; i++) len = len << 8 | b[p[0]++] & 0xFF;
		}
		return len;
	}

	private static void skip(byte[] b, int[] p) {
		int len = enter(b, p);
		p[0] += len;
	}

	private static byte[] tlv(int type, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(type);
		// Content over 127 bytes gets two length bytes, so content must stay under 65536 bytes.
		if (content.length > 127) {
			out.write(0x82);
			out.write(content.length >> 8);
		}
		out.write(content.length & 0xFF);
		out.write(content, 0, content.length);
		return out.toByteArray();
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) out.write(part, 0, part.length);
		return out.toByteArray();
	}
}
