/*
 * Declares the operations and status fields of a cash changer device that CashChangerModel drives.
 * The model holds one instance, built as a CashDepositDevice or a CashChangerDriver. It forwards
 * each of its public calls to the matching method here and reads the public fields in its getters.
 * Every operation returns an int code, and the model treats 0 as success. Results come back
 * through array arguments, which the model checks to be non-null and non-empty before calling.
 */
package com.norvazo.csjposlib.cashchanger;

import com.norvazo.csjposlib.escpos.PrinterBase2;

abstract class CashChangerDevice  extends PrinterBase2 {

	public int depositStatus;
	public int depositAmount;
	public String depositCounts;
	/**
	 * A boxed Boolean, so it may hold null; the model's getCassetteWait turns that case into
	 * false.
	 */
	public Boolean cassetteWaiting;
	public int powerState;
	public int fullStatus;
	public int deviceStatus;
	public int lastStatus;
	public int lastErrorCode;
	public int changeSetting;

	/**
	 * Called by the model right after both listeners are registered; a nonzero result makes the
	 * model call disconnectLib.
	 */
	abstract public int open();
	abstract public int disconnect();
	abstract public int close(int closeType, int waitTime, byte[][] status);
	abstract public int beginCashReturn();
	abstract public int beginDeposit();
	abstract public int beginDepositOutside();
	abstract public int changeMode(int mode);
	abstract public int childLock(int mode);
	abstract public int closeDataRead(int command, byte[][] status);
	abstract public int collect(int slot, int count);
	abstract public int collectCount(String input);
	abstract public int depositDataRead(String[] input);
	abstract public int dispenseCash(String input);
	abstract public int dispenseCashOutside(String input);
	abstract public int dispenseChange(int amount);
	abstract public int dispenseChangeOutside(int amount);
	abstract public int endDeposit(int status);
	abstract public int fixDeposit();
	abstract public int getChangeSetting();
	abstract public int getDeviceFunction();
	abstract public int memoryClear(int mode);
	abstract public int openDrawer(int drawerNumber);
	abstract public int pauseDeposit();
	abstract public int readCashCounts(String[] cashCounts, String[] denomination, boolean[] exponent);
	abstract public int readDepositMode(int[] status);
	abstract public int reset();
	abstract public int restartDeposit();
	abstract public int salesRegister(int amount);
	abstract public int sendCommand(byte[] commandData, byte[][] result);
	abstract public int setChangeSetting(int amount);
	abstract public int setDepositMode(int status);
	abstract public int setDeviceFunction(int deviceType);
	abstract public int sswSet(int code, int status, int value);
	abstract public int supply();
	abstract public int supplyCounts(int cashType, String[] counts);
	abstract public int timeSet(String time);
	abstract public  void registerStatusListener(StatusEventRelay relay);
	abstract public  void registerDataListener(DataEventRelay relay);

}
