package mm.natives.route.navigation;

/**
 * Callback receiving each new NavigationData snapshot as a single object.
 */
public interface NavigationInfoListener {
    void onNavigationDataChange(NavigationData data);
}
