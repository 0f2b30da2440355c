/*
 * Holds directory-name constants for translate, custom and base models, each built by filling one
 * shared format with a kind name, and keeps the MlKitContext given at construction.
 */
package app.models;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.GmsLogger;
import com.google.mlkit.common.sdkinternal.MlKitContext;

@KeepForSdk
public class ModelFileHelper {

    private static final GmsLogger logger = new GmsLogger("ModelFileHelper", "");

    /**
     * String.format fills the %s slot, so this yields com.google.mlkit.translate.models.
     */
    public static final String translateModelsDir =
            String.format("com.google.mlkit.%s.models", "translate");

    public static final String customModelsDir =
            String.format("com.google.mlkit.%s.models", "custom");

    static final String baseModelsDir = String.format("com.google.mlkit.%s.models", "base");

    private final MlKitContext commonSdk;

    public ModelFileHelper(MlKitContext commonSdk) {
        this.commonSdk = commonSdk;
    }

}
