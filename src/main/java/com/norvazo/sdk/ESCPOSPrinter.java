/*
 * Exposes the printer operations of PrinterBase in this package. Each public method overrides a
 * superclass method, passes its arguments through in the same order and returns whatever the
 * superclass returns; the class holds no state of its own. Connection, status, text, page mode,
 * bitmap, barcode, drawer and cut behaviour, and any required order of calls, are therefore
 * decided entirely in PrinterBase. Overloads that differ only in the reference type of one
 * argument need a cast when that argument is a literal null. getMapmode is the one method that
 * forwards to a superclass method with a different name.
 */
package com.norvazo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.display.PrinterBase;

public class ESCPOSPrinter extends PrinterBase {
    /**
     * The four printerCheckEx overloads choose a target by parameter list: a UsbDevice, a
     * bdAddress string, or an IP address with a port and optionally a connect timeout. Passing a
     * literal null as the third argument matches both the UsbDevice and the String form and will
     * not compile without a cast. printerStatus is an array reference, so any value the superclass
     * stores in it is visible to the caller after return.
     */
    @Override
    public int printerCheckEx(int[] printerStatus, int waitTime, UsbDevice usbDevice) {
        return super.printerCheckEx(printerStatus, waitTime, usbDevice);
    }

    @Override
    public int printerCheckEx(int[] printerStatus, int waitTime, String bdAddress) {
        return super.printerCheckEx(printerStatus, waitTime, bdAddress);
    }

    @Override
    public int printerCheckEx(int[] printerStatus, int waitTime, String ipAddress, int portNumber) {
        return super.printerCheckEx(printerStatus, waitTime, ipAddress, portNumber);
    }

    @Override
    public int printerCheckEx(int[] printerStatus, int waitTime, String ipAddress, int portNumber, int connectTimeout) {
        return super.printerCheckEx(printerStatus, waitTime, ipAddress, portNumber, connectTimeout);
    }

    /**
     * The three-argument setLog leaves out maxLogSize; what size applies then is up to the
     * superclass.
     */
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
     * cast. The longer String forms add waitTime and then connectTimeout; both are plain ints, so
     * swapping them still compiles.
     */
    @Override
    public int connect(int portType, String target) {
        return super.connect(portType, target);
    }

    @Override
    public int connect(int portType, String target, int waitTime) {
        return super.connect(portType, target, waitTime);
    }

    @Override
    public int connect(int portType, String target, int waitTime, int connectTimeout) {
        return super.connect(portType, target, waitTime, connectTimeout);
    }

    @Override
    public int connect(int portType, UsbDevice usbDevice) {
        return super.connect(portType, usbDevice);
    }

    @Override
    public int disconnect() {
        return super.disconnect();
    }

    @Override
    public int printerCheck() {
        return super.printerCheck();
    }

    @Override
    public int status() {
        return super.status();
    }

    /**
     * status() and status(waitTime) call separate superclass methods; the no-argument form passes
     * no wait value from here.
     */
    @Override
    public int status(int waitTime) {
        return super.status(waitTime);
    }

    @Override
    public int printNormal(String byteString) {
        return super.printNormal(byteString);
    }

    /**
     * printData sends a byte array, whereas printNormal takes a String; each reaches its own
     * superclass method.
     */
    @Override
    public int printData(byte[] byteData) {
        return super.printData(byteData);
    }

    @Override
    public int rotatePrint(int rotatePrintPosition) {
        return super.rotatePrint(rotatePrintPosition);
    }

    @Override
    public int getMapMode() {
        return super.getMapMode();
    }

    /**
     * Both spellings call PrinterBase.getMapMode directly through super. If a subclass of
     * ESCPOSPrinter overrides getMapMode, only that spelling changes, and getMapmode keeps
     * returning the superclass value.
     */
    @Override
    public int getMapmode() {
        return super.getMapMode();
    }

    @Override
    public int setMapMode(int mapMode) {
        return super.setMapMode(mapMode);
    }

    @Override
    public int getRecLineSpacing() {
        return super.getRecLineSpacing();
    }

    @Override
    public int setRecLineSpacing(int lineSpacing) {
        return super.setRecLineSpacing(lineSpacing);
    }

    @Override
    public int getRecLineWidth() {
        return super.getRecLineWidth();
    }

    @Override
    public int setRecLineWidth(int lineWidth) {
        return super.setRecLineWidth(lineWidth);
    }

    @Override
    public int unitFeed(int gridFeedAmount) {
        return super.unitFeed(gridFeedAmount);
    }

    @Override
    public int markFeed(int fontType) {
        return super.markFeed(fontType);
    }

    @Override
    public int clearOutput() {
        return super.clearOutput();
    }

