/*
 * Holds one address or map location, from country and city down to street number, with coordinates
 * kept as integers scaled by one million. Instances come from the Builder, from a Parcel, or from
 * JSON via parseAddress. writeToParcel and the Parcel constructor handle the same fields in the
 * same order, and equality and hashing use only the two coordinates. getName and getDescription
 * fill their fields lazily from the address parts when empty, so the first read fixes their value.
 * The type is stored as a LocationType ordinal, which JSON parsing uses to pick the class.
 */
package mm.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import mm.android.utils.Utils;

public class AddressModel implements Parcelable {

    public static final String DEGREE_SIGN = "\u00B0";
    private static final String TAG = Utils.getLogTag(AddressModel.class);
    /**
     * Scales degrees to stored integers: 21.012345 degrees is kept as 21012345, so six decimal
     * places survive.
     */
    private static final transient double COORDS_FACTOR = 1000000.0;


    public static final Parcelable.Creator<AddressModel> CREATOR
            = new Parcelable.Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel source) {
            return new AddressModel(source);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };

    /** lazily initialized on first access when empty */
    String name = "";
    /** lazily initialized on first access when empty */
    private String description = "";

    private int countryID = -1;

    private String cityName = "";
    private int cityID = 0;
    private int cityIndexTT = 0;

    private String district = "";
    private String postalCode = "";

    private String streetName = "";
    private int streetID = 0;
    private int streetIndexTT = 0;

    private String streetNumber = "";
    private int streetNumberID = 0;

    private int areaOrder = 0;

    /**
     * Coordinates in millionths of a degree; when both are zero the model counts as empty, see
     * isEmpty.
     */
    private int x = 0, y = 0;

    /**
     * Stored as an ordinal so it serializes to JSON as a number, the form the deserializers read
     * back under "type".
     */
    private int type = LocationType.MAP.ordinal();

    /**
     * A location at exactly 0,0 also counts as empty.
     */
    public boolean isEmpty() {
        return x == 0 && y == 0;
    }

    /**
     * Collects field values for the AddressModel(Builder) constructor. Each field defaults to the
     * same value as in the model, and each setter returns the builder for chaining.
     */
    public static final class Builder {
        private String name = "";
        private String description = "";
        private int countryID = -1;

        private String cityName = "";
        private int cityID = 0;
        private int cityIndexTT = 0;

        private String district = "";
        private String postalCode = "";

        private String streetName = "";
        private int streetID = 0;
        private int streetIndexTT = 0;

        private String streetNumber = "";
        public int streetNumberID = 0;

        private int areaOrder = 0;

        private int x = 0, y = 0;

        private int type = LocationType.MAP.ordinal();

        public Builder() {

        }

        public AddressModel build() {
            return new AddressModel(this);
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCountryID(int countryID) {
            this.countryID = countryID;
            return this;
        }


        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCityName(String cityName) {
            this.cityName = cityName;

            return this;
        }

        public Builder setCityID(int cityID) {
            this.cityID = cityID;
            return this;
        }

        public Builder setCityIndexTT(int cityIndexTT) {
            this.cityIndexTT = cityIndexTT;
            return this;
        }

        public Builder setDistrict(String district) {
            this.district = district;
            return this;
        }

        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Builder setStreetName(String streetName) {
            this.streetName = streetName;
            return this;
        }

        public Builder setStreetID(int streetID) {
            this.streetID = streetID;
            return this;
        }

        public Builder setStreetIndexTT(int streetIndexTT) {
            this.streetIndexTT = streetIndexTT;
            return this;
        }

        public Builder setStreetNumber(String streetNumber) {
            this.streetNumber = streetNumber;
            return this;
        }

        public Builder setStreenNumberID(int streetNumberID) {
            this.streetNumberID = streetNumberID;
            return this;
        }

        public Builder setAreaOrder(int areaOrder) {
            this.areaOrder = areaOrder;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setX(double doubleX) {
            // The cast truncates toward zero, so digits beyond the sixth decimal place are
            // dropped: 52.2297009 becomes 52229700.
            this.x = (int) (doubleX * COORDS_FACTOR);
            return this;
        }

        public Builder setY(double doubleY) {
            this.y = (int) (doubleY * COORDS_FACTOR);
            return this;
        }

        public Builder setType(LocationType type) {
            this.type = type.ordinal();
            return this;
        }
    }

    public AddressModel(Builder builder) {
        name = builder.name;
        description = builder.description;
        countryID = builder.countryID;

        cityName = builder.cityName;
        cityID = builder.cityID;
        cityIndexTT = builder.cityIndexTT;

        district = builder.district;
        postalCode = builder.postalCode;

        streetName = builder.streetName;
        streetID = builder.streetID;
        streetIndexTT = builder.streetIndexTT;

        streetNumber = builder.streetNumber;
        streetNumberID = builder.streetNumberID;

        areaOrder = builder.areaOrder;

        x = builder.x;
        y = builder.y;

        type = builder.type;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    public AddressModel(Parcel in) {
        name = in.readString();
        description = in.readString();
        countryID = in.readInt();

        cityName = in.readString();
        cityID = in.readInt();
        cityIndexTT = in.readInt();

        district = in.readString();
        postalCode = in.readString();

        streetName = in.readString();
        streetID = in.readInt();
        streetIndexTT = in.readInt();

        streetNumber = in.readString();
        streetNumberID = in.readInt();

        areaOrder = in.readInt();

        x = in.readInt();
        y = in.readInt();

        type = in.readInt();
    }


    public AddressModel() {
        // Uses the Builder defaults: empty strings, countryID -1, zero IDs and coordinates, and
        // type MAP.
        this(new Builder());
    }

    public String getName() {
        // The generated name is stored, so later setter changes to street or city do not update it
        // unless the name is first set back to empty.
        if (name.isEmpty()) {
            // Example: street "Main" with number "5" gives "Main 5"; with no street, the city name
            // is used alone.
            name = streetName.isEmpty() ? cityName : streetName + " " + streetNumber;
        }
        return name;
    }

    public String getDescription() {
        if (description.isEmpty()) {
            // When the name is just the city, the description is the coordinates, e.g. "E 21.0° N
            // 52.2°". Otherwise it is the postal code if the city is empty, the city if the postal
            // code is empty, or "city, postal district". Calling getName here may also fill the
            // name field.
            description = this.getName().equals(cityName) ? "E " + getXdouble() + DEGREE_SIGN + " N " + getYdouble() + DEGREE_SIGN
                    : cityName.isEmpty() ? postalCode : postalCode.isEmpty() ? cityName : cityName + ", " + postalCode + " " + district;
        }
        return description;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCityID() {
        return this.cityID;
    }

    public String getDistrict() {
        return this.district;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public String getStreetName() {
        return this.streetName;
    }

    public int getStreetID() {
        return this.streetID;
    }

    public String getStreetNumber() {
        return this.streetNumber;
    }

    public int getStreetNumberID() {
        return this.streetNumberID;
    }

    public int getCityIndexTT() {
        return cityIndexTT;
    }

    public int getStreetIndexTT() {
        return streetIndexTT;
    }

    public int getAreaOrder() {
        return this.areaOrder;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public double getXdouble() {
        return (double) x / COORDS_FACTOR;
    }

    public double getYdouble() {
        return (double) y / COORDS_FACTOR;
    }

    public void setType(LocationType type) {
        this.type = type.ordinal();
    }

    public LocationType getType() {
        // A stored ordinal outside LocationType's range throws ArrayIndexOutOfBoundsException.
        return LocationType.values()[this.type];
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes name and description as currently stored, so a name not yet generated by getName
        // travels as an empty string and is rebuilt lazily after unparceling.
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeInt(countryID);

        parcel.writeString(cityName);
        parcel.writeInt(cityID);
        parcel.writeInt(cityIndexTT);

        parcel.writeString(district);
        parcel.writeString(postalCode);

        parcel.writeString(streetName);
        parcel.writeInt(streetID);
        parcel.writeInt(streetIndexTT);

        parcel.writeString(streetNumber);
        parcel.writeInt(streetNumberID);

        parcel.writeInt(areaOrder);

        parcel.writeInt(x);
        parcel.writeInt(y);

        parcel.writeInt(type);
    }

    /**
     * It creates json string from gson serialization of this object's runtime class.
     */
    public String toJson() {
        Gson gson = new Gson();
        // Passing the runtime class makes Gson write the fields of a subclass too, not just those
        // declared here.
        return gson.toJson(this, getClass());
    }

    public static AddressModel parseAddress(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The registered deserializer reads the "type" field to choose the concrete class to
        // build.
        gsonBuilder.registerTypeAdapter(AddressModel.class, new AddressModelDeserializer());
        Gson gson = gsonBuilder.create();
        return gson.fromJson(json, AddressModel.class);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setStreetName(String streeName) {
        this.streetName = streeName;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getCountryID() {
        return countryID;
    }

    public void setCountryID(int countryID) {
        this.countryID = countryID;
    }

    @Override
    public String toString() {
        return "AddressModel{" +
                "cityName='" + cityName + '\'' +
                ", streetName='" + streetName + '\'' +
                ", streetNumber='" + streetNumber + '\'' +
                ", x=" + x +
                ", y=" + y +
                ", countryID=" + countryID +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two models with the same coordinates are equal whatever their names or IDs, and hashCode
        // uses the same two fields to stay consistent with equals.
        if (!(o instanceof AddressModel)) return false;

        AddressModel that = (AddressModel) o;

        if (x != that.x) return false;
        return y == that.y ? true : false;

    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        return result;
    }
}
