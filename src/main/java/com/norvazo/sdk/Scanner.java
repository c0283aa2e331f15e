/*
 * Gives PrinterLogger's connection, callback, version and logging methods a Scanner type. Every
 * override passes its arguments unchanged to the superclass and returns the superclass's result as
 * is. No fields, state or extra steps are added, so connect, disconnect and the callback setters
 * behave exactly as in PrinterLogger.
 */
package com.norvazo.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.norvazo.csjposlib.display.PrinterLogger;

public class Scanner extends PrinterLogger
{
    @Override
    public int setContext(Context ctx)
    {
        // The int returned by the superclass is passed back untouched, so callers read the same
        // status codes they would get from PrinterLogger.
        return super.setContext(ctx);
    }

    @Override
    public int connect(int connectionType, String address)
    {
        return super.connect(connectionType, address);
    }

    /**
     * The connect overloads differ only in whether a timeout, or a port and a timeout, are
     * forwarded; how omitted values are handled is left to the superclass.
     */
    @Override
    public int connect(int connectionType, String address, int timeout)
    {
        return super.connect(connectionType, address, timeout);
    }

    @Override
    public int connect(int connectionType, String address, int port, int timeout)
    {
        return super.connect(connectionType, address, port, timeout);
    }

    @Override
    public int connect(int connectionType, UsbDevice usbDevice)
    {
        return super.connect(connectionType, usbDevice);
    }

    @Override
    public int disconnect()
    {
        return super.disconnect();
    }

    @Override
    public String getVersionName()
    {
        return super.getVersionName();
    }

    @Override
    public int getVersionCode()
    {
        return super.getVersionCode();
    }

    @Override
    public int setStatusUpdateEventCallback(StatusUpdateListener listener)
    {
        return super.setStatusUpdateEventCallback(listener);
    }

    @Override
    public int setDataEventCallback(DataListener listener)
    {
        return super.setDataEventCallback(listener);
    }

    /**
     * Unlike the one-argument form, this overload also forwards the endBytes array alongside the
     * listener.
     */
    @Override
    public int setDataEventCallback(DataListener listener, byte[] endBytes)
    {
        return super.setDataEventCallback(listener, endBytes);
    }

    @Override
    public void setLog(int logSettings, String fileName, int fileSize)
    {
        super.setLog(logSettings, fileName, fileSize);
    }

    /**
     * This overload adds a fileCount argument to the three-argument form; neither setLog returns a
     * status, so no result code comes back from either.
     */
    @Override
    public void setLog(int logSettings, String fileName, int fileCount, int fileSize)
    {
        super.setLog(logSettings, fileName, fileCount, fileSize);
    }

}
