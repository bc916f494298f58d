/*
 * Device wrapper that takes its unique ID from the platform's secure ANDROID_ID setting.
 */
package mm.android.utils;

import android.content.Context;
import android.provider.Settings;

class LarkX2Func extends DefaultFunc {

    @Override
    public String getDeviceUniqueID(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