    @Override
    public int printText(String text, int width, int height, int textType) {
        return super.printText(text, width, height, textType);
    }

    /**
     * In printTextLocalFont, typeface sits between width and height, unlike printText; every other
     * parameter is an int, so a misordered int argument compiles silently.
     */
    @Override
    public int printTextLocalFont(String text, int width, Typeface typeface, int height, int paddingType, int textType, int digit) {
        return super.printTextLocalFont(text, width, typeface, height, paddingType, textType, digit);
    }

    /**
     * All four parameters after text are ints, so their order (dataLength, paddingType, width,
     * justification) is not checked by the compiler.
     */
    @Override
    public int printPaddingText(String text, int dataLength, int paddingType, int width, int justification) {
        return super.printPaddingText(text, dataLength, paddingType, width, justification);
    }

    @Override
    public int transactionPrint(int controlType) {
        return super.transactionPrint(controlType);
    }

    @Override
    public int setPageModePrintDirection(int printDirection) {
        return super.setPageModePrintDirection(printDirection);
    }

    @Override
    public int getPageModePrintDirection() {
        return super.getPageModePrintDirection();
    }

    @Override
    public int setPageModeVerticalPosition(int unitVerticalPosition) {
        return super.setPageModeVerticalPosition(unitVerticalPosition);
    }

    @Override
    public int getPageModeVerticalPosition() {
        return super.getPageModeVerticalPosition();
    }

    @Override
    public int setPageModeHorizontalPosition(int unitHorizontalPosition) {
        return super.setPageModeHorizontalPosition(unitHorizontalPosition);
    }

    @Override
    public int getPageModeHorizontalPosition() {
        return super.getPageModeHorizontalPosition();
    }

    @Override
    public int getPageModeDescriptor() {
        return super.getPageModeDescriptor();
    }

    @Override
    public int getPageModeStation() {
        return super.getPageModeStation();
    }

    /**
     * The print area crosses this class as a String in both directions, so its format is whatever
     * PrinterBase produces and parses; getPageModePrintArea and getPageModeArea reach separate
     * superclass methods.
     */
    @Override
    public String getPageModePrintArea() {
        return super.getPageModePrintArea();
    }

    @Override
    public String getPageModeArea() {
        return super.getPageModeArea();
    }

    @Override
    public int setPageModePrintArea(String rectangleArea) {
        return super.setPageModePrintArea(rectangleArea);
    }

    @Override
    public int clearPrintArea() {
        return super.clearPrintArea();
    }

    @Override
    public int pageModePrint(int printOption) {
        return super.pageModePrint(printOption);
    }

    /**
     * The three-argument setNVBitmap leaves out compression; the four-argument form passes it
     * last.
     */
    @Override
    public int setNVBitmap(int nvBitmapNumber, String nvBitmapPath, int halftoneMethod) {
        return super.setNVBitmap(nvBitmapNumber, nvBitmapPath, halftoneMethod);
    }

    @Override
    public int setNVBitmap(int nvBitmapNumber, String nvBitmapPath, int halftoneMethod, int compression) {
        return super.setNVBitmap(nvBitmapNumber, nvBitmapPath, halftoneMethod, compression);
    }

    @Override
    public int printNVBitmap(int nvBitmapNumber) {
        return super.printNVBitmap(nvBitmapNumber);
    }

    /**
     * printBitmap has nine overloads: three sources (a Bitmap, a file path String or a byte
     * array), each in 2-, 3- and 4-argument forms that add halftoneMethod and then width. A
     * literal null first argument matches all three sources and needs a cast.
     */
    @Override
    public int printBitmap(Bitmap image, int printAreaWidth) {
        return super.printBitmap(image, printAreaWidth);
    }

    @Override
    public int printBitmap(Bitmap image, int printAreaWidth, int halftoneMethod) {
        return super.printBitmap(image, printAreaWidth, halftoneMethod);
    }

    @Override
    public int printBitmap(Bitmap image, int printAreaWidth, int halftoneMethod, int width) {
        return super.printBitmap(image, printAreaWidth, halftoneMethod, width);
    }

    @Override
    public int printBitmap(String bitmapFilePath, int printAreaWidth) {
        return super.printBitmap(bitmapFilePath, printAreaWidth);
    }

    @Override
    public int printBitmap(String bitmapFilePath, int printAreaWidth, int halftoneMethod) {
        return super.printBitmap(bitmapFilePath, printAreaWidth, halftoneMethod);
    }

    @Override
    public int printBitmap(String bitmapFilePath, int printAreaWidth, int halftoneMethod, int width) {
        return super.printBitmap(bitmapFilePath, printAreaWidth, halftoneMethod, width);
    }

    @Override
    public int printBitmap(byte[] bitmapBytes, int printAreaWidth) {
        return super.printBitmap(bitmapBytes, printAreaWidth);
    }

