/*
 * Asks the system for USB permission on a UsbDevice or UsbAccessory and blocks until it is
 * granted, the wait times out, or the thread is interrupted. Requests are throttled through
 * companion state shared by every instance. lastRequestTime rate-limits system prompts, and
 * pendingReceivers, keyed by device name or accessory model, is guarded by its own monitor.
 */
package device.util

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager

class UsbPermissionRequester(private val context: Context, timeout: Int = 5000) {
    /**
     * A negative timeout is clamped to zero, so the wait loop ends after its first 100 ms sleep.
     */
    private val timeout: Long =
            (if (timeout < 0) 0 else timeout).toLong()
    private var interrupted = false

    fun requestPermission(any: Any): Boolean {
        interrupted = false
        if (!hasPermission(any)) {
            var accessoryModel = ""
            if (any is UsbDevice) {
                accessoryModel = any.deviceName
            } else if (any is UsbAccessory) {
                accessoryModel = any.model
            }
            // When set, the wait loop is skipped and the call returns the current permission state
            // at once.
            var isRecentRequest = false
            synchronized(pendingReceivers) {
                val permissionIntent = PendingIntent.getBroadcast(context, 0, Intent("com.starmicronics.stario10.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE)
                // A new permission request is only issued if none was made within the last 3 seconds.
                if (pendingReceivers[accessoryModel] == null) {
                    if (3000 < System.currentTimeMillis() - lastRequestTime) {
                        lastRequestTime = System.currentTimeMillis()
                        val usbman = context.getSystemService(Context.USB_SERVICE) as UsbManager?
                        usbman?.let {
                            when (any) {
                                is UsbDevice -> {
                                    it.requestPermission(any, permissionIntent)
                                }
                                is UsbAccessory -> {
                                    it.requestPermission(any, permissionIntent)
                                }
                            }
                        }
                    } else {
                        isRecentRequest = true
                    }
                } else {
                    // If an entry exists and the throttle window has passed, every stored receiver
                    // is unregistered and the map emptied, but this call still does not wait.
                    if (3000 < System.currentTimeMillis() - lastRequestTime) {
                        lastRequestTime = 0
                        for (bcast in pendingReceivers.values) {
                            context.unregisterReceiver(bcast)
                        }
                        pendingReceivers.clear()
                    }
                    isRecentRequest = true
                }
            }
            val t = System.currentTimeMillis()
            // Polls every 100 ms, so the default 5000 ms timeout allows roughly fifty checks
            // before giving up.
            while (!hasPermission(any) && !isRecentRequest) {
                try {
                    Thread.sleep(100)
                } catch (ex: InterruptedException) {
                    interrupted = true
                }
                if (interrupted || hasPermission(any) || timeout < System.currentTimeMillis() - t) {
                    if (hasPermission(any)) {
                        // Resetting lastRequestTime after a grant lets the next request prompt
                        // immediately instead of waiting out the 3 second window.
                        lastRequestTime = 0
                    }
                    synchronized(pendingReceivers) {
                        pendingReceivers.remove(
                                accessoryModel)
                    }
                    break
                }
            }
        }
        return hasPermission(any)
    }

    /**
     * Returns false for types other than UsbDevice or UsbAccessory, or when the USB service is
     * unavailable.
     */
    fun hasPermission(any: Any): Boolean {
        val usbman = context.getSystemService(Context.USB_SERVICE) as UsbManager?
        var hasPermission = false
        usbman?.let {
            when (any) {
                is UsbDevice -> {
                    hasPermission = it.hasPermission(any)
                }
                is UsbAccessory -> {
                    hasPermission = it.hasPermission(any)
                }
            }
        }
        return hasPermission
    }

    companion object {
        private var lastRequestTime: Long = 0
        private val pendingReceivers = HashMap<String, BroadcastReceiver>()
    }
}
