package app.connection;

import android.util.Range;

import com.starmicronics.stario10.InterfaceType;

import java.util.List;

/**
 * Contract for a printer connection over a given interface type.
 */
public interface Connection {
    boolean connect(InterfaceType type, String settings);

    InterfaceType getInterfaceType();

    boolean isReady();

    void reset();

    void flush();

    void selectMode(int mode);

    void writeBytes(List<Byte> data, int suffixBytes);

    List<Byte> readChunk(int timeoutMs);

    List<Byte> readRange(int start, int end);

    /**
     * android.util.Range includes both ends and cannot be built with lower above upper, so a span
     * always has start <= end.
     */
    List<Byte> readSpan(Range<Integer> span);

    List<Byte> peekBytes(int timeoutMs);
}
