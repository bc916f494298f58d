/*
 * Edits one address as a cascade of country, city, postal code, street and street number inputs,
 * all held in mAddress. The presenter supplies countries through setCountries, which fills the
 * spinner with alphabetically sorted names, and addresses through setAddress. setAddress, or an OK
 * result from the location picker, replaces mAddress and repaints every field. Taps on containers
 * go to the presenter, which may call selectAddressLocation to open the picker. mAddress survives
 * recreation through the saved state bundle, while country names map back to ids through
 * mCountryMap.
 */
package mm.android.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.brimedor.mapamap.R;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mm.android.GetLocationActivity;
import mm.android.data.AddressModel;
import mm.android.data.CountryAdapter;
import mm.android.utils.Utils;
import mm.natives.NativeLocationManager;

import timber.log.Timber;

public class AddressSearchFragment extends Fragment implements SearchContract.AddressSearchView {
    private static final String TAG = Utils.getLogTag(AddressSearchFragment.class);

    private static final String EXTRA_ADDRESS_KEY = "extra_address";
    /**
     * Sent with the picker request; onActivityResult acts on resultCode and reads the
     * address_object extra.
     */
    public static final int REQUEST_CODE = 104;

    Spinner countrySelectSpinner;

    ViewGroup cityInputWrapper;
    TextInputEditText cityInputField;
    TextView cityInputSummary;

    ViewGroup streetInputWrapper;
    TextInputLayout streetInputHint;
    TextInputEditText streetInputField;


    ViewGroup numberInputWrapper;
    TextInputEditText numberInputField;

    ViewGroup postalInputWrapper;
    TextInputEditText postalInputField;

    private Unbinder unbinder;

    private SearchContract.Presenter presenter;

    private CountryAdapter countryAdapter;
    /**
     * TreeMap keeps ids ascending, but the spinner shows names sorted on their own, so spinner
     * positions do not follow map order and lookups match by name.
     */
    private Map<Integer, String> mCountryMap = new TreeMap<>();

