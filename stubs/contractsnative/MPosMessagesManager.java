// Stand-in for the Go SDK bridge (gomobile package contractsnative): the interfaces the SDK calls
// back into. See stubs/mepsisdkbridge/GoMepsiSdk.java.
package contractsnative;

/** Receives messages the SDK sends to the POS page on its own, outside a request. */
public interface MPosMessagesManager {
    void sendIndependentMessage(String msg);
}
