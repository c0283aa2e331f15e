/*
 * Drives a line display through DisplayLogger: each public method overrides a superclass method,
 * passes its arguments through unchanged and returns the superclass result, with no state added
 * here. Cursor handling, clearing, code pages, text output, logging and connection therefore
 * behave as DisplayLogger defines, including any order in which calls must be made.
 */
package com.norvazo.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.display.DisplayLogger;

public class LineDisplay extends DisplayLogger {
    @Override
    public int setDisplayMode(int displayMode) {
        return super.setDisplayMode(displayMode);
    }

    /**
     * The no-argument setCursorType passes no type from here, leaving the choice to the
     * superclass; the int overload passes one explicitly.
     */
    @Override
    public int setCursorType() {
        return super.setCursorType();
    }

    @Override
    public int setCursorType(int cursorType) {
        return super.setCursorType(cursorType);
    }

    /**
     * moveCursor and setCursorPosition take the same (row, column) pair but reach separate
     * superclass methods.
     */
    @Override
    public int moveCursor(int row, int column) {
        return super.moveCursor(row, column);
    }

    @Override
    public int setCursorPosition(int row, int column) {
        return super.setCursorPosition(row, column);
    }

    @Override
    public int clearDisplay() {
        return super.clearDisplay();
    }

    /**
     * clearDisplay() and clearDisplay(clearAreaType) are separate superclass calls; the
     * no-argument form passes no area from here.
     */
    @Override
    public int clearDisplay(int clearAreaType) {
        return super.clearDisplay(clearAreaType);
    }

    @Override
    public int displayCheck() {
        return super.displayCheck();
    }

    @Override
    public int setCodePage(int codePage) {
        return super.setCodePage(codePage);
    }

    @Override
    public int displayData(byte[] byteData) {
        return super.displayData(byteData);
    }

    /**
     * blinkDisplay and setDisplayConfig both take an int named damageLimit, and each forwards it
     * to its own superclass method.
     */
    @Override
    public int blinkDisplay(int damageLimit) {
        return super.blinkDisplay(damageLimit);
    }

    @Override
    public int setDisplayConfig(int damageLimit) {
        return super.setDisplayConfig(damageLimit);
    }

    @Override
    public int initializeDisplay() {
        return super.initializeDisplay();
    }

    /**
     * Returns the superclass's byte array; readBytes is an array reference, so a count the
     * superclass writes into it reaches the caller.
     */
    @Override
    public byte[] readData(int maxTimeMs, int[] readBytes) {
        return super.readData(maxTimeMs, readBytes);
    }

    @Override
    public int setInternationalCharacterset(int destination) {
        return super.setInternationalCharacterset(destination);
    }

    @Override
    public int writeData(byte[] byteData) {
        return super.writeData(byteData);
    }

    /**
     * displayText(String) does not fill in customDefine here; it calls the one-argument superclass
     * method directly.
     */
    @Override
    public int displayText(String byteString, boolean customDefine) {
        return super.displayText(byteString, customDefine);
    }

    @Override
    public int displayText(String byteString) {
        return super.displayText(byteString);
    }

    @Override
    public int getVersionCode() {
        return super.getVersionCode();
    }

    @Override
    public String getVersionName() {
        return super.getVersionName();
    }

    @Override
    public void setLog(int logType, String fileNamePrefix, int maxLogFileCount) {
        super.setLog(logType, fileNamePrefix, maxLogFileCount);
    }

    @Override
    public void setLog(int logType, String fileNamePrefix, int maxLogSize, int maxLogFileCount) {
        super.setLog(logType, fileNamePrefix, maxLogSize, maxLogFileCount);
    }

    @Override
    public int setContext(Context context) {
        return super.setContext(context);
    }

    @Override
    public int setEncoding(String encodingType) {
        return super.setEncoding(encodingType);
    }

    /**
     * connect(portType, null) is ambiguous between the String and UsbDevice overloads and needs a
     * cast. The longer String forms add connectTimeout and then reconnectionInterval, both ints
     * passed by position.
     */
    @Override
    public int connect(int portType, String address) {
        return super.connect(portType, address);
    }

    @Override
    public int connect(int portType, String target, int connectTimeout) {
        return super.connect(portType, target, connectTimeout);
    }

    @Override
    public int connect(int portType, String target, int connectTimeout, int reconnectionInterval) {
        return super.connect(portType, target, connectTimeout, reconnectionInterval);
    }

    @Override
    public int connect(int portType, UsbDevice usbDevice) {
        return super.connect(portType, usbDevice);
    }

    @Override
    public int disconnect() {
        return super.disconnect();
    }
}
