/*
 * Exposes a cash changer on the public SDK package by extending CashChangerLogC. Every override
 * passes its arguments unchanged to the superclass method of the same signature and returns its
 * result, adding no checks or state of its own. The one-argument constructor writes the model code
 * into the inherited m_ModelCode; the no-argument constructor leaves it as the superclass sets it.
 */
package com.norvazo.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.cashchanger.CashChangerLogC;

public class CashChanger extends CashChangerLogC {

    /**
     * Creates a cash changer instance.
     */
    public CashChanger() {
    }

    /**
     * Creates a cash changer instance and specifies a model code.
     * @param modelCode A model code. See {@link CashChangerConst} for details.
     */
    public CashChanger(int modelCode) {
        // Stored without any range check, so any int is kept; CashChangerConst defines model codes
        // 0 and 1.
        this.m_ModelCode = modelCode;
    }

    @Override
    public int beginCashReturn() {
        return super.beginCashReturn();
    }

    @Override
    public int beginDeposit() {
        return super.beginDeposit();
    }

    @Override
    public int beginDepositOutside() {
        return super.beginDepositOutside();
    }

    @Override
    public int changeMode(int mode) {
        return super.changeMode(mode);
    }

    @Override
    public int childLock(int lockMode) {
        return super.childLock(lockMode);
    }

    /**
     * The caller's response array is handed on as is, so anything the superclass writes into it is
     * visible to the caller.
     */
    @Override
    public int close(int mode, int option, byte[][] response) {
        return super.close(mode, option, response);
    }

    /**
     * As with close, the response array passes through, and the caller sees whatever the
     * superclass writes into it.
     */
    @Override
    public int closeDataRead(int mode, byte[][] response) {
        return super.closeDataRead(mode, response);
    }

    @Override
    public int collect(int mode, int amount) {
        return super.collect(mode, amount);
    }

    @Override
    public int collectCount(String counts) {
        return super.collectCount(counts);
    }

    /**
     * This and the four connect overloads that follow forward the port code unchanged;
     * CashChangerConst lists 0 for Wi-Fi, 1 for Bluetooth, 2 for insecure Bluetooth and 3 for USB.
     */
    @Override
    public int connect(int port, UsbDevice device) {
        return super.connect(port, device);
    }

    @Override
    public int connect(int port, String address) {
        return super.connect(port, address);
    }

    @Override
    public int connect(int port, String address, int timeout) {
        return super.connect(port, address, timeout);
    }

    @Override
    public int connect(int port, String address, int portNumber, int timeout) {
        return super.connect(port, address, portNumber, timeout);
    }

    @Override
    public int connect(int port, String address, int portNumber, int timeout, int retry) {
        return super.connect(port, address, portNumber, timeout, retry);
    }

    /**
     * The String array is forwarded as an output holder, so its length and contents are whatever
     * the superclass expects.
     */
    @Override
    public int depositDataRead(String[] data) {
        return super.depositDataRead(data);
    }

    @Override
    public int disconnect() {
        return super.disconnect();
    }

    @Override
    public int dispenseCash(String counts) {
        return super.dispenseCash(counts);
    }

    @Override
    public int dispenseCashOutside(String counts) {
        return super.dispenseCashOutside(counts);
    }

    @Override
    public int dispenseChange(int amount) {
        return super.dispenseChange(amount);
    }

    @Override
    public int dispenseChangeOutside(int amount) {
        return super.dispenseChangeOutside(amount);
    }

    @Override
    public int endDeposit() {
        return super.endDeposit();
    }

    @Override
    public int endDeposit(int mode) {
        return super.endDeposit(mode);
    }

    @Override
    public int fixDeposit() {
        return super.fixDeposit();
    }

    @Override
    public boolean getCassetteWait() {
        return super.getCassetteWait();
    }

    @Override
    public int getChangeSetting() {
        return super.getChangeSetting();
    }

    @Override
    public int getDepositAmount() {
        return super.getDepositAmount();
    }

    @Override
    public String getDepositCounts() {
        return super.getDepositCounts();
    }

    @Override
    public int getDepositStatus() {
        return super.getDepositStatus();
    }

    @Override
    public int getDeviceFunction() {
        return super.getDeviceFunction();
    }

    @Override
    public int getDeviceStatus() {
        return super.getDeviceStatus();
    }

    @Override
    public int getFullStatus() {
        return super.getFullStatus();
    }

    @Override
    public int getPowerState() {
        return super.getPowerState();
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
    public int memoryClear(int mode) {
        return super.memoryClear(mode);
    }

    @Override
    public int openDrawer(int drawer) {
        return super.openDrawer(drawer);
    }

    @Override
    public int pauseDeposit() {
        return super.pauseDeposit();
    }

    /**
     * The caller's count and discrepancy arrays are passed through, so the superclass fills them
     * directly.
     */
    @Override
    public int readCashCounts(String[] cashCounts, String[] collectCounts, boolean[] discrepancy) {
        return super.readCashCounts(cashCounts, collectCounts, discrepancy);
    }

    @Override
    public int readCashCounts(String[] cashCounts, boolean[] discrepancy) {
        return super.readCashCounts(cashCounts, discrepancy);
    }

    /**
     * The one-element mode array is forwarded for the superclass to fill.
     */
    @Override
    public int readDepositMode(int[] mode) {
        return super.readDepositMode(mode);
    }

    @Override
    public int reset() {
        return super.reset();
    }

    @Override
    public int restartDeposit() {
        return super.restartDeposit();
    }

    @Override
    public int salesRegister(int amount) {
        return super.salesRegister(amount);
    }

    /**
     * The raw command bytes go to the superclass untouched, with no framing or validation added
     * here.
     */
    @Override
    public int sendCommand(byte[] command, byte[][] response) {
        return super.sendCommand(command, response);
    }

    @Override
    public int setChangeSetting(int setting) {
        return super.setChangeSetting(setting);
    }

    /**
     * Returns the superclass's result, unlike PrinterSearch.setContext, which always returns 0.
     */
    @Override
    public int setContext(Context context) {
        return super.setContext(context);
    }

    /**
     * Listener registration is forwarded as is, so callback timing and threading follow
     * CashChangerLogC.
     */
    @Override
    public int setDataEventCallback(DataListenerCashChanger listener) {
        return super.setDataEventCallback(listener);
    }

    @Override
    public int setDepositMode(int mode) {
        return super.setDepositMode(mode);
    }

    @Override
    public int setDeviceFunction(int function) {
        return super.setDeviceFunction(function);
    }

    /**
     * Both setLog overloads return nothing, so a bad path or size cannot be seen through a return
     * value here.
     */
    @Override
    public void setLog(int mode, String path, int maxSize) {
        super.setLog(mode, path, maxSize);
    }

    @Override
    public void setLog(int mode, String path, int maxSize, int level) {
        super.setLog(mode, path, maxSize, level);
    }

    @Override
    public int setStatusUpdateEventCallback(StatusUpdateListener listener) {
        return super.setStatusUpdateEventCallback(listener);
    }

    @Override
    public int sswSet(int switchNumber, int position, int value) {
        return super.sswSet(switchNumber, position, value);
    }

    @Override
    public int supply() {
        return super.supply();
    }

    /**
     * The counts array passes through, so the superclass reads or fills it directly.
     */
    @Override
    public int supplyCounts(int mode, String[] counts) {
        return super.supplyCounts(mode, counts);
    }

    @Override
    public int timeSet(String time) {
        return super.timeSet(time);
    }
}
