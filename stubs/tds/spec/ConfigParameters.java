// Stand-in for the EMVCo 3-D Secure SDK specification's ConfigParameters (no registry serves it),
// with only the members called.
package spec;

public interface ConfigParameters {
    void addParam(String group, String paramName, String paramValue);
}
