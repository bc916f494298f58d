/*
 * Callback with no arguments, so receivers get no route details with the notification.
 */
package mm.natives.route;

public interface RouteChangeListener {
    void onRouteChange();
}
