/*
 * Formats a saved address for display, falling back from street to city to raw coordinates.
 */
package mm.android.data;

public class FavoriteAddressModel extends AddressModel {

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        String description;
        String streetName = getStreetName();
        if( !streetName.isEmpty() ){
            // Example: street Main, number 5 and city Oslo give "Main 5, Oslo".
            description = streetName + " " + getStreetNumber() + ", " +getCityName();
        } else {
            description = getCityName();
            if(description.isEmpty()) {
                description = "E "+ getXdouble() +"\u00B0 N "+ getYdouble() +"\u00B0";
            }
        }

        return description;
    }
}
