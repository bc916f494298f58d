package mm.natives.route.navigation;

/**
 * Callback delivering a total delay and a total length as integers.
 */
public interface TrafficEventListener {
    void onTrafficEventChange(int totalDelay, int totalLength);
}
