// Stand-in for the EMVCo 3-D Secure SDK specification's SDKNotInitializedException (no registry serves it).
package spec;

public class SDKNotInitializedException extends RuntimeException {
    public SDKNotInitializedException(String message) {
        super(message);
    }
}
