/*
 * Shows the details of one point of interest in a dialog. newInstance stores the PoiModel as JSON
 * in the fragment arguments, onCreate parses it back into poiInfo, and onCreateView inflates the
 * layout, binds the views and fills them through loadInfo. The phone and website labels act as
 * buttons that pass their value to the dialer or browser through intents. onDestroyView releases
 * the bindings, and onStart stretches the dialog window to full width.
 */
package mm.android.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.brimedor.mapamap.R;

import mm.android.data.AddressModel;
import mm.android.data.PoiModel;
import mm.natives.poi.PoiHelper;

public class PoiInfoDlg extends DialogFragment {
	
	private static final String EXTRA_POI_JSON = "poi_json";
	
	/**
	 * The POI travels in the arguments bundle rather than a field, so it is restored when the
	 * framework recreates the fragment.
	 */
	public static PoiInfoDlg newInstance(PoiModel poi) {
		PoiInfoDlg dialog = new PoiInfoDlg();
		
		Bundle b = new Bundle();
		b.putString(EXTRA_POI_JSON, poi.toJson());
		dialog.setArguments(b);
		
		return dialog;
	}

	@BindView(R.id.icon)
	public ImageView icon;
	
	@BindView(R.id.name)
	public TextView nameLabel;
	
	@BindView(R.id.categoryName)
	public TextView subcategoryLabel;
	
	@BindView(R.id.addressTitle)
	public TextView addressTitleLabel;
	
	@BindView(R.id.addressSummary)
	public TextView addressSummary;
	
	@BindView(R.id.infoContent)
	public TextView infoContent;
	
	@BindView(R.id.www_label)
	public TextView wwwLabel;
	
	@BindView(R.id.phone_label)
	public TextView phoneLabel;
	
	/**
	 * Set only in onCreate; it stays null when the fragment was created without arguments.
	 */
	private PoiModel poiInfo;
	
	private Unbinder unbinder;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.poi_info_layout, container, false);
		
		// Binding must come before loadInfo, which writes to the bound fields.
		unbinder = ButterKnife.bind(this, v);
		
		loadInfo();
		
		return v;
	}
	
	private void loadInfo() {
		icon.setImageDrawable(PoiHelper.loadBrandIconFromDisk(poiInfo.getIconFilePath()));
		nameLabel.setText(poiInfo.getName());
		
		subcategoryLabel.setText(poiInfo.getSubcategoryName());
		
		String addressTitle = poiInfo.getStreetName();
		String addressSummaryStr = null;
		
		// With street "Main", number "5", city "Town" and postal code "123", the title is "Main 5"
		// and the summary "Town, 123". With no street, the title is the city and the summary the
		// postal code alone. With a street but no city, the summary is empty and the postal code
		// is not shown.
		if (addressTitle.isEmpty()) {
			addressTitle = poiInfo.getCityName();
			addressSummaryStr = poiInfo.getPostalCode();
		} else {
			addressTitle += " " + poiInfo.getStreetNumber();
			
			addressSummaryStr = poiInfo.getCityName();
			if (!addressSummaryStr.isEmpty()) {
				addressSummaryStr += ", " + poiInfo.getPostalCode();
			}
		}
		addressTitleLabel.setText(addressTitle);
		
		addressSummary.setText(addressSummaryStr);
		
		infoContent.setText(poiInfo.getInfo());
		
		// An empty value hides the label entirely, so no blank clickable row remains.
		if (!poiInfo.getWww().isEmpty()) {
			wwwLabel.setText(poiInfo.getWww());
			wwwLabel.setVisibility(View.VISIBLE);
		} else {
			wwwLabel.setVisibility(View.GONE);
		}
		
		if (!poiInfo.getPhone().isEmpty()) {
			phoneLabel.setText(poiInfo.getPhone());
			phoneLabel.setVisibility(View.VISIBLE);
		} else {
			phoneLabel.setVisibility(View.GONE);
		}
	}
	
	@OnClick(R.id.phone_label)
	public void makeCall() {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to start the
		// call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + poiInfo.getPhone())));
	}
	
	@OnClick(R.id.www_label)
	public void showWebsite() {
		String wwwUrl = poiInfo.getWww();
		if (!wwwUrl.startsWith("http://") && !wwwUrl.startsWith("https://")) {
			wwwUrl = "http://" + wwwUrl;
		}
		
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wwwUrl)));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// After this the bound fields are null until the next onCreateView, so nothing may touch
		// them between the two.
		unbinder.unbind();
	}

	@Override
	public void onStart() {
		super.onStart();

		// getDialog returns null when the fragment is shown embedded in a layout instead of as a
		// dialog.
		if (getDialog() != null)  {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			String poiJson = args.getString(EXTRA_POI_JSON);
			// The cast throws ClassCastException if the JSON parses to an AddressModel that is not
			// a PoiModel.
			poiInfo = (PoiModel)AddressModel.parseAddress(poiJson);
		}
	}
}
