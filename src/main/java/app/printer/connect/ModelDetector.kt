/*
 * Works out which printer model and emulation sit behind a Bluetooth connection by writing command
 * sequences and reading the replies byte by byte. sendRequest first runs probeEscPosResponse; on
 * true it reads a model-name reply with ModelParser, otherwise it falls back to detectModel, which
 * tells two emulations apart by the reply bytes. Either path maps the parsed name through ListOps
 * and ModelCatalog into model and emulation, each step getting only the time left, and a bad
 * response yields Unknown for both instead of an exception.
 */
package app.printer.connect

import app.connection.BasePort
import app.connection.BluetoothConnection
import app.connection.Connection
import app.printer.command.DensityCommands
import app.printer.command.PaperCommands
import app.printer.command.SpeedCommands
import app.printer.detect.ListOps
import app.printer.connect.PrinterModel.ModelCatalog
import app.printer.model.BasicStatusParser
import app.printer.model.DetailStatusParser
import app.printer.model.StrictAsbStatusParser
import app.printer.model.ModelParser
import app.printer.model.PrintResult
import app.printer.model.ResponseDispatcher
import app.printer.model.SmVersionParser
import com.starmicronics.stario10.StarIO10BadResponseException
import com.starmicronics.stario10.StarIO10CommunicationException
import com.starmicronics.stario10.StarPrinterEmulation
import com.starmicronics.stario10.StarPrinterModel
import com.starmicronics.stario10.log.Logger
import device.util.PortReader
import device.util.StatusBits

class ModelDetector(override val port: BluetoothConnection) : PrinterBase(port) {
    override fun sendRequest(timeout: Int) {
        val startTime = System.currentTimeMillis()

        if (probeEscPosResponse(port, timeout)) {
            val (model, emulation) = run {
                val payloadParser = ModelParser()

                try {
                    PortReader.receive(
                        port,
                        payloadParser,
                        timeout - elapsedSince(startTime).toInt()
                    )
                } catch (exception: StarIO10BadResponseException) {
                    // Leaves only the run block, so model and emulation both become Unknown.
                    return@run Pair(StarPrinterModel.Unknown, StarPrinterEmulation.Unknown)
                }

                val detectedModel = ListOps.detectModelByName(
                    ModelCatalog.instance,
                    payloadParser.name ?: error("Parse is not succeeded.")
                )
                // On this path the emulation comes from the catalog model, not from the reply.
                Pair(detectedModel, ListOps.getEmulation(detectedModel))
            }

            this.model = model
            this.emulation = emulation
            return
        }

        val (model, emulation) = detectModel(
            port,
            timeout - elapsedSince(startTime).toInt()
        )
        this.model = model
        this.emulation = emulation
    }

    fun detectModel(
        port: Connection,
        timeout: Int
    ): Pair<StarPrinterModel, StarPrinterEmulation> {
        val startTime = System.currentTimeMillis()
        // Each call reads the given count with the part of timeout still left.
        val funcReadRange = { amount: Int ->
            (port as BasePort).readRange(
                amount,
                timeout - elapsedSince(startTime).toInt()
            )
        }
        // port must be a BasePort or the cast throws ClassCastException; it is flushed before the
        // request is written.
        val bytes = (port as BasePort).also { it.flush() }

        val request = ArrayList<Byte>()
        request.addAll(DensityCommands.instance.getDensitySequence().toList())
        request.addAll(SpeedCommands.instance.getSpeedSequence(3).toList())
        request.addAll(SpeedCommands.instance.getSpeedSequence(2).toList())
        request.addAll(DensityCommands.instance.getDensityAltSequence().toList())

        // The write gets the full timeout, while the reads below get only what remains.
        bytes.writeBytes(request, timeout)

        val responseBuffer = ArrayList<Byte>()
        var emulation = StarPrinterEmulation.Unknown
        var response: List<Byte>

        // Two flagged bytes mean an EscPosMobile printer, three bytes an EscPos one.
        while (true) {
            response = funcReadRange(1)
            responseBuffer.addAll(response)

            // If both of the first two bytes carry StatusBits.BIT_32, the loop stops at two; if
            // either lacks it, a third byte is read and EscPos is chosen whatever its value.
            if ((responseBuffer.size == 2) && responseBuffer[0].toInt()
                    .and(0xff)
                    .let { StatusBits(it) }
                    .hasFlags(StatusBits.BIT_32) && responseBuffer[1].toInt()
                    .and(0xff)
                    .let { StatusBits(it) }
                    .hasFlags(StatusBits.BIT_32)
            ) {
                emulation = StarPrinterEmulation.EscPosMobile
                break
            }

            if (responseBuffer.size == 3) {
                emulation = StarPrinterEmulation.EscPos
                break
            }

            // Elapsed time is checked only after a byte arrives, so any wait inside readRange is
            // bounded by the time passed to it.
            if (timeout.toLong() < elapsedSince(startTime)) {
                val exception = StarIO10CommunicationException("Request timed out.")
                Logger.createLogRecord(this).log { Logger.formatError(exception) }
                throw exception
            }
        }

        // The else branch is not reached, since the loop above exits only after setting one of the
        // two emulations.
        val parser = when (emulation) {
            StarPrinterEmulation.EscPos -> ModelParser()
            StarPrinterEmulation.EscPosMobile -> SmVersionParser()
            else -> error("Unexpected emulation.")
        }

        try {
            PortReader.receive(
                port,
                parser,
                timeout - elapsedSince(startTime).toInt()
            )
        } catch (exception: StarIO10BadResponseException) {
            return Pair(StarPrinterModel.Unknown, StarPrinterEmulation.Unknown)
        }

        // A null name raises an error here instead of returning Unknown.
        return Pair(
            ListOps.detectModelByName(
                ModelCatalog.instance,
                parser.name ?: error("Parse is not succeeded.")
            ),
            emulation
        )
    }

