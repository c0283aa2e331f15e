/*
 * Holds per-printer state for conversions. It converts values between measurement units with
 * rounding, keeps tables of length factors that applyPreset picks by a numeric level, and keeps a
 * slot table of PrintSettings keyed by integer. applyPreset overwrites the factors that
 * computeLength multiplies by, so computeLength gives the constructor's values until applyPreset
 * runs. resetDefaults sets the DPI and scale values that the getters return, and until it runs
 * both DPIs read 0.
 */
package com.norvazo.csjposlib.escpos;

import java.util.Properties;

public final class PrintContext {
    /**
     * These are the factors computeLength reads; applyPreset overwrites them.
     */
    private int unitA = 10;
    private int unitB = 15;
    private int widthA = 500;
    private int widthB = 600;
    private int heightA = 100;
    private int heightB = 2;
    private int spacingA = 300;
    private int spacingB = 700;
    /**
     * Each is passed as the unit-1 table entry in convertDots, and no shown code changes either
     * from 2032.
     */
    private int sourceDpi= 2032;
    private int targetDpi = 2032;
    /**
     * These stay 0 until resetDefaults sets them to 203.
     */
    private int dpiX = 0;
    private int dpiY = 0;
    private int scaleX = 1;
    private int scaleY = 1;
    public CommandProvider source = null;
    public int highestSlot = 0;
    public int slotLimit = 900;
    /**
     * Keys are Integer objects, so every lookup boxes the int key the same way.
     */
    public Properties slots = new Properties();
    public StringBuffer outputBuffer = new StringBuffer();
    public StringBuffer tempBuffer = new StringBuffer();

    public PrintContext(CommandProvider commandProvider) {
        this.source = commandProvider;
        this.highestSlot = 0;
        this.slotLimit = 900;
        this.unitA = 10;
        this.unitB = 15;
        this.widthA = 500;
        this.widthB = 600;
        this.heightA = 100;
        this.heightB = 2;
        this.spacingA = 300;
        this.spacingB = 700;
        this.sourceDpi = 2032;
        this.targetDpi = 2032;
    }

    // 単位間の変換（四捨五入）
    private static int convertDots(int fromUnit, int toUnit, int value, int dotsPerUnit) {
        // Unit 1 takes the dotsPerUnit argument and units 2 to 4 take fixed counts. A conversion
        // multiplies by the target unit's count and divides by the source unit's count.
        int[] unitTable = {dotsPerUnit, 14400, 10000, 25400};
        int fromIndex = fromUnit - 1;
        int toIndex = toUnit - 1;
        // Equal units, or a unit above 4, return the value unchanged.
        if (!(fromIndex == toIndex || fromIndex >= 4 || toIndex >= 4)) {
            // Computes twice the scaled value, halves it, and adds back the dropped bit to round
            // half up. For example, 5 from unit 2 to unit 1 at 2032 gives 10*2032/14400 = 1, so
            // the result is 0 + 1 = 1, where the exact value is 0.71.
            value = ((((value << 1) * unitTable[toIndex]) / unitTable[fromIndex]) >> 1) + (((value << 1) * unitTable[toIndex]) / unitTable[fromIndex] & 1);
        }
        return value;
    }

    /**
     * Picks factors by level in five tiers: up to 100, up to 200, up to 250, up to 300 and above
     * 300. For example, 180 takes the second tier, with unitA 2 and unitB 25. The top three tiers
     * share unitA 1 and unitB 15.
     */
    public final void applyPreset(int value) {
        if (value <= 100) {
            this.unitA = 5;
            this.unitB = 60;
            this.widthA = 1200;
            this.widthB = 1350;
            this.heightA = 200;
            this.heightB = 6;
            this.spacingA = 600;
            this.spacingB = 1350;
        } else if (value <= 200) {
            this.unitA = 2;
            this.unitB = 25;
            this.widthA = 950;
            this.widthB = 1025;
            this.heightA = 150;
            this.heightB = 3;
            this.spacingA = 400;
            this.spacingB = 800;
        } else {
            this.unitA = 1;
            this.unitB = 15;
            if (value <= 250) {
                this.widthA = 600;
                this.widthB = 850;
                this.heightA = 100;
                this.heightB = 2;
                this.spacingA = 300;
                this.spacingB = 700;
            } else if (value <= 300) {
                this.widthA = 725;
                this.widthB = 775;
                this.heightA = 100;
                this.heightB = 2;
                this.spacingA = 300;
                this.spacingB = 700;
            } else {
                this.widthA = 550;
                this.widthB = 600;
                this.heightA = 100;
                this.heightB = 2;
                this.spacingA = 300;
                this.spacingB = 700;
            }
        }
    }

    public final void removeSlot(int key) {
        if (this.slots.containsKey(new Integer(key))) {
            this.slots.remove(new Integer(key));
        }
    }

    public final int scaleToSource(int fromUnit, int toUnit, int value) {
        return convertDots(fromUnit, toUnit, value, this.sourceDpi);
    }

    /**
     * Replaces any entry already stored under the same key.
     */
    public final void putSlot(int key, PrintSettings printSettings) {
        if (this.slots.containsKey(new Integer(key))) {
            this.slots.remove(new Integer(key));
        }
        this.slots.put(new Integer(key), printSettings);
        // highestSlot only ever rises, and only for keys below 900; removeSlot leaves it
        // unchanged.
        if (this.highestSlot < key && key < 900) {
            this.highestSlot = key;
        }
    }

    public final void resetDefaults() {
        this.dpiX = 203;
        this.dpiY = 203;
        this.scaleX = 1;
        this.scaleY = 1;
    }

    public final int getDpiX() {
        return this.dpiX;
    }

    public final int getDpiY() {
        return this.dpiY;
    }

    public final int getScaleX() {
        return this.scaleX;
    }

    public final int getScaleY() {
        return this.scaleY;
    }

    public final int scaleToTarget(int fromUnit, int toUnit, int value) {
        return convertDots(fromUnit, toUnit, value, this.targetDpi);
    }

    /**
     * Multiplies amount by the factor for types 1 to 11, and any other type gives 0. Type 1
     * divides first, so amount 25 with unitA 10 gives 10*2 = 20. Type 6 divides after multiplying,
     * so amount 1024 with heightB 2 gives 4. The product is formed as an int before it is widened
     * to long.
     */
    public final long computeLength(int type, int amount) {
        switch (type) {
            case 1:
                return (long) (this.unitA * (amount / 10));
            case 2:
                return (long) (amount * this.unitB);
            case 3:
                return (long) (amount * this.widthA);
            case 4:
                return (long) (amount * this.widthB);
            case 5:
                return (long) (amount * this.heightA);
            case 6:
                return (long) ((amount * this.heightB) / 512);
            case 7:
                return (long) (amount * this.spacingA);
            case 8:
                return (long) (amount * 180);
            case 9:
                return (long) (amount << 1);
            case 10:
                return (long) (amount * this.spacingB);
            case 11:
                return (long) (amount * 250);
            default:
                return 0;
        }
    }
}