    @Override
    public int printBitmap(byte[] bitmapBytes, int printAreaWidth, int halftoneMethod) {
        return super.printBitmap(bitmapBytes, printAreaWidth, halftoneMethod);
    }

    @Override
    public int printBitmap(byte[] bitmapBytes, int printAreaWidth, int halftoneMethod, int width) {
        return super.printBitmap(bitmapBytes, printAreaWidth, halftoneMethod, width);
    }

    /**
     * All five parameters are ints, passed by position only.
     */
    @Override
    public int watermarkPrint(int key1, int key2, int size, int model, int option) {
        return super.watermarkPrint(key1, key2, size, model, option);
    }

    /**
     * Every parameter after barcodeData is an int, so swapping printAreaWidth, moduleWidth or
     * printAreaHeight compiles without complaint.
     */
    @Override
    public int printBarCode(String barcodeData, int symbology, int printAreaWidth, int moduleWidth, int printAreaHeight, int hriDisplayPosition) {
        return super.printBarCode(barcodeData, symbology, printAreaWidth, moduleWidth, printAreaHeight, hriDisplayPosition);
    }

    @Override
    public int printGS1DataBarStacked(String barcodeData, int moduleWidth, int printAreaHeight, int separatorHeight, int hriDisplayPosition) {
        return super.printGS1DataBarStacked(barcodeData, moduleWidth, printAreaHeight, separatorHeight, hriDisplayPosition);
    }

    /**
     * moduleWidth comes second in both printQRCode and printPDF417, but errorCorrectionLevel is
     * third here and fifth in printPDF417.
     */
    @Override
    public int printQRCode(String barcodeData, int moduleWidth, int errorCorrectionLevel, int printAreaWidth) {
        return super.printQRCode(barcodeData, moduleWidth, errorCorrectionLevel, printAreaWidth);
    }

    @Override
    public int printPDF417(String barcodeData, int moduleWidth, int maxDisplayRow, int maxDisplayColumn, int errorCorrectionLevel, int printAreaWidth, int printAreaHeight) {
        return super.printPDF417(barcodeData, moduleWidth, maxDisplayRow, maxDisplayColumn, errorCorrectionLevel, printAreaWidth, printAreaHeight);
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
    public int getVersionCode() {
        return super.getVersionCode();
    }

    @Override
    public String getVersionName() {
        return super.getVersionName();
    }

    @Override
    public String getModelName() {
        return super.getModelName();
    }

    @Override
    public int openDrawer(int drawerNumber, int pulseTime) {
        return super.openDrawer(drawerNumber, pulseTime);
    }

    @Override
    public int cutPaper(int cutType) {
        return super.cutPaper(cutType);
    }

    @Override
    public int setPrintCompletedTimeout(int waitTime) {
        return super.setPrintCompletedTimeout(waitTime);
    }

    /**
     * writeData and printData both take a byte array but call different superclass methods.
     */
    @Override
    public int writeData(byte[] byteData) {
        return super.writeData(byteData);
    }

    /**
     * errorCode is an array reference, so the superclass can report a code to the caller alongside
     * the returned array.
     */
    @Override
    public CitizenPrinterInfo[] searchCitizenPrinter(int waitTime, int portType, int[] errorCode) {
        return super.searchCitizenPrinter(waitTime, portType, errorCode);
    }

    @Override
    public String[] searchESCPOSPrinter(int waitTime, int portType, int[] errorCode) {
        return super.searchESCPOSPrinter(waitTime, portType, errorCode);
    }

    /**
     * The openDrawerEx overloads take communicationType first and then either an address,
     * optionally with port and connect timeout, or a UsbDevice. With four arguments, a literal
     * null last argument matches both the String and UsbDevice forms and needs a cast.
     */
    @Override
    public int openDrawerEx(int communicationType, int drawerNumber, int pulseTime, String address) {
        return super.openDrawerEx(communicationType, drawerNumber, pulseTime, address);
    }

    @Override
    public int openDrawerEx(int communicationType, int drawerNumber, int pulseTime, String address, int portNumber) {
        return super.openDrawerEx(communicationType, drawerNumber, pulseTime, address, portNumber);
    }

    @Override
    public int openDrawerEx(int communicationType, int drawerNumber, int pulseTime, String address, int portNumber, int connectTimeout) {
        return super.openDrawerEx(communicationType, drawerNumber, pulseTime, address, portNumber, connectTimeout);
    }

    @Override
    public int openDrawerEx(int communicationType, int drawerNumber, int pulseTime, UsbDevice usbDevice) {
        return super.openDrawerEx(communicationType, drawerNumber, pulseTime, usbDevice);
    }
}
