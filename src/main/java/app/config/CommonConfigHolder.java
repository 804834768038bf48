/*
 * Keeps the MlKitContext given to the constructor, together with a settings object fetched once
 * under the key "common" when the holder is built.
 */
package app.config;

import com.google.android.gms.internal.mlkit_common.zzoc;
import com.google.android.gms.internal.mlkit_common.zzon;
import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class CommonConfigHolder {
    private final MlKitContext config;
    private final zzoc commonSettings;

    public CommonConfigHolder(MlKitContext configSource) {
        zzoc settings = zzon.zzb("common");
        this.config = configSource;
        this.commonSettings = settings;
    }
}
