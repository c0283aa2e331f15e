/*
 * Exchanges raw bytes with a device through CashChangerLogG: each method overrides a superclass
 * method and forwards its arguments unchanged, so connecting, sending and receiving behave as the
 * superclass defines. The connect overloads put connectTimeout first, then add portNumber,
 * reconnectionTime and reconnectionCount in that order, all as ints.
 */
package com.norvazo.sdk;

import com.norvazo.csjposlib.cashchanger.CashChangerLogG;

public class GeneralDevice extends CashChangerLogG {
    @Override
    public int sendData(byte[] byteData) {
        return super.sendData(byteData);
    }

    /**
     * byteData is an array of arrays, so the superclass can place a new inner array in one of its
     * elements and the caller sees it after return.
     */
    @Override
    public int receiveData(int readBytes, byte[][] byteData) {
        return super.receiveData(readBytes, byteData);
    }

    @Override
    public void setLog(int logFileName, String logFilePath, int logSize) {
        super.setLog(logFileName, logFilePath, logSize);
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
    public int connect(int connectTimeout, String address) {
        return super.connect(connectTimeout, address);
    }

    @Override
    public int connect(int connectTimeout, String address, int portNumber) {
        return super.connect(connectTimeout, address, portNumber);
    }

    @Override
    public int connect(int connectTimeout, String address, int portNumber, int reconnectionTime) {
        return super.connect(connectTimeout, address, portNumber, reconnectionTime);
    }

    @Override
    public int connect(int connectTimeout, String address, int portNumber, int reconnectionTime, int reconnectionCount) {
        return super.connect(connectTimeout, address, portNumber, reconnectionTime, reconnectionCount);
    }

    @Override
    public int disconnect() {
        return super.disconnect();
    }

    /**
     * reconnectionCount is an int[] here rather than the int used by connect, so a value the
     * superclass writes into it reaches the caller.
     */
    @Override
    public int deviceCheckEx(int connectTimeout, String address, int portNumber, int reconnectionTime, int[] reconnectionCount) {
        return super.deviceCheckEx(connectTimeout, address, portNumber, reconnectionTime, reconnectionCount);
    }
}
