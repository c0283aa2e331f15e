package app.printer.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.util.Range;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusParserTest {
    /**
     * ETB counter frames on both sides of the four status bytes: each is removed, and the last
     * counter read is the newest.
     */
    @Test
    public void removesEveryEtbFrameAroundTheStatusBytes() {
        int[] reply = {0x1B, 0x1D, 0x03, 0x00, 0x00, 0x00, 5, 0x00, 0x16, 0x12, 0x12, 0x12,
                0x1B, 0x1D, 0x03, 0x00, 0x00, 0x00, 6, 0x00};
        List<Byte> data = new ArrayList<>();
        for (int b : reply) data.add((byte) b);
        StatusParser parser = new StatusParser();

        assertEquals(PrintResult.Success, parser.execute(data, data.size()).getState());
        assertEquals(6, parser.requireStatus().getReserved().get("etbCounter"));
        assertEquals(true, parser.requireStatus().getDrawerOpenCloseSignal());
    }

    /**
     * A stray byte and an ETB frame before the status bytes: the range is where the status bytes
     * stand in the caller's buffer, not in the stripped copy.
     */
    @Test
    public void givesTheRangeOfTheStatusBytesInTheCallersBuffer() {
        int[] reply = {0x00, 0x1B, 0x1D, 0x03, 0x00, 0x00, 0x00, 5, 0x00, 0x16, 0x12, 0x12, 0x12};
        List<Byte> data = new ArrayList<>();
        for (int b : reply) data.add((byte) b);

        assertEquals(new Range<>(9, 13), new StatusParser().execute(data, data.size()).getRange());
    }
}
