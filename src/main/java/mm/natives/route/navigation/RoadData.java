package mm.natives.route.navigation;

import java.util.Arrays;

/**
 * Read-only view of road details: street and city names, number plates as RoadPlateData, a raw
 * integer toll code and a chainage value.
 */
public class RoadData {

    private String streetName;
    private String cityName;
    private RoadPlateData[] roadNumbers;
    private int tollType;
    private int chainage;

    public String getStreetName() {
        return streetName;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * Returns the internal array itself, so a caller's changes to its elements show up in this
     * object.
     */
    public RoadPlateData[] getRoadNumbers() {
        return roadNumbers;
    }

    /**
     * Maps the stored int by ordinal: 0 is NoToll, 1 Truck, 2 Car, and any other value throws
     * ArrayIndexOutOfBoundsException. toString prints the raw int instead.
     */
    public TollType getTollType() {
        return TollType.values()[tollType];
    }

    public int getChainage() {
        return chainage;
    }

    @Override
    public String toString() {
        return "RoadData{" +
                "streetName='" + streetName + '\'' +
                ", cityName='" + cityName + '\'' +
                ", roadNumbers=" + Arrays.toString(roadNumbers) +
                ", tollType=" + tollType +
                ", chainage=" + chainage +
                '}';
    }

    public enum TollType {
        NoToll,
        Truck,
        Car;
    }
}
