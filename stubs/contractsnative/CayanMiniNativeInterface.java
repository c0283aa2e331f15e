// Stand-in for the Go SDK bridge (gomobile package contractsnative): the interfaces the SDK calls
// back into. See stubs/mepsisdkbridge/GoMepsiSdk.java.
package contractsnative;

/** Forwards a payment-terminal request (JSON) to the terminal app on the device; returns its JSON answer. */
public interface CayanMiniNativeInterface {
    String onDeviceRequest(String requestJson);
}
