/*
 * Implementers expose a command byte list and run execute on args from startIdx, returning a
 * ParseResult.
 */
package app.printer.model

public interface PrinterChannel {

    val command: List<Byte>

    fun execute(args: List<Byte>, startIdx: Int): ParseResult

}
