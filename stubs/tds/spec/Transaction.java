// Stand-in for the EMVCo 3-D Secure SDK specification's Transaction interface (no registry serves it),
// with only the members called.
package spec;

public interface Transaction {
    void close();
}
