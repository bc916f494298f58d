/*
 * Search screen for one address field at a time, driven by the native geocoder in
 * NativeLocationManager. The caller passes a GeocoderMode, a country id and an optional partial
 * AddressModel. Each edit of the input field locks the custom keyboard, writes the text into the
 * address field for that mode, refills the shared result list, counter and allowed letters, then
 * unlocks. Picking an entry by tap or by key code 66 confirms it to the native suggester and
 * returns it under ADDRESS_OBJECT with RESULT_OK. Vertical drags on the list hide or show the
 * custom keyboard.
 */
package mm.android;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.brimedor.mapamap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mm.android.data.AddressAdapter;
import mm.android.data.AddressModel;
import mm.android.utils.CustomToolbarActivity;
import mm.android.views.CustomKeyboardActionListener;
import mm.android.views.CustomKeyboardView;
import mm.natives.NativeLocationManager;

import timber.log.Timber;

public class GetLocationActivity extends CustomToolbarActivity
        implements TextWatcher, AdapterView.OnItemClickListener, View.OnTouchListener {

    public static final String SEARCH_MODE_KEY = "search_mode";
    public static final String ADDRESS_OBJECT = "address_object";
    public static final String COUNTRY_FIELD = "country_field";

    /**
     * Replaced in onCreate by the COUNTRY_FIELD int, which reads as 0 when that key is absent.
     */
    private int mCountryID = -1;

    private TextInputEditText mInputField;
    private TextView resultCounter;

    /**
     * The adapter holds this same list, so updateLocationList clears and refills it in place
     * instead of replacing it.
     */
    private List<AddressModel> mLocationList = new ArrayList<>();

    private ListView locationListView;

    private CustomKeyboardView keyboardView;

    private AddressAdapter mAddressAdapter;

    /**
     * Collects the text typed in each mode, and the whole address is sent as JSON with every
     * native query.
     */
    private AddressModel mAddress;

    private GestureDetector mGestureDetector;

    private NativeLocationManager.GeocoderMode geocoderMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setFullScreen();

        setContentView(R.layout.get_location_activity);

        super.onCreate(savedInstanceState);


        Timber.d("onCreate: ");

        if (getIntent() == null || getIntent().getExtras() == null) {
            sendResult(RESULT_CANCELED, null);
        }

        Bundle args = getIntent().getExtras();

        // The mode key is required; without it the screen closes before any view is set up.
        if (args == null || !args.containsKey(SEARCH_MODE_KEY)) {
            finish();
            return;
        }

        geocoderMode = (NativeLocationManager.GeocoderMode) args.getSerializable(SEARCH_MODE_KEY);
        mCountryID = args.getInt(COUNTRY_FIELD);
        mAddress = args.getParcelable(ADDRESS_OBJECT);
        // A missing address starts as an empty AddressModel, so the setters in updateLocationList
        // always have a target.
        mAddress = mAddress == null ? new AddressModel() : mAddress;
        init();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {

        initActionBar();
        //init result counter
        resultCounter = (TextView) findViewById(R.id.result_counter);

        locationListView = (ListView) findViewById(R.id.address_list);

        // The adapter must exist before updateLocationList notifies it at the end of init.
        mAddressAdapter = new AddressAdapter(this, mLocationList);
        locationListView.setAdapter(mAddressAdapter);
        locationListView.setOnItemClickListener(this);

        //Set gesture detector
        mGestureDetector = new GestureDetector(this, new CustomScrollDetector());
        locationListView.setOnTouchListener(this);

        // keyboard input type: 1 for letters, 2 for numbers
        int kbInputType;
        // Modes other than the four listed cancel the screen and return before the keyboard and
        // input field are set up.
        switch (geocoderMode) {
            case GBCITYMODE:
            case GBSTREETMODE:
                kbInputType = 1;
                break;
            case GBNUMBERMODE:
            case GBZIPZONEMODE:
                kbInputType = 2;
                break;
            default:
                sendResult(RESULT_CANCELED, null);
                return;
        }

        // The keyboard is set up before the first search because updateLocationList sets its
        // letters and lock state.
        initKeyboard(kbInputType);

        registerInputField();

        updateLocationList();
    }


    private void initActionBar() {

        // The toolbar becomes the action bar, with an up arrow and no title, only when the layout
        // contains it.
        Toolbar toolbar = (Toolbar) findViewById(androidx.appcompat.R.id.search_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        }
    }

    private void registerInputField() {

        mInputField = (TextInputEditText) findViewById(R.id.input_field);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // The system soft keyboard is hidden; text comes in from the custom keyboard through
        // mKeyboardActionListener.
        imm.hideSoftInputFromInputMethod(mInputField.getWindowToken(), 0);
        // As a TextWatcher, this activity reruns the search after every change, including text set
        // by a paste.
        mInputField.addTextChangedListener(this);
        mInputField.setOnTouchListener(this);
        mKeyboardActionListener.registerInput(mInputField);

    }

    private void initKeyboard(int type) {
        keyboardView = (CustomKeyboardView) findViewById(R.id.keyboard);

        if (keyboardView != null) {

            keyboardView.setInputType(type, false);

            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setEnabled(true);
            keyboardView.setOnKeyboardActionListener(mKeyboardActionListener);
        }
    }


    /**
     * Receives the custom keyboard's input and drops key presses while a key is disabled or while
     * the keyboard is locked during a search.
     */
    public CustomKeyboardActionListener mKeyboardActionListener = new CustomKeyboardActionListener(this) {

        @Override
        public void onText(CharSequence text) {

            //check if key is disabled
            if (keyboardView.isKeyDisabled(text) || keyboardView.isKeyboardLocked()) {
                return;
            }
            super.onText(text);

        }

        @Override
        public void onKey(int i, int[] ints) {

            // 78 toggles the letters and numbers layout, 204 opens the language popup, 124 pastes
            // from the clipboard and 66 picks the first list entry; these four skip the disabled
            // and locked checks.
            switch (i) {

                case 78:
                    keyboardView.toggleInputType();
                    break;
                case 204:
                    keyboardView.showLanguagePopup();
                    break;
                case 124:
                    pasteDataFromClipboard();
                    break;
                case 66:
                    selectLocation(0);
                    break;
                default:

                    //check if key is disabled
                    if (keyboardView.isKeyDisabled(i) || keyboardView.isKeyboardLocked()) {
                        return;
                    }
                    super.onKey(i, ints);
            }

        }
    };


    private void sendResult(int resCode, Intent data) {
        // The result is set before finish so the caller receives it.
        setResult(resCode, data);
        finish();
    }

    private void updateLocationList() {

        int countryID = mCountryID;
        String inputText = mInputField.getText().toString();

        //store the input in the field being searched
        switch (geocoderMode) {
            case GBCITYMODE:
                mAddress.setCityName(inputText);
                break;
            case GBSTREETMODE:
                mAddress.setStreetName(inputText);
                break;
            case GBNUMBERMODE:
                mAddress.setStreetNumber(inputText);
                break;
            case GBZIPZONEMODE:
                mAddress.setPostalCode(inputText);
                break;
        }

        mLocationList.clear();
        if (TextUtils.isEmpty(inputText)) {

            // With empty input the search result is not used, and the call is made before
            // getLeftLetters is read and recent searches are fetched.
            NativeLocationManager.getSearchedLocationList(countryID, geocoderMode.ordinal(), mAddress.toJson());
            // A null or empty letter set is taken to mean the native side is not running, and the
            // screen finishes.
            if (NativeLocationManager.getLeftLetters() == null || NativeLocationManager.getLeftLetters().length <= 0) //native manager was not init or dead
            {
                Timber.e("updateLocationList: error, jni is probably dead so quit");
                finish();
            }
            List<AddressModel> recentlySearched = NativeLocationManager.getRecentlySearchedLocations(geocoderMode,
                    mAddress);

            // With empty input the list shows recently searched entries for this mode instead of
            // matches.
            mLocationList.addAll(recentlySearched);

        } else {

            List<AddressModel> searchResults = NativeLocationManager.getSearchedLocationList(countryID,
                    geocoderMode.ordinal(), mAddress.toJson());

            mLocationList.addAll(searchResults);

        }
        // Letters the native side still allows are enabled on the keyboard, and the counter shows
        // the size of the refilled list.
        keyboardView.setEnabledLetters(NativeLocationManager.getLeftLetters());
        resultCounter.setText(String.valueOf(mLocationList.size()));
        //unlock keyboard
        keyboardView.setKeyboardLocked(false);


        //notify list about new data set
        mAddressAdapter.notifyDataSetChanged(geocoderMode, mInputField.getText().toString());


    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {

        //lock the keyboard
        keyboardView.setKeyboardLocked(true);
        // updateLocationList clears the lock when it ends, so keys pressed in between are ignored
        // by mKeyboardActionListener.
        updateLocationList();

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectLocation(i);
    }

    private void selectLocation(int index) {

        // A null item ends the selection with no result and leaves the screen open.
        AddressModel address = mAddressAdapter.getItem(index);

        if (address == null)
            return;

        Intent intent = new Intent();

        intent.putExtra(ADDRESS_OBJECT, address);

        // The choice is confirmed to the native suggester before the result is returned.
        NativeLocationManager.acceptCurrentSuggesterSelection(geocoderMode.ordinal(), address.toJson());

        Timber.d("selectLocation: " + address.toJson());

        sendResult(RESULT_OK, intent);
    }



    /**
     * This method will paste data from clipboard (and parse as TEXT)
     */
    private void pasteDataFromClipboard() {

        String pasteData = null;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Only a plain-text clip is read, and only its first item.
        if (clipboard.hasPrimaryClip()) {

            android.content.ClipDescription description = clipboard.getPrimaryClipDescription();
            boolean hasBasicData = description.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN);
            if (hasBasicData) {
                android.content.ClipData data = clipboard.getPrimaryClip();
                android.content.ClipData.Item item = data.getItemAt(0);

                // Parse the text from the item.
                pasteData = String.valueOf(item.getText());
            }
        }

        if (!TextUtils.isEmpty(pasteData)) {
            // Setting the text fires afterTextChanged, which runs a new search with the cleaned
            // text.
            mInputField.setText(getParsedText(pasteData));
        }

    }

    /**
     * Keeps only latin letters, digits and spaces; in number and zip modes only digits.
     */
    private String getParsedText(String text) {

        if (TextUtils.isEmpty(text)) {
            return "";
        }
        text = text.trim();
        // Example in number mode: "  12-B Main St. " trims to "12-B Main St.", the runs "12" and
        // "B Main St" join to "12B Main St", and removing non-digits leaves "12"; in street mode
        // "12B Main St" is returned.
        Matcher matcher = Pattern.compile("[a-zA-Z0-9 ]+").matcher(text);

        StringBuilder textBuilder = new StringBuilder();

        while (matcher.find()) {
            textBuilder.append(matcher.group(0));
        }

        text = textBuilder.toString();

        return NativeLocationManager.GeocoderMode.GBZIPZONEMODE.equals(geocoderMode)
                || NativeLocationManager.GeocoderMode.GBNUMBERMODE.equals(geocoderMode)
                ? text.replaceAll("\\D", "") : text;
    }

    /**
     * The activity handles back only when keyboardView.onBackKey returns false.
     */
    @Override
    public void onBackPressed() {
        //check if keyboard is visible


        if (!keyboardView.onBackKey()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touching the input field shows the custom keyboard and returns true, which consumes the
        // touch so the field's own touch handling does not run; list touches go through the
        // gesture detector.
        switch (v.getId()) {

            case R.id.address_list:
                return mGestureDetector.onTouchEvent(event);
            case R.id.input_field:
                keyboardView.show();
                return true;
        }

        return false;
    }

    /**
     * Turns vertical drags on the list into keyboard visibility changes once they pass
     * MIN_SCROLL_DIST pixels.
     */
    private class CustomScrollDetector extends GestureDetector.SimpleOnGestureListener {

        final int MIN_SCROLL_DIST = 50;

        int scrolledAmount = 0;

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            // Returning true from onDown claims the gesture, so its later events still reach the
            // detector and produce scroll callbacks.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
            // Distance from the gesture's first touch, positive when the finger moved up. From y
            // 400 to 330 gives 70, which is over 50 and hides the keyboard; 400 to 460 gives -60
            // and shows it; within 50 either way nothing changes.
            scrolledAmount = Math.round(e1.getY() - e2.getY());

            //if moved up
            if (scrolledAmount > MIN_SCROLL_DIST) {
                keyboardView.hide();
                scrolledAmount = 0;
            } else if (scrolledAmount < -MIN_SCROLL_DIST) { //if moved down
                keyboardView.show();
                scrolledAmount = 0;
            }
            return false;
        }
    }
}