    private AddressModel mAddress = null;
    /**
     * Country picked in the spinner, used when the address itself carries -1 as its country.
     */
    private int selectedCountryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelable accepts null, so a missing address is saved and comes back as null.
        outState.putParcelable(EXTRA_ADDRESS_KEY, mAddress);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Timber.d("onCreateView: ");
        View rootView = inflater.inflate(R.layout.cascade_search_activity, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The restored address is not painted into the fields here; that waits for the next
        // setAddress or picker result.
        if (savedInstanceState != null) {
            mAddress = savedInstanceState.getParcelable(EXTRA_ADDRESS_KEY);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        Timber.d("onResume: ");
        super.onResume();
    }

    @Override
    public void setAddress(AddressModel addr) {
        mAddress = addr;
        updateAddressFields();
    }

    @Override
    public void setRecentLocation(AddressModel addr) {
        setAddress(addr);
    }

    @Override
    public void selectAddressLocation(NativeLocationManager.GeocoderMode gbOptions) {
        // GBNONE starts nothing; any other mode opens GetLocationActivity with a country id, the
        // address and the mode.
        if (NativeLocationManager.GeocoderMode.GBNONE != gbOptions) {
            Intent intent = new Intent(getContext(), GetLocationActivity.class);
            // An address country of -1 falls back to the spinner choice: with address country -1
            // and selectedCountryId 7, the intent gets 7.
            int countryId = mAddress.getCountryID() != -1 ? mAddress.getCountryID() : selectedCountryId;
            intent.putExtra("country_field", countryId);
            intent.putExtra("address_object", mAddress);
            intent.putExtra("search_mode", gbOptions);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void updateAddressFields() {
        // A null address with no countries leaves the fields as they are.
        // Otherwise the update order matters: the street reads the city wrapper's enabled state
        // and the number reads the street's.
        if (mAddress == null) {
            if (!mCountryMap.isEmpty()) {
                clearAddressFields();
            }
        } else {
            // updateCityField always enables the city wrapper, so when updateStreetField reads it
            // only the city index decides the street.
            updateCountrySpinner();
            updateCityField();
            updatePostalField();
            updateStreetField();
            updateStreetNumberField();
        }
    }

    private void updateCountrySpinner() {
        // An id missing from mCountryMap gives null and resets the spinner to its first row.
        String countryName = mCountryMap.get(mAddress.getCountryID());
        if (countryName != null) {
            // Names match ignoring case; setSelection on this row reaches onCountrySelected, which
            // skips the address's own country.
            for (int i = 0; i < countrySelectSpinner.getCount(); i++) {
                if (countryName.equalsIgnoreCase((String) countryAdapter.getItem(i))) {
                    countryAdapter.setSelected(countryName);
                    countrySelectSpinner.setSelection(i);
                    break;
                }
            }
        } else {
            countrySelectSpinner.setSelection(0);
        }
    }

    @Override
    public void clearAddressFields() {
        cityInputField.setText("");
        cityInputSummary.setText("");

        streetInputField.setText("");
        streetInputWrapper.setEnabled(false);

        numberInputField.setText("");
        numberInputWrapper.setEnabled(false);

        postalInputField.setText("");
        // City and postal are enabled only for an address with a known country; a null address
        // disables them too, while street and number are always disabled here.
        boolean enable = mAddress != null && mAddress.getCountryID() != -1;
        cityInputWrapper.setEnabled(enable);
        postalInputWrapper.setEnabled(enable);
    }

    private void updatePostalField() {
        postalInputField.setText(mAddress.getPostalCode());
        postalInputWrapper.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateStreetNumberField() {
        // The number needs a strictly positive street index and the street wrapper that
        // updateStreetField has just set.
        if ((mAddress.getStreetIndexTT() > 0) && streetInputWrapper.isEnabled()) {
            numberInputField.setText(mAddress.getStreetNumber());
            numberInputWrapper.setEnabled(true);
        } else {
            numberInputField.setText("");
            numberInputWrapper.setEnabled(false);
        }
    }

    private void updateStreetField() {
        // Any nonzero city index counts here, negative ones included, unlike the strictly positive
        // test for the street index.
        if ((mAddress.getCityIndexTT() != 0) && cityInputWrapper.isEnabled()) {
            streetInputField.setText(mAddress.getStreetName());
            streetInputWrapper.setEnabled(true);
        } else {
            streetInputField.setText("");
            streetInputWrapper.setEnabled(false);
        }
        // The hint depends on the city index alone: zero picks city_plan_missing, any other value
        // search_street_hint.
        CharSequence msg = getText(mAddress.getCityIndexTT() == 0 ? R.string.city_plan_missing : R.string.search_street_hint);
        streetInputHint.setHint(msg);
    }

    private void updateCityField() {
        cityInputWrapper.setEnabled(true);
        cityInputField.setText(mAddress.getCityName());
        // The description shows only when it and the city text are both non-empty; otherwise the
        // summary is hidden unless it already holds the city name, compared ignoring case, e.g.
        // summary "Lyon" with city "lyon" keeps its state.
        if (!TextUtils.isEmpty(mAddress.getDescription()) && !TextUtils.isEmpty(cityInputField.getText())) {
            cityInputSummary.setText(mAddress.getDescription());
            cityInputSummary.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(cityInputSummary.getText()) ||
                    !cityInputSummary.getText().toString().equalsIgnoreCase(mAddress.getCityName())) {
                cityInputSummary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scans mCountryMap for the key whose name matches the chosen row, skipping the address's
     * current country, so choosing it again tells the presenter nothing and setSelection from
     * updateCountrySpinner stays silent.
     */
    public void onCountrySelected(int index) {
        Set<Integer> keys = mCountryMap.keySet();
        for (Integer key : keys) {
            if (key != mAddress.getCountryID() && mCountryMap.get(key).equalsIgnoreCase(countryAdapter.getItem(index).toString())) {
                selectedCountryId = key;
                presenter.onCountrySelected(key);
                countryAdapter.setSelected(mCountryMap.get(key));
                break;
            }
        }
    }

    /**
     * These four click handlers only forward to the presenter; the view binder attaches them with
     * debounced listeners.
     */
    public void onCityInputClick() {
        presenter.onCityInputClick();
    }

    public void onStreetInputClick() {
        presenter.onStreetInputClick();
    }

    public void onStreetNumberInputClick() {
        presenter.onStreetNumberInputClick();
    }

    public void onPostalInputClick() {
        presenter.onPostalInputClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult: ");
        if (Activity.RESULT_OK == resultCode) {
            // Any other result code leaves mAddress and the fields unchanged.
            Bundle extras = data.getExtras();
            mAddress = extras.getParcelable("address_object");
            updateAddressFields();
        }
    }


    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public AddressModel getSelectedLocation() {
        // Returns the field itself, null until an address is set, restored or returned by the
        // picker.
        return mAddress;
    }

    @Override
    public void setCountries(Map<Integer, String> countryMap) {
        // The map is replaced, not merged; names are copied into an array and sorted, while ids
        // stay in mCountryMap for lookups by name.
        mCountryMap.clear();
        mCountryMap.putAll(countryMap);
        if (!mCountryMap.isEmpty()) {
            String[] countryArray = new String[mCountryMap.size()];
            int j = 0;
            for (Integer key : mCountryMap.keySet()) {
                countryArray[j] = mCountryMap.get(key);
                ++j;
            }
            // String order is case-sensitive, so e.g. "Zambia" sorts before "albania".
            Arrays.sort(countryArray);
            countryAdapter = new CountryAdapter(getContext(), countryArray);
            countrySelectSpinner.setAdapter(countryAdapter);
        } else {
            // An empty map finishes the hosting activity and leaves any earlier adapter in the
            // spinner.
            Timber.e("loadCountriesForSpinner: no countries.....");
            getActivity().finish();
        }
    }
}
