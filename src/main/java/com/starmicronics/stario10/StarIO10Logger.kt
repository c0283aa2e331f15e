package com.starmicronics.stario10

import android.content.Context
import android.os.Build

import com.starmicronics.starlogger.StarLogger

import java.io.File

/**
 * Class to control log.
 *
 * If calls [start], log is written until [stop] is called.
 * If needed, write initial log from the application side (i.g. fragment) of [onCreate].
 */
class StarIO10Logger private constructor(context: Context) {

    companion object {
        /**
         * Volatile so the unsynchronized first check in getInstance sees an instance published by
         * another thread.
         */
        @Volatile private var instance: StarIO10Logger? = null
        /**
         * Shared by every caller; stop clears it even though started stays true.
         */
        internal var isLogging = false
        private var logHeaderString: String? = null

        private var customHeaderString: String? = null

        private fun initialize(context: Context) {
            val dir = File(context.filesDir, "com.starmicronics.stario10")
            // mkdirs returns false when the directory already exists, so its result is not
            // checked.
            dir.mkdirs()
            StarLogger.instance.initialize(File(dir, "logs").path)

            logHeaderString = getEnvironmentInformationString(context)
        }

        private fun getEnvironmentInformationString(context: Context): String {
            // trimIndent strips the common indent, and the blank line keeps a trailing line break
            // so a custom header starts on its own line.
            return """
            - OS: ${Build.VERSION.SDK_INT}
            - Device: ${Build.MODEL}
            - App: ${context.packageName}
            - StarIO10 Version: 1.0.0
            
            """.trimIndent()
        }

        internal fun addStringToHeader(string: String) {
            // Every call appends, so repeated calls build up the header; there is no way to clear
            // it.
            customHeaderString = "${customHeaderString ?: ""}$string"
        }

        /**
         * Get instance of [StarIO10Logger]
         *
         * @param context context for initialization.
         * @return instance of [StarIO10Logger]
         */
        fun getInstance(context: Context): StarIO10Logger =
                instance ?: synchronized(this) {
                    // Second check inside the lock, so racing first callers build and initialize
                    // only once; instance is set before initialize runs.
                    instance ?: StarIO10Logger(context).also {
                        instance = it
                        initialize(context)
                    }
                }
    }
    private var started = false

    /**
     * Start to write log manually.
     */
    fun start() {
        // The header is set only on the first start; a later start after stop just turns logging
        // back on.
        if (!started) {
            if (logHeaderString != null || customHeaderString != null) {
                val headerString = "${logHeaderString ?: ""}${customHeaderString ?: ""}"
                StarLogger.instance.setHeader(headerString)
            }
        }

        started = true
        isLogging = true
    }

    /**
     * Stop to write log manually.
     */
    fun stop() {
        isLogging = false
    }
}
