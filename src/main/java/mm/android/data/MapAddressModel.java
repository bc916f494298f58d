/*
 * Builds display text for a location picked on the map, deriving a name when none is set.
 */
package mm.android.data;

public class MapAddressModel extends AddressModel {

    @Override
    public String getName() {
        // The derived name is stored back into name, so later calls return it unchanged even if
        // the address fields change.
        if(name == null || name.isEmpty()){
            if(!getStreetName().isEmpty()) {
                name = getStreetName() + " " + getStreetNumber();
            } else {
                String str = String.valueOf(getXdouble());
                // Each coordinate string is cut to six characters, so 16.123456 becomes "16.123".
                str = str.length() > 6 ? str.substring(0, 6) : str;
                name = "E " + str + "\u00B0 N ";
                str = String.valueOf(getYdouble());
                name += str.length() > 6 ? str.substring(0, 6) : str;
                name += "\u00B0";
            }
        }

        return name;
    }

    @Override
    public String getDescription() {
        String description = getCityName();

        if( !description.isEmpty() && !getPostalCode().isEmpty() ) {
            description += ", " + getPostalCode();
        }

        return description;
    }
}
