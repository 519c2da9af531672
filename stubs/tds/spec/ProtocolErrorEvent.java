// Stand-in for the EMVCo 3-D Secure SDK specification's ProtocolErrorEvent (no registry serves it),
// with only the members called.
package spec;

public interface ProtocolErrorEvent {
    ProtocolErrorMessage getErrorMessage();

    String getSDKTransactionID();
}
