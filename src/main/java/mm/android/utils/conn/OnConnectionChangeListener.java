package mm.android.utils.conn;

/**
 * Callback for connectivity changes delivered through ConnectionReceiver.
 */
public interface OnConnectionChangeListener {

  /**
   * Called when the network connection changes.
   *
   * @param types current network state
   */
  void onConnectionChanged(int types);
}
