// Stand-in for errors.TdsProcessingException of the 3-D Secure SDK's outside runtime (no registry serves it):
// the unchecked error JoseUtils throws, with only the constructors called.
package errors;

public class TdsProcessingException extends RuntimeException {
    public TdsProcessingException(String message) {
        super(message);
    }

    public TdsProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
