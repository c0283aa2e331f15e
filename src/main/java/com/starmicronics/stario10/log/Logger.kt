package com.starmicronics.stario10.log

import app.printer.log.TraceLogger
import com.starmicronics.stario10.StarPrinterStatus
import device.util.DebugFormatter

internal class Logger {

    companion object {
        fun createLogRecord(sender: Any): TraceLogger {
            var record = findCallerElement()
            val className = record?.className ?: "Unknown"
            val methodName = record?.methodName ?: "Unknown"
            val lineNumber = record?.lineNumber ?: 0

            return TraceLogger(sender, className, methodName, lineNumber)
        }

        // Returns the first stack frame after the logger's own frames.
        fun findCallerElement(): StackTraceElement? {
            var isCaptured = false

            // Frames are skipped until a Logger frame appears, and then the first non-Logger frame
            // is returned. For example, for the stack [getStackTrace,
            // Logger$Companion.findCallerElement, Logger$Companion.createLogRecord,
            // Printer.print], Printer.print is returned. The prefix match also covers nested
            // classes such as Logger$Companion.
            for (element in Thread.currentThread().stackTrace) {
                if (element.className.startsWith("com.starmicronics.stario10.log.Logger")) {
                    isCaptured = true
                    continue
                }

                if (isCaptured) {
                    return element
                }
            }

            // Reached when no Logger frame exists or none follows it.
            return null
        }

        fun formatStatus(status: StarPrinterStatus): String {
            return "Status - ${DebugFormatter.format(status)}"
        }

        fun formatError(e: Exception): String {
            return "Error - ${DebugFormatter.format(e)}"
        }

        fun formatReceived(data: List<Byte>): String {
            return "Received - ${DebugFormatter.format(data)}"
        }

        fun formatParameters(vararg args: Any?): String {
            val result = ArrayList<String>()
            for (arg in args) {
                result.add(DebugFormatter.format(arg))
            }

            // No arguments give an empty string with no label. Otherwise each formatted value is
            // joined with ", ".
            return if (result.isEmpty()) "" else "Parameter - ${result.joinToString(", ")}"
        }

        fun formatWrite(data: List<Byte>): String {
            return "Write - ${DebugFormatter.format(data)}"
        }
    }
}
