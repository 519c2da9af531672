// Stand-in for the EMVCo 3-D Secure SDK specification's SDKRuntimeException (no registry serves it).
package spec;

public class SDKRuntimeException extends RuntimeException {
    public SDKRuntimeException(String message) {
        super(message);
    }
}
