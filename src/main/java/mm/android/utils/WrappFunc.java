/*
 * Supplies a device's unique ID and storage directory for a given context.
 */
package mm.android.utils;

import android.content.Context;

public interface WrappFunc
{
  String getDeviceUniqueID(Context context);
  String getStorageDirectory(Context context);
}
