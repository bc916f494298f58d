/*
 * Picks the WrappFunc for the running device by comparing Build manufacturer, model and product
 * strings. The checks run in order and the first match wins, with DefaultFunc for every other
 * device.
 */
package mm.android.utils;

import android.os.Build;

public class FuncWrapperFactory {
    private static final String TAG = Utils.getLogTag(FuncWrapperFactory.class);

    public static WrappFunc CreateWrapperImplementation() {
        if (Build.MANUFACTURER.equals("Manta") && Build.MODEL.startsWith("MID 01") && Build.PRODUCT.equals("Manta Android Tablet"))
        {
            return new Manta01Func();
        } else if (Build.MANUFACTURER.equals("Manta Moltimedia") && Build.MODEL.startsWith("MID12"))
        {
            return new Manta12Func();
        }

        // This model gets a DoubleImeiFunc that reads the string-array resource named by the given
        // key.
        if(Build.MODEL.equals("MD7062HC2W2")) {
            return new DoubleImeiFunc("ext_data_smarttab4g");
        }

        if(Build.MANUFACTURER.equals("Lark") && Build.MODEL.contains("FreeMe X2") && Build.PRODUCT.equals("t71")) {
            return new LarkX2Func();
        }

        return new DefaultFunc();
    }
}
