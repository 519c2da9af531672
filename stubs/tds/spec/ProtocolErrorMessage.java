// Stand-in for the EMVCo 3-D Secure SDK specification's protocol ErrorMessage type (no registry serves it);
// no member of it is called.
package spec;

public interface ProtocolErrorMessage {
}
