package app.printer.model;

import java.util.List;

public interface PrinterChannel {

    /**
     * Implementations return the command bytes for this channel.
     */
    List<Byte> getCommand();

    /**
     * startIdx indicates where in args the parsing begins.
     */
    ParseResult execute(List<Byte> args, int startIdx);

}
