package app.printer.callback;

import com.starmicronics.stario10.StarPrinterStatus;

import java.util.List;

public interface PrinterCallback {

    boolean isConnected();

    List<Byte> getData();

    /**
     * The boolean result reports whether the write succeeded.
     */
    boolean write(List<Byte> args);

    void onStatus(StarPrinterStatus status);

}
