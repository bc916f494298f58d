/*
 * Shows a location as latitude and longitude, either in decimal degrees or in degrees, minutes and
 * seconds with hemisphere radio buttons, and turns the user's edits back into a location. Its view
 * binder fills the fields in onCreateView, after which length filters and radio-group listeners
 * are set up. The cached latitude and longitude are the shared state: setCurrentLocation and the
 * format switches write them into the inputs, while focus loss, the done key and hemisphere
 * changes read validated inputs back into them. getSelectedLocation validates every visible field
 * and builds an AddressModel from freshly parsed values.
 */
package mm.android.search;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brimedor.mapamap.R;

import java.util.List;

import mm.android.data.AddressModel;
import mm.android.data.LocationType;
import mm.android.utils.Utils;

import timber.log.Timber;

public class CoordinatesFragment extends Fragment implements SearchContract.CoordinatesView, RadioGroup.OnCheckedChangeListener {

    /**
     * Maximum character counts for the filters at the end of the class: two for latitude degrees
     * and any minutes field, three for longitude degrees, seven for seconds such as "59.9999" and
     * ten for a signed decimal such as "-12.345678".
     */
    private static final int DMS_LAT_LENGTH = 2;

    private static final int DMS_LONG_LENGTH = 3;

    private static final int DMS_SECONDS_LENGTH = 7;

    private static final int D_FORMAT_LENGTH = 10;

    /**
     * Bundle keys for the saved format and coordinates.
     */
    private static final String CONVERSION_FORMAT = "conversion_format";

    private static final String EXTRA_LONGITUDE = "longitude";

    private static final String EXTRA_LATITUDE = "latitude";

    /**
     * DD keeps a whole coordinate in the degree field; DMS splits it across degree, minute and
     * second fields plus a hemisphere button.
     */
    enum Format {
        DD,
        DMS
    }

