// Stand-in for the EMVCo 3-D Secure SDK specification's RuntimeErrorEvent (no registry serves it),
// with only the members called.
package spec;

public interface RuntimeErrorEvent {
    String getErrorCode();

    String getErrorMessage();
}
