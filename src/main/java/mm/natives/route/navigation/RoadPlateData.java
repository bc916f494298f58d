package mm.natives.route.navigation;

/**
 * Road number plate: the number text plus fill, border and text colours, all kept as strings with
 * only getters and a debug toString.
 */
public class RoadPlateData {
    String roadNumber;
    /**
     * Colour strings are passed through unparsed, in whatever format the producer supplies.
     */
    String fillColor;
    String borderColor;
    String textColor;

    public String getRoadNumber() {
        return roadNumber;
    }

    public String getFillColor() {
        return fillColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getTextColor() {
        return textColor;
    }

    @Override
    public String toString() {
        return "RoadPlateData{" +
                "roadNumber='" + roadNumber + '\'' +
                ", fillColor='" + fillColor + '\'' +
                ", borderColor='" + borderColor + '\'' +
                ", textColor='" + textColor + '\'' +
                '}';
    }
}