    /**
     * Applied to every view in dmsFormatViews: true makes a view visible, false removes it from
     * the layout with GONE.
     */
    static final ButterKnife.Setter<View, Boolean> SHOW = new ButterKnife.Setter<View, Boolean>() {
        @Override
        public void set(View view, Boolean value, int index) {
            view.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    };

    //region viewbinder
    AppCompatEditText latitudeDegreesInputField;

    AppCompatEditText latitudeMinutesInputField;

    AppCompatEditText latitudeSecondsInputField;

    AppCompatEditText longitudeDegreesInputField;

    AppCompatEditText longitudeMinutesInputField;

    AppCompatEditText longitudeSecondsInputField;

    RadioButton northButton;

    RadioButton southButton;

    RadioButton eastButton;

    RadioButton westButton;

    RadioGroup formatSelector;

    RadioGroup norhSouthContainer;

    RadioGroup eastWestContainer;

    /**
     * Minute, second and hemisphere containers, visible only in the DMS format.
     */
    List<View> dmsFormatViews;
    //endregion
    private static final String TAG = Utils.getLogTag(CoordinatesFragment.class);

    private final String DEGREES_REGEX = "[-]?\\d{2}[.]{1}\\d{0,6}";

    private SearchContract.Presenter presenter;
    /**
     * Last accepted coordinates; null until a location is supplied or entered, and put back to the
     * previous value whenever parsing fails.
     */
    private Double latitude = null;
    private Double longitude = null;
    /**
     * Starts as DD, so a fresh view shows the decimal layout until the user or presenter switches.
     */
    private Format conversionFormat = Format.DD;
    private Unbinder unbinder;
    /**
     * Raised once state is restored from a bundle; after that, setCurrentLocation on this instance
     * ignores incoming locations, so the restored values are not overwritten.
     */
    private boolean restorePreviousState;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must come before setupFields because the filters are applied to the bound
        // fields.
        View view = inflater.inflate(R.layout.coordinates_search_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        setupFields();
        // The format is read before setCurrentLocation so the restored values are drawn in the
        // saved format; restorePreviousState is raised only afterwards, since that call would
        // otherwise be ignored.
        if (savedInstanceState != null){
            conversionFormat = (Format) savedInstanceState.getSerializable(CONVERSION_FORMAT);
            // A bundle saved without coordinates has no format entry, so this falls back to DD.
            conversionFormat = (conversionFormat == null) ? Format.DD: conversionFormat;
            Double latitude = savedInstanceState.getDouble(EXTRA_LATITUDE);
            Double longitude = savedInstanceState.getDouble(EXTRA_LONGITUDE);
            setCurrentLocation(latitude, longitude);
            restorePreviousState = true;
        }
        // Listeners are attached after the restore, so filling fields and toggling hemisphere
        // buttons above does not reach onCheckedChanged.
        setFieldListeners();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is written only when both coordinates are known.
        if (latitude != null && longitude != null
                && conversionFormat != null){
            outState.putSerializable(CONVERSION_FORMAT, conversionFormat);
            outState.putDouble(EXTRA_LATITUDE, latitude);
            outState.putDouble(EXTRA_LONGITUDE, longitude);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the input listeners and clears the bound fields; the unbinder throws if used a
        // second time.
        unbinder.unbind();
    }

    /**
     * Minutes are limited to two characters and seconds to seven; the degree fields are filtered
     * later, per format.
     */
    private void setupFields(){
        latitudeMinutesInputField.setFilters(twoDigitsInputFilter);
        longitudeMinutesInputField.setFilters(twoDigitsInputFilter);
        latitudeSecondsInputField.setFilters(sevenDigitsInputFilter);
        longitudeSecondsInputField.setFilters(sevenDigitsInputFilter);
    }

    private void setFieldListeners(){
        formatSelector.setOnCheckedChangeListener(this);
        norhSouthContainer.setOnCheckedChangeListener(this);
        eastWestContainer.setOnCheckedChangeListener(this);
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Stores the coordinates and redraws them in the current format, unless a saved state was
     * restored.
     */
    @Override
    public void setCurrentLocation(final double latitude, final double longitude) {
        Timber.d("setCurrentLocation: ");
        if (!restorePreviousState) {
            this.latitude = latitude;
            this.longitude = longitude;
            updateCoordinates();
        }
    }

    @Override
    public void setDecimalDegreesFormat() {
        conversionFormat = Format.DD;
        updateCoordinates();
    }

    @Override
    public void setDegreesMinutesSecondsFormat() {
        conversionFormat = Format.DMS;
        updateCoordinates();
    }

    /**
     * Returns null when any field of the current format fails validation. Otherwise it rereads
     * both coordinates from the inputs, so text not yet committed by focus loss is included, and
     * maps longitude to X and latitude to Y.
     */
    @Override
    public AddressModel getSelectedLocation() {
        AddressModel addressModel = null;
        if (areAllFieldsValid()) {
            updateLatitude();
            updateLongitude();
            addressModel = new AddressModel.Builder()
                    .setX(longitude)
                    .setY(latitude)
                    .setType(LocationType.MAP)
                    .build();
        }
        return addressModel;

    }

    /**
     * Checks only the fields used by the current format. Because && stops at the first failure,
     * later fields keep whatever error marker they had before.
     */
    private boolean areAllFieldsValid() {
        switch (conversionFormat) {
            case DD:
                return validateInput(latitudeDegreesInputField)
                        && validateInput(longitudeDegreesInputField);
            case DMS:
                return validateInput(latitudeDegreesInputField)
                        && validateInput(longitudeDegreesInputField)
                        && validateInput(latitudeMinutesInputField)
                        && validateInput(longitudeMinutesInputField)
                        && validateInput(latitudeSecondsInputField)
                        && validateInput(longitudeSecondsInputField);
            default:
                return false;

        }
    }

    /**
     * One listener serves the format group and both hemisphere groups, so the checked button id
     * picks the action. A hemisphere change recomputes the coordinate from the fields, which in
     * DMS sets its sign.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.d_format:
                setDecimalDegreesFormat();
                break;
            case R.id.dms_format:
                setDegreesMinutesSecondsFormat();
                break;
            case R.id.north:
            case R.id.south:
                updateLatitude();
                break;
            case R.id.east:
            case R.id.west:
                updateLongitude();
                break;
        }

    }

    /**
     * The result of areAllFieldsValid is ignored; the call sets or clears the error marker on the
     * checked fields after their text is replaced.
     */
    private void updateCoordinates() {
        switch (conversionFormat) {
            case DD:
                showDecimalDegreesConversion();
                break;
            case DMS:
                showDegreesMinutesSecondsConversion();
                break;
        }
        areAllFieldsValid();
    }

    /**
     * Narrows the degree fields to whole numbers of two or three digits, makes the keyboard move
     * on from longitude degrees, fills the split values and reveals the DMS containers.
     */
    private void showDegreesMinutesSecondsConversion() {
        latitudeDegreesInputField.setFilters(twoDigitsInputFilter);
        longitudeDegreesInputField.setFilters(threeDigitsInputFilter);
        latitudeDegreesInputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        longitudeDegreesInputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        longitudeDegreesInputField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (latitude != null) {
            setDmfValue(latitude, latitudeDegreesInputField, latitudeMinutesInputField, latitudeSecondsInputField, northButton, southButton);
        }
        if (longitude != null) {
            setDmfValue(longitude, longitudeDegreesInputField, longitudeMinutesInputField, longitudeSecondsInputField, eastButton, westButton);
        }
        ButterKnife.apply(dmsFormatViews, SHOW, true);

    }

    /**
     * Splits a signed value into the three fields and checks trueSelection for zero or positive
     * values, falseSelection for negative ones. For -12.2525, degrees is 12, the fraction 0.2525
     * gives 15 minutes (15.15 truncated), seconds is (0.2525 - 0.25) * 3600 = 9, shown as "9.000",
     * and falseSelection is checked.
     */
    private void setDmfValue(double value,
                             EditText degreeEditText,
                             EditText minuteEditText,
                             EditText secondEditText,
                             RadioButton trueSelection,
                             RadioButton falseSelection) {
        boolean isPositive = (value < 0) ? false : true;
        double absoluteValue = Math.abs(value);
        int degrees = (int) absoluteValue;
        double decimalPlaces = absoluteValue - degrees;
        int minutes = (int) (decimalPlaces * 60);
        double seconds = (decimalPlaces - (double)minutes/60)*3600;
        degreeEditText.setText(String.valueOf(degrees));
        minuteEditText.setText(String.valueOf(minutes));
        // Three decimals keep seconds inside the seven-character filter ("59.999" is six); the
        // comma replacement covers locales whose default format uses a decimal comma, which
        // Double.valueOf could not parse later.
        String secondsValue = String.format("%.3f",seconds).replace(',', '.');
        secondEditText.setText(secondsValue);
        if (!isPositive){
            // toggle on a RadioButton only ever checks it; the enclosing RadioGroup unchecks the
            // paired button.
            falseSelection.toggle();
        } else {
            trueSelection.toggle();
        }
    }

    /**
     * Allows signed decimal input of up to ten characters in both degree fields, makes the
     * longitude field end with the done key, writes the cached values and hides the DMS
     * containers.
     */
    private void showDecimalDegreesConversion() {
        latitudeDegreesInputField.setFilters(tenDigitsInputFilter);
        longitudeDegreesInputField.setFilters(tenDigitsInputFilter);
        latitudeDegreesInputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        longitudeDegreesInputField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        longitudeDegreesInputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        latitudeDegreesInputField.setText(String.valueOf(latitude));
        longitudeDegreesInputField.setText(String.valueOf(longitude));
        ButterKnife.apply(dmsFormatViews, SHOW, false);
    }

    /**
     * Validates and commits the field only for the done action; the result is always false, so the
     * editor's default handling for the action still runs.
     */
    public boolean onEditorAction(TextView view, int actionId) {
        boolean handled = false;
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            validateAndUpdate((EditText) view);
        }
        return handled;
    }

    /**
     * Losing focus is when a field's text is validated and copied into the cached coordinate.
     */
    public void onFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            validateAndUpdate((EditText) view);
        }
    }

