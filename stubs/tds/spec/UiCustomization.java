// Stand-in for the EMVCo 3-D Secure SDK specification's UiCustomization and its ButtonType (no registry
// serves it), with only the members called.
package spec;

public interface UiCustomization {
    enum ButtonType {
        SUBMIT,
        CANCEL
    }
}
