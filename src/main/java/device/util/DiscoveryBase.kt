/*
 * Runs a subclass's suspending execute routine on a background coroutine, one run at a time.
 * start, guarded by a private lock, calls onStart, marks the instance started, resets the shared
 * DiscoveryControl and launches execute on a Default-dispatcher scope under a SupervisorJob. stop
 * only marks that control expired, and the run ends when execute returns.
 */
package device.util

import com.starmicronics.stario10.StarIO10InvalidOperationException
import com.starmicronics.stario10.StarIO10UnknownException
import com.starmicronics.stario10.log.Logger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

abstract class DiscoveryBase {

    var startDelay: Int = -1
    var started = false
    val state = DiscoveryControl()

    /**
     * True in the gap after stop while execute has not yet returned.
     */
    val isReadyToRun: Boolean
        get() = started && state.isExpired

    abstract suspend fun execute(control: DiscoveryControl)

    abstract fun onStart()

    fun start(): Unit = synchronized(lock) {
        val begin = System.currentTimeMillis()
        // Waits up to ten seconds for a stopped run to finish.
        while (this.isReadyToRun) {
            // Elapsed time is measured from begin, and after 10000 ms the wait gives up with an
            // error.
            if(10000L <= (if(0 <= begin) System.currentTimeMillis() - begin else 0)) {
                val e = StarIO10UnknownException("Unknown error.")
                Logger.createLogRecord(this).log { Logger.formatError(e) }
                throw e
            }
            else Thread.sleep(10)
        }

        if(started) {
            val e = StarIO10InvalidOperationException("Already started.")
            Logger.createLogRecord(this).log { Logger.formatError(e) }
            throw e
        }

        onStart()

        started = true
        state.restart()

        // A negative startDelay leaves the control as restart left it.
        if(0 <= startDelay) state.set(startDelay.toLong())

        scope.launch {
            try {
                execute(state)
            } finally {
                // started is cleared only here, when execute returns or throws.
                started = false
            }
        }
    }

    fun stop() = synchronized(lock) {
        state.isExpired = true
    }

    val job: CompletableJob = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Default + job)

    private val lock = Any()
}
