/*
 * Callback receiving a speed limit, a remaining-meters count and whether the control zone is
 * active.
 */
package mm.natives.route;

public interface SectionSpeedControlListener {
    void onSectionSpeedControlInfoChanged(int speedLimit, int meterRemaining, boolean isControlZoneActual);
}
