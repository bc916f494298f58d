/*
 * Turns a JSON array into AddressModel instances, choosing each element's class from its "type"
 * field. It throws a RuntimeException for a type that maps to no class.
 */
package mm.android.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserializer used to parse to proper subclass of AddressModel.
 *
 */
public class AddressModelListDeserializer implements JsonDeserializer<List<AddressModel>> {

    @Override
    public List<AddressModel> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        List<AddressModel> list = new ArrayList<AddressModel>();
        for (JsonElement element : json.getAsJsonArray()) {
            // Unlike the single-object deserializer, there is no default here: each element must
            // carry a "type" field.
            int typeInt = element.getAsJsonObject().get("type").getAsInt();
            Class clazz = LocationType.getImplementingClass(typeInt);
            if (clazz == null) {
                throw new RuntimeException("Uknown class " + typeInt);
            }
            // Deserializing through the context applies any adapters registered on the calling
            // Gson to each element.
            list.add(context.<AddressModel>deserialize(element, clazz));
        }
        return list;
    }
}
