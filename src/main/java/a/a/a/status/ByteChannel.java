package a.a.a.status;

import android.util.Range;

import com.starmicronics.stario10.StarPrinterStatus;

import app.connection.Connection;

import java.util.List;

/**
 * Byte-level IO contract for a printer channel, including printer status reads.
 */
public interface ByteChannel {
    /**
     * From isReady through peekBytes the methods share names and signatures with Connection;
     * getPort returns that Connection.
     */
    Connection getPort();

    boolean isReady();

    void reset();

    void flush();

    void selectMode(int mode);

    void writeBytes(List<Byte> data, int suffixBytes);

    List<Byte> readChunk(int timeoutMs);

    List<Byte> readRange(int start, int end);

    List<Byte> readSpan(Range<Integer> span);

    List<Byte> peekBytes(int timeoutMs);

    StarPrinterStatus queryStatus(int retries);

    StarPrinterStatus readStatus(int timeoutMs);
}
