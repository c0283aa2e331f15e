// Stand-in for the Go SDK bridge (gomobile package contractsnative): the interfaces the SDK calls
// back into. See stubs/mepsisdkbridge/GoMepsiSdk.java.
package contractsnative;

/**
 * A vendor printer driver. The SDK hands it a rendered receipt: the JSON
 * {"prLines": [base64 ESC/POS lines], "html": "..."}.
 */
public interface NativePrinter {
    void onPrintEvent(byte[] bytes) throws Exception;
}
