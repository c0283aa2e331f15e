package app.printer.log

import com.starmicronics.stario10.StarIO10Logger
import com.starmicronics.starlogger.StarLogger

/**
 * Writes method trace messages to [StarLogger] while StarIO10 logging is enabled.
 */
internal class TraceLogger(
    /**
     * [Object] whose methods are being traced
     */
    val sender: Any,
    /**
     * Name of the [Class] from which the [log] method is being issued
     */
    val className: String,
    /**
     * Name of the [Method] from which the [log] method is being issued
     */
    val methodName: String,
    /**
     * Not used by this class.
     */
    @Suppress("UNUSED_PARAMETER")
    line: Int,
) {
    /**
     * Logs the message built by [messageFactory]; the factory is only invoked while logging is enabled.
     */
    fun log(messageFactory: () -> String) {
        // Because of this check, the factory and its string building never run while logging is
        // off.
        if (StarIO10Logger.isLogging) {
            val message = messageFactory()
            // The thread id and the sender's hash code keep lines from different threads and
            // instances apart.
            StarLogger.b
            .outputLog("Thread: ${Thread.currentThread().id}, [${sender.hashCode()}] $className#$methodName $message")
        }
    }

    /**
     * [log] for message factories that return any value; it is logged as its string.
     */
    fun logValue(messageFactory: () -> Any?) = log { messageFactory().toString() }
}
