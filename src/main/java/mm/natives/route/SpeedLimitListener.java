/*
 * Callback delivering an integer speed limit plus whether that limit is currently exceeded.
 */
package mm.natives.route;

public interface SpeedLimitListener {
    void onSpeedLimitUpdate(int speedLimit, boolean isSpeedLimitExceeded);
}
