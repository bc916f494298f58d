package mm.natives.route.lane;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson deserializer that builds a LaneInfo from a JSON object holding one boolean and two integer
 * codes. The codes go through the enums' int lookups rather than by name, so unknown values fall
 * back to defaults instead of failing.
 */
public class LaneInfoDeserializer implements JsonDeserializer<LaneInfo> {

    public static final String LANE_MARKING_FIELD_NAME = "markingType";
    public static final String LANE_STATUS_FIELD_NAME = "eligibleToDrive";
    public static final String LANE_DIRECTION_FIELD_NAME = "direction";

    @Override
    public LaneInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonObject laneObject = json.getAsJsonObject();
        // JsonObject.get returns null for a missing key, so an absent field ends in a
        // NullPointerException here instead of a default.
        boolean isEligibleToDrive = laneObject.get(LANE_STATUS_FIELD_NAME).getAsBoolean();
        LaneMarking marking = readLaneMarking(laneObject);
        LaneDirection direction = readLaneDirection(laneObject);

        return new LaneInfo(isEligibleToDrive, marking, direction);
    }

    private LaneDirection readLaneDirection(final JsonObject laneObject) {
        // The direction is looked up by LaneDirection code (e.g. 0x41 gives LEFT_STRAIGHT), while
        // the marking below is looked up by ordinal position.
        return LaneDirection.valueOf(laneObject.get(LANE_DIRECTION_FIELD_NAME).getAsInt());
    }

    private LaneMarking readLaneMarking(final JsonObject laneObject) {
        return LaneMarking.valueOf(laneObject.get(LANE_MARKING_FIELD_NAME).getAsInt());
    }
}