    private void validateAndUpdate(EditText view) {
        if (validateInput(view)) {
            updateLongLat(view);
        }
    }

    /**
     * Maps the edited view to the coordinate it belongs to; any other id leaves both coordinates
     * unchanged.
     */
    private void updateLongLat(View view) {
        switch (view.getId()) {
            case R.id.d_latitude:
            case R.id.m_latitude:
            case R.id.s_latitude:
            case R.id.south:
            case R.id.north:
                updateLatitude();
                break;
            case R.id.d_longitude:
            case R.id.m_longitude:
            case R.id.s_longitude:
            case R.id.east:
            case R.id.west:
                updateLongitude();
                break;
        }
    }

    /**
     * Rebuilds latitude from the fields of the current format. In DMS, degrees 12, minutes 15 and
     * seconds 9 give 12 + 0.25 + 0.0025 = 12.2525, negated unless north is checked. Any unparsable
     * field, an empty one included, restores the previous value, so a partial sum is never kept.
     */
    private void updateLatitude() {
        Double tmp = latitude;
        try {
            switch (conversionFormat) {
                case DD:
                    latitude = Double.valueOf(latitudeDegreesInputField.getText().toString());
                    break;
                case DMS:
                    latitude = Double.valueOf(latitudeDegreesInputField.getText().toString());
                    latitude += Double.valueOf(latitudeMinutesInputField.getText().toString()) / 60;
                    latitude += Double.valueOf(latitudeSecondsInputField.getText().toString()) / 3600;
                    latitude = (northButton.isChecked()) ? latitude : latitude * -1;
                    break;
            }
        } catch (NumberFormatException e) {
            Timber.d("updateLatitude: failed");
            latitude = tmp;
        }

    }