    /**
     * Returns true once StrictAsbStatusParser has matched two replies, or has matched one after
     * which DetailStatusParser accepted two single bytes. Returns false when a byte that broke the
     * strict parse is accepted by BasicStatusParser or ResponseDispatcher.checker.
     */
    fun probeEscPosResponse(port: Connection, timeout: Int): Boolean {
        val startTime = System.currentTimeMillis()
        val bytes = (port as BasePort).also { it.flush() }

        val strictParser = StrictAsbStatusParser()
        val detailStatusParser = DetailStatusParser()
        val basicStatusParser = BasicStatusParser()
        val request = ArrayList<Byte>()

        request.addAll(PaperCommands.instance.getPaperResetSequence().toList())
        request.addAll(PaperCommands.instance.getPaperResetSequence().toList())
        request.addAll(DensityCommands.instance.getDensityAltSequence().toList())
        bytes.writeBytes(request, timeout - elapsedSince(startTime).toInt())

        val payload = ArrayList<Byte>()
        // detailStatusHits counts StrictAsbStatusParser successes; basicStatusHits counts single
        // bytes that DetailStatusParser accepts.
        var detailStatusHits = 0
        var basicStatusHits = 0

        while (true) {
            val response = bytes.readRange(1, timeout - elapsedSince(startTime).toInt())

            // Before the first strict match, every byte goes into the strict parse; afterwards, a
            // byte that DetailStatusParser accepts skips the payload and counts toward
            // basicStatusHits instead.
            if (detailStatusHits < 1 || detailStatusParser.execute(response, response.size).state != PrintResult.Success) {
                payload.addAll(response)
                val state = strictParser.execute(payload, payload.size).state
                if (state == PrintResult.Success) {
                    detailStatusHits += 1
                    if (detailStatusHits != 2) {
                        // After the first match the payload restarts, so the second reply is
                        // parsed from its own first byte.
                        payload.clear()
                        continue
                    }

                    break
                }

                // Incomplete waits for more bytes without a timeout check here; readRange still
                // gets the time left.
                if (state == PrintResult.Incomplete) {
                    continue
                }

                // On Failure the partial payload is dropped and this byte alone is tested against
                // the other reply types.
                payload.clear()

                if ((basicStatusParser.execute(response, response.size).state == PrintResult.Success) ||
                    ResponseDispatcher.checker.accepts(response[0])
                ) {
                    return false
                }

                if (timeout.toLong() < elapsedSince(startTime)) {
                    val exception = StarIO10CommunicationException("Request timed out.")
                    Logger.createLogRecord(this).log { Logger.formatError(exception) }
                    throw exception
                }

                continue
            }

            basicStatusHits += 1
            if (basicStatusHits == 2) {
                break
            }
        }

        return true
    }

    private fun elapsedSince(startTime: Long): Long =
        if (startTime < 0L) 0L else System.currentTimeMillis() - startTime
}
