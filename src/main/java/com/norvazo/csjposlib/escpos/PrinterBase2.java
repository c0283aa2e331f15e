/*
 * Base for printer classes, holding a port connection and a device name, with static helpers for
 * sleeping and for parsing number lists.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.port.util.PortConnection;
import java.util.StringTokenizer;

public abstract class PrinterBase2
{
    public PortConnection connection;
    protected String deviceName;
    
    public PrinterBase2() {
        super();
        this.connection = null;
        this.deviceName = "";
    }
    
    /**
     * Sleeps at least millis, sleeping again for the remainder if woken early. Exceptions are
     * swallowed, and zero or negative millis returns after one attempt.
     */
    public static void sleep(final long millis) {
        long currentTimeMillis = System.currentTimeMillis();
        long currentTimeMillis2 = System.currentTimeMillis();
        do {
            try {
                Thread.sleep(millis - (currentTimeMillis2 - currentTimeMillis));
            }
            catch (Exception ex) {}
            currentTimeMillis2 = System.currentTimeMillis();
        } while (currentTimeMillis2 - currentTimeMillis < millis);
    }
    
    /**
     * Splits on commas and trims each token, so "3, 10,42" gives {3,10,42}. Consecutive commas act
     * as one separator, and a non-numeric token throws NumberFormatException.
     */
    public static int[] parseIntList(final String s) {
        final StringTokenizer stringTokenizer = new StringTokenizer(s, ",");
        final int[] array = new int[stringTokenizer.countTokens()];
        int n = 0;
        while (stringTokenizer.hasMoreTokens()) {
            array[n] = Integer.parseInt(stringTokenizer.nextToken().trim());
            ++n;
        }
        return array;
    }
}
