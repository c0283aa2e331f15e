package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.PrinterSettings;
import com.norvazo.csjposlib.port.exception.PortOpenException;
import com.norvazo.csjposlib.util.JposException;

/**
 * Contract for printer back ends built on PrinterSettings. readData, writeData, setPrintWidth and
 * watermarkPrint may throw PortOpenException; the others report through their return value.
 */
abstract class Printer extends PrinterSettings {
    /**
     * The port exceptions these four declare are unchecked, so a caller does not have to catch
     * them.
     */
    public abstract byte[] readData(int aByteNum) throws PortOpenException;

    public abstract int writeData(byte[] data) throws PortOpenException;

    public abstract int status();

    public abstract int status(int flags);

    public abstract int printText(String msg, int font, int alignment, int textType);

    public abstract int printPaddingText(String msg, int font, int alignment, int paddingTop, int paddingBottom);

    public abstract int printData(byte[] data);

    public abstract int printNVBitmap(int keyCode);

    public abstract int unitFeed(int unitheight);

    public abstract void initPrinter();

    public abstract int openDrawer(int pin_num, int pulse_time);

    public abstract int setEncoding(String name);

    public abstract void setPrintWidth(int mode) throws PortOpenException;

    public abstract void setReadTimeout(int timeout);

    public abstract int printerCheck();

    public abstract int disconnect();

    public abstract void watermarkPrint(int areaWidth, int textHeight, int textWidth, int textLines, int dpi) throws PortOpenException;
    // From the PrinterConnector that found the printer.
    protected int modelCode = 0;

    protected String brand = "";

    // PrinterSettings' methods under the names that GenericPrinter and CitizenPrinter call.

    /** A request that waits for no completion (status requests, set-up). */
    protected final void sendData(byte[] data) {
        // sendData(byte[]) and sendBytes make the same call, so either name gives the same
        // behaviour.
        sendNoWait(data);
    }

    protected final void sendBytes(byte[] data) {
        sendNoWait(data);
    }

    /** Text with escape sequences, through EscPosBuilder. */
    protected final void sendData(String text) {
        printNormal(text);
    }

    protected final void sendString(String text) {
        printNormal(text);
    }

    /** A job outside a transaction: sent, then waited for. */
    protected final void sendImmediate(byte[] data) {
        // sendImmediate and sendRaw both call sendSync and block the same way.
        sendSync(data);
    }

    protected final void sendRaw(byte[] data) {
        sendSync(data);
    }

    /** Raw bytes; a port failure comes as JposException. */
    protected final void writeBytes(byte[] data) throws JposException {
        sendCommand(data);
    }

    /** Adds the time a queued command of this kind takes to the wait for the transaction. */
    protected final void queueCommand(int type, int count) {
        // queueCommand and notifyEvent both only add delay through addDelay. notifyEvent raises no
        // event.
        addDelay(type, count);
    }

    protected final void notifyEvent(int type, int count) {
        addDelay(type, count);
    }

    /** Lets go of the port. */
    protected final void closePort() {
        // close and closePort both only stop the worker. Being final, neither can be replaced by a
        // subclass.
        stopWorker();
    }

    protected final void close() {
        stopWorker();
    }

    protected final void applyLayout(int containerSize, int dataSize, int offsetSize, int alignment) {
        calcAlignedPos(containerSize, dataSize, offsetSize, alignment);
    }

    protected static int computeFontSize(int lineSpacing) {
        // This is static, so it can be used before any port or settings exist.
        return calcFontScale(lineSpacing);
    }

    /**
     * This returns what charactersPerLine gives for the width, not a spacing value.
     */
    protected final int computeLineSpacing(int width) {
        return charactersPerLine(width);
    }
}
