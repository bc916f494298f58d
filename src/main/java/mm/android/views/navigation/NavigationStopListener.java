/*
 * Receives the request to stop navigation that is raised by the road info panel's stop button.
 */
package mm.android.views.navigation;

public interface NavigationStopListener {
    void onNavigationStopRequest();
}
