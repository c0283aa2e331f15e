/*
 * Turns a stream of printer status snapshots into delegate callbacks that fire only on change,
 * keeping the previous snapshot in lastStatus. Four flags are compared with their previous values:
 * error, paper empty, paper near empty and cover open. On the first status, every branch fires
 * once. Logging happens only when a delegate is present, and the write side accepts and discards
 * all input.
 */
package app.printer.callback

import com.starmicronics.stario10.PrinterDelegate
import com.starmicronics.stario10.StarPrinterStatus
import com.starmicronics.stario10.log.Logger

/**
 * Notifies the [PrinterDelegate] when a [StarPrinterStatus] differs from the previous one.
 * [PrinterDelegate] can be null to suppress all notifications.
 */
public class PrinterStatusListener internal constructor(private val delegate: PrinterDelegate?) : PrinterCallback {
    /**
     * Stays null until the first onStatus call, which makes every comparison below count as a
     * change.
     */
    private var lastStatus: StarPrinterStatus? = null

    public override val data: List<Byte> = emptyList()

    public override val isConnected: Boolean = true

    /**
     * Always returns true and keeps nothing from the response.
     */
    public override fun write(response: List<Byte>): Boolean {
        // Printer status callback ignores write requests.
        return true
    }

    public override fun onStatus(status: StarPrinterStatus) {
        if (lastStatus == null || lastStatus!!.hasError != status.hasError) {
            if (status.hasError) {
                if (delegate != null) {
                    Logger.createLogRecord(this).logValue(ErrorSetLog)
                }

                delegate?.onError()
            } else {
                if (delegate != null) {
                    Logger.createLogRecord(this).logValue(ReadyLog)
                }

                delegate?.onReady()
            }
        }

        if (lastStatus == null || lastStatus!!.paperEmpty != status.paperEmpty) {
            if (status.paperEmpty) {
                if (delegate != null) {
                    Logger.createLogRecord(this).logValue(PaperEmptyLog)
                }

                delegate?.onPaperEmpty()
            } else {
                if (delegate != null) {
                    Logger.createLogRecord(this).logValue(PaperReadyLog)
                }

                delegate?.onPaperReady()
            }
        }

        if (lastStatus == null || lastStatus!!.paperNearEmpty != status.paperNearEmpty) {
            // There is no else branch here, so clearing near-empty updates lastStatus but sends no
            // callback.
            if (status.paperNearEmpty) {
                if (delegate != null) {
                    Logger.createLogRecord(this).logValue(PaperNearEmptyLog)
                }

                delegate?.onPaperNearEmpty()
            }
        }

        if (lastStatus == null || lastStatus!!.coverOpen != status.coverOpen) {
            if (status.coverOpen) {
                if (delegate != null) {
                    Logger.createLogRecord(this).logValue(CoverOpenedLog)
                }

                delegate?.onCoverOpened()
            } else {
                if (delegate != null) {
                    Logger.createLogRecord(this).logValue(CoverClosedLog)
                }

                delegate?.onCoverClosed()
            }
        }

        // Stored after all comparisons so that each check uses the previous snapshot. For example,
        // a cover reported open and then closed fires onCoverOpened and then onCoverClosed.
        lastStatus = status
    }
}
