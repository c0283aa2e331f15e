package com.norvazo.csjposlib.display;

import com.norvazo.csjposlib.escpos.PrinterSettings;
import com.norvazo.csjposlib.core.exception.PortOpenException;

/**
 * Contract for printer back ends built on PrinterSettings. readData, writeData, setMode and
 * setPrintArea may throw PortOpenException; the others report through their return value.
 */
abstract class PrinterBase extends PrinterSettings {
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

    public abstract void setMode(int mode) throws PortOpenException;

    public abstract void setTimeout(int timeout);

    public abstract int printerCheck();

    public abstract int disconnect();

    public abstract void setPrintArea(int areaWidth, int textHeight, int textWidth, int textLines, int dpi) throws PortOpenException;
} // PrinterBase
