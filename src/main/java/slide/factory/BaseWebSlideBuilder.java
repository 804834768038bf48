/*
 * Prepares the two optional script inputs for a web slide and hands them to a subclass. build
 * decrypts the asset's run script and, only when a script is present, its two-factor secret, then
 * passes both to buildWeb. Either argument may arrive as null. When the asset is flagged for it,
 * the stored master password serves as the key.
 */
package slide.factory;

import android.text.TextUtils;

import com.melrizo.player.App;
import com.melrizo.player.util.AesCipherUtil;
import com.melrizo.player.view.slide.data.WebSlideData;
import com.melrizo.player.vo.Assets;
import com.melrizo.player.vo.DisplayData;

import app.device.AppPreferences;

public abstract class BaseWebSlideBuilder extends SlideBuilder {

    protected BaseWebSlideBuilder(DisplayData displayData, Assets assets) {
        super(displayData, assets);
    }

    @Override
    public WebSlideData build() {
        String javascript = null;
        String totpSecretKey = null;

        // The two-factor secret is read only inside this branch, so an asset with a secret but no
        // script gives null for both arguments.
        if (!TextUtils.isEmpty(assets.javascriptRun)) {
            javascript = encodeUrl(assets.javascriptRun, assets.isPasswordMaster);
            if (!TextUtils.isEmpty(assets.secretTwoFA)) {
                totpSecretKey = encodeUrl(assets.secretTwoFA, assets.isPasswordMaster);
            }
        }

        return buildWeb(javascript, totpSecretKey);
    }

    protected abstract WebSlideData buildWeb(String javascript, String totpSecretKey);

    // Decrypts the value, with the stored master password as key when the asset asks for it
    private String encodeUrl(String url, boolean isPasswordMaster) {
        // If the flag is set but no master password is stored, the method returns null instead of
        // falling back to the keyless call below.
        if (isPasswordMaster) {
            AppPreferences preferences = App.getInstance().preferences;
            String masterPassword = preferences.getMasterPassword();
            if (!TextUtils.isEmpty(masterPassword)) {
                // The stored password is itself passed through decrypt first, and that result is
                // the key used on the value.
                return AesCipherUtil.decryptWithKey(url, AesCipherUtil.decrypt(masterPassword));
            }
            return null;
        }
        return AesCipherUtil.decryptWithKey(url, null);
    }
}
