/*
 * Picks the concrete AddressModel class for one JSON object from its integer "type" field, using
 * UNKNOWN when the field is absent. It throws a RuntimeException when LocationType maps the value
 * to no class.
 */
package mm.android.data;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Deserializer used to parse to proper subclass of AddressModel.
 *
 */
public class AddressModelDeserializer implements JsonDeserializer<AddressModel> {

    @Override
    public AddressModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        int typeInt = LocationType.UNKNOWN.ordinal();
        if (json.getAsJsonObject().has("type")) {
            typeInt = json.getAsJsonObject().get("type").getAsInt();
        }
        Class clazz = LocationType.getImplementingClass(typeInt);
        if (clazz == null) {
            throw new RuntimeException("Uknown class " + typeInt);
        }
        // A fresh Gson with no adapters registered binds the fields reflectively, so this
        // deserializer is not invoked again for the chosen class.
        Gson gson = new Gson();
        return (AddressModel) gson.fromJson(json, clazz);
    }

}
