/*
 * Receives system connectivity broadcasts and passes the current network state from
 * Utils.getNetworkState to every registered OnConnectionChangeListener. Other broadcast actions
 * are ignored.
 */
package mm.android.utils.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import mm.android.utils.Utils;

import timber.log.Timber;

public class ConnectionReceiver extends BroadcastReceiver {

  /**
   * Static, so listeners added through any receiver instance are shared by all of them. A listener
   * added twice is called twice, and removeListener drops one occurrence per call.
   */
  private static List<OnConnectionChangeListener> mListeners = new ArrayList<>();

  @Override
  public void onReceive(Context context, Intent intent) {
    Timber.d("" + intent.getAction());
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      if (!mListeners.isEmpty()) {
        for (OnConnectionChangeListener listener : mListeners) {
          listener.onConnectionChanged(Utils.getNetworkState(context));
        }
      }
    }
  }

  public void setListener(OnConnectionChangeListener listener) {
    mListeners.add(listener);
  }

  public void removeListener(OnConnectionChangeListener listener) {
    mListeners.remove(listener);
  }
}