    /**
     * Same steps as updateLatitude for longitude, with east giving the positive sign.
     */
    private void updateLongitude() {
        Double tmp = longitude;
        try {
            switch (conversionFormat) {
                case DD:
                    longitude = Double.valueOf(longitudeDegreesInputField.getText().toString());
                    break;
                case DMS:
                    longitude = Double.valueOf(longitudeDegreesInputField.getText().toString());
                    longitude += Double.valueOf(longitudeMinutesInputField.getText().toString()) / 60;
                    longitude += Double.valueOf(longitudeSecondsInputField.getText().toString()) / 3600;
                    longitude = (eastButton.isChecked()) ? longitude : longitude * -1;
                    break;
            }
        } catch (NumberFormatException e) {
            Timber.d("updateLongitude: failed");
            longitude = tmp;
        }
    }

    /**
     * Parses the field and checks a range chosen by its id: magnitude at most 90 for latitude
     * degrees, at most 180 for longitude degrees, and at most 60 for minutes and seconds.
     * Unparsable text or any other id counts as invalid, and the field's error marker is set or
     * cleared to match.
     */
    private boolean validateInput(EditText editText) {
        boolean isValid = false;
        try {
            double dms = Double.valueOf(editText.getText().toString());
            switch (editText.getId()) {
                case R.id.d_latitude:
                    isValid = Math.abs(dms) <= 90;
                    break;
                case R.id.d_longitude:
                    isValid = Math.abs(dms) <= 180;
                    break;
                case R.id.m_latitude:
                case R.id.m_longitude:
                case R.id.s_latitude:
                case R.id.s_longitude:
                    isValid = 60 >= dms;
                    break;
            }
        } catch (NumberFormatException e) {

        }
        if (!isValid) {
            editText.setError(getString(R.string.coordinate_input_error));
        } else {
            editText.setError(null);
        }
        return isValid;
    }

    /**
     * Instance initializers run before onCreateView, so these arrays exist by the time setupFields
     * and the format methods apply them.
     */
    InputFilter[] tenDigitsInputFilter = {new InputFilter.LengthFilter(D_FORMAT_LENGTH)};
    InputFilter[] twoDigitsInputFilter = {new InputFilter.LengthFilter(DMS_LAT_LENGTH)};
    InputFilter[] threeDigitsInputFilter = {new InputFilter.LengthFilter(DMS_LONG_LENGTH)};
    InputFilter[] sevenDigitsInputFilter = {new InputFilter.LengthFilter(DMS_SECONDS_LENGTH)};
}
