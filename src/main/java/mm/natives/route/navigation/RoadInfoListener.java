package mm.natives.route.navigation;

/**
 * Callback receiving the latest RoadData each time one is delivered.
 */
public interface RoadInfoListener {
    void onRoadInfoDataChange(RoadData roadData);
}
