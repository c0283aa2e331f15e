/*
 * Declares the byte commands a printer model supplies, where each method returns the bytes of one
 * printer command. Its default methods route other command names onto those abstract methods.
 * Several aliases share one target, so an implementation of that one abstract method decides the
 * bytes of every name routed to it. The empty-command defaults return a new zero-length array on
 * each call, so callers can append the result without any effect.
 */
package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.port.exception.PortOpenException;

public interface CommandProvider {
    byte[] lineSpacing(int value);

    byte[] kanjiCode(int value);

    byte[] rightSpacing(int value) throws PortOpenException;

    byte[] leftMargin(int value);

    byte[] doubleStrikeOn();

    byte[] doubleStrikeOff();

    byte[] underlineOff() throws PortOpenException;

    byte[] italicOn();

    byte[] italicOff();

    byte[] reverseOn();

    byte[] reverseOff();

    byte[] alignLeft();

    byte[] alignRight();

    byte[] alignCenter();

    byte[] alignJustify();

    byte[] upsideDownOn();

    byte[] upsideDownOff();

    byte[] smoothingOn();

    byte[] enableStatusBack();

    byte[] printBuffer();

    byte[] rasterImage(byte[] data, int first, int second) throws PortOpenException;

    byte[] characterSize(int first, int second);

    byte[] bitImage(byte[] data, int first, int second) throws PortOpenException;

    byte[] characterScale(int first, int second) throws PortOpenException;

    byte[] motionUnits(int first, int second);

    byte[] printLogo(int first, int second);

    byte[] cut(int value) throws PortOpenException;

    byte[] feedCut(int value) throws PortOpenException;

    byte[] feedLines(int value) throws PortOpenException;

    byte[] feedDots(int value);

    byte[] selectFont(int value) throws PortOpenException;

    byte[] underline(int value) throws PortOpenException;

    byte[] rotation(int value);

    // The names that the printers and EscPosBuilder call, for the commands above.

    default byte[] setLineSpacing(int value) {
        return lineSpacing(value);
    }

    /** FS C n: 1 for code page 932, 8 for 65001 (EscPosBuilder). */
    default byte[] selectCharacterEncoding(int value) {
        return kanjiCode(value);
    }

    /**
     * Bold is carried out as double-strike, so boldOn and boldOff emit the same bytes as
     * doubleStrikeOn and doubleStrikeOff.
     */
    default byte[] boldOn() {
        return doubleStrikeOn();
    }

    default byte[] boldOff() {
        return doubleStrikeOff();
    }

    /**
     * Passes 1 to underline and keeps the PortOpenException that underline declares.
     */
    default byte[] underlineOn() throws PortOpenException {
        return underline(1);
    }

    /** null where the printer has nothing to cancel (PrinterSettings checks). */
    default byte[] cancelCommand() {
        return smoothingOn();
    }

    /**
     * buildInitialize, initializeCommand and buildSymbolW all emit enableStatusBack, so that one
     * method decides all three.
     */
    default byte[] buildInitialize() {
        return enableStatusBack();
    }

    default byte[] initializeCommand() {
        return enableStatusBack();
    }

    default byte[] buildSymbolW() {
        return enableStatusBack();
    }

    /** Prints what is buffered, so that the next output starts a line. */
    default byte[] lineFeed() {
        return printBuffer();
    }

    default byte[] setCharacterSize(int first, int second) {
        return characterSize(first, second);
    }

    /**
     * Unlike setCharacterSize, this alias keeps the PortOpenException that characterScale
     * declares.
     */
    default byte[] setFontScale(int first, int second) throws PortOpenException {
        return characterScale(first, second);
    }

    default byte[] setMotionUnits(int first, int second) {
        return motionUnits(first, second);
    }

    /**
     * printStoredImage, buildNvBitmap and buildSymbolG all pass their two arguments unchanged to
     * printLogo.
     */
    default byte[] printStoredImage(int first, int second) {
        return printLogo(first, second);
    }

    default byte[] buildNvBitmap(int first, int second) {
        return printLogo(first, second);
    }

    default byte[] buildSymbolG(int first, int second) {
        return printLogo(first, second);
    }

    default byte[] cutPaper(int value) throws PortOpenException {
        return cut(value);
    }

    default byte[] feedAndCut(int value) throws PortOpenException {
        return feedCut(value);
    }

    /** 1 normal, 259 upside down (the barcode code of PrinterSettings). */
    default byte[] printDirection(int value) {
        return rotation(value);
    }

    /** Set before a barcode and back to 0 after it, as the images do with leftMargin. */
    default byte[] setHorizontalPosition(int value) {
        return leftMargin(value);
    }

    // Each gives an empty command.

    default byte[] beginImage() {
        return new byte[0];
    }

    default byte[] barcodeStart() {
        return new byte[0];
    }

    default byte[] barcodeMode() {
        return new byte[0];
    }

    default byte[] setStyleLevel(int value) {
        return new byte[0];
    }

    default byte[] selectPrintMode(int value) {
        return new byte[0];
    }

    /**
     * Declares PortOpenException even though the default never throws, so an overriding
     * implementation may throw without any change to callers.
     */
    default byte[] setPrintDensity(int value) throws PortOpenException {
        return new byte[0];
    }

    default byte[] selectUtf8() {
        return new byte[0];
    }

    default byte[] selectUserCharacters() {
        return new byte[0];
    }

    default byte[] cancelUserCharacters() {
        return new byte[0];
    }
}
