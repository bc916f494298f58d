/*
 * Holds five descriptive strings about the app, the map data, the device and the user, and
 * toString prints all of them. Instances come either from the public constructor or from Builder.
 * Each Builder field starts as the text N\A, so any value not set before build() still prints as
 * that text. Fields are set only at construction and exposed through getters, so an instance does
 * not change after it is built.
 */
package mm.android.data;

public class Mapinfo {
    private String appVersion;
    private String mapVersion;
    private String serialNumber;
    private String deviceId;
    private String userEmail;

    /**
     * Each setter returns the same Builder, so calls can be chained before build(). A setter given
     * null stores null and replaces the default.
     */
    public static class Builder{
        private String appVersion = "N\\A";
        private String mapVersion = "N\\A";
        private String serialNumber = "N\\A";
        private String deviceId = "N\\A";
        private String userEmail = "N\\A";

        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder mapVersion(String mapVersion) {
            this.mapVersion = mapVersion;
            return this;
        }

        public Builder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder userEmail(String userEmail) {
            this.userEmail = userEmail;
            return this;
        }

        public Mapinfo build(){
            return new Mapinfo(appVersion, mapVersion, serialNumber, deviceId, userEmail);
        }
    }

    public Mapinfo(String appVersion, String mapVersion, String serialNumber, String deviceId, String userEmail) {
        this.appVersion = appVersion;
        this.mapVersion = mapVersion;
        this.serialNumber = serialNumber;
        this.deviceId = deviceId;
        this.userEmail = userEmail;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMapVersion() {
        return mapVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        return "Mapinfo{" +
                "appVersion='" + appVersion + '\'' +
                ", mapVersion='" + mapVersion + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", userEmail='" + userEmail + '\'' +
                '}';
    }
}
