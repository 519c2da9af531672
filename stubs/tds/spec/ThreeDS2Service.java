// Stand-in for the EMVCo 3-D Secure SDK specification's ThreeDS2Service interface (no registry serves it),
// with only the members called.
package spec;

import android.content.Context;

public interface ThreeDS2Service {
    void initialize(Context applicationContext, ConfigParameters configParameters, String locale,
                    UiCustomization uiCustomization);

    void cleanup(Context applicationContext);

    Transaction createTransaction(String directoryServerID, String messageVersion);
}
